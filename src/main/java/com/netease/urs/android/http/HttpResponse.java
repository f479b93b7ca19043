/*
 * Read side of a response: content info, the body as a stream or as text in a given charset, and
 * close.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.InputStream;

import com.netease.urs.android.http.content.ContentInfo;

/**
 * 请求响应
 *
 */
public interface HttpResponse extends HttpMessage {

    ContentInfo getContentInfo();

    String readString(String charset) throws IOException;

    InputStream getContent();

    void close();
}
