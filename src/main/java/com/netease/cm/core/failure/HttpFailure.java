package com.netease.cm.core.failure;

import okhttp3.aa;

/**
 * Message carries the code, e.g. 404 gives "HttpFailure ---- statusCode: 404"; the body is kept as
 * passed.
 */
public class HttpFailure extends Failure {

    private int statusCode;

    private aa body;

    HttpFailure(int code, aa body) {
        super("HttpFailure ---- statusCode: " + code);
        this.statusCode = code;
        this.body = body;
    }

    public int getCode() {
        return statusCode;
    }

    public aa getBody() {
        return body;
    }

}
