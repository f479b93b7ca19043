/*
 * Failure holding an HTTP status code and the okhttp response body; the message embeds the code,
 * so code 404 gives "HttpFailure ---- statusCode: 404".
 */
package com.netease.cm.core.failure;

import okhttp3.ResponseBody;

public class HttpFailure extends Failure {

    private int statusCode;

    private ResponseBody body;

    HttpFailure(int code, ResponseBody body) {
        super("HttpFailure ---- statusCode: " + code);
        this.statusCode = code;
        this.body = body;
    }

    public int getCode() {
        return statusCode;
    }

    public ResponseBody getBody() {
        return body;
    }

}
