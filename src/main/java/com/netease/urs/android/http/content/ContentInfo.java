/*
 * Immutable pair of a response's status code and reason phrase, fixed at construction;
 * UrlConnectionResponse fills it from its connection.
 */
package com.netease.urs.android.http.content;

/**
 * Status line of a response.
 */
public class ContentInfo {
    private final int statusCode;
    private final String reasonPhrase;

    public ContentInfo(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
