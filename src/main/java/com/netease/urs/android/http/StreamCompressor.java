/*
 * Copies one stream into another; ByteArrayEntity uses it to compress bodies.
 */
package com.netease.urs.android.http;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamCompressor {

    void copy(InputStream inputStream, OutputStream outputStream);

}
