/*
 * Pairs a MIME type with an optional Charset and renders both as one header value.
 */
package com.netease.urs.android.http.entity;

import java.nio.charset.Charset;

/**
 * A MIME type with an optional charset, written as the Content-Type header value.
 */
public class ContentType {
    private final String mimeType;
    private final Charset charset;

    private ContentType(String mimeType, Charset charset) {
        this.mimeType = mimeType;
        this.charset = charset;
    }

    public static ContentType create(String mimeType, String charset) {
        // The charset name is resolved here, so an unknown name fails at create; null leaves the
        // type without a charset.
        return new ContentType(mimeType, charset != null ? Charset.forName(charset) : null);
    }

    public Charset getCharset() {
        return charset;
    }

    @Override
    public String toString() {
        // For example, text/plain with UTF-8 renders as text/plain; charset=UTF-8.
        return charset == null ? mimeType : mimeType + "; charset=" + charset.name();
    }

    public static class ContentTypes {

        public static String getTextPlain() {
            return "text/plain";
        }
    }
}
