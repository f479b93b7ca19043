/*
 * As an IOException it passes through the same throws clauses and catch blocks as network read
 * failures, and can keep an optional cause.
 */
package com.netease.urs.android.http;

import java.io.IOException;

/**
 * A request that cannot be opened, such as one without a URL or with an invalid one.
 */
public class RequestException extends IOException {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
