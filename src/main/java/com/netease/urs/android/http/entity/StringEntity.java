/*
 * Body built from a TextSource's text, with a text/plain content type carrying utf-8, which
 * ByteArrayEntity uses to encode the text.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.TextSource;

import java.io.UnsupportedEncodingException;

/**
 * 字符串实体
 */
public class StringEntity extends ByteArrayEntity {
    public StringEntity(TextSource source) throws UnsupportedEncodingException {
        super(source.getText(), ContentType.create(ContentType.ContentTypes.getTextPlain(),
                "utf-8"));
    }
}
