/*
 * Request body that writes its bytes and reports the metadata HttpPost turns into headers and
 * streaming mode.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpEntity {

    void writeTo(OutputStream outputStream) throws IOException;

    boolean isChunked();

    long getContentLength();

    NameValuePair getContentType();

    NameValuePair getContentEncoding();

    boolean isRepeatable();
}
