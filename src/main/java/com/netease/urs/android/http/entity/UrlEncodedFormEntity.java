/*
 * Form body: UrlEncodedUtils formats the parameters in the given charset, or in the default
 * charset when that is null, and the body is labelled application/x-www-form-urlencoded.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.content.Charsets;
import com.netease.urs.android.http.utils.UrlEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UrlEncodedFormEntity extends ByteArrayEntity {

    public UrlEncodedFormEntity(final List<? extends NamedValue> parameters, String charset) throws UnsupportedEncodingException {
        super(UrlEncodedUtils.format(parameters, charset != null ? charset : Charsets.DEFAULT.name()),
                ContentType.create("application/x-www-form-urlencoded", charset));
    }
}
