/*
 * Carries the return code and message of one account request, plus the HTTP headers set after
 * parsing; the code and message have only getters, so they are filled from the reply.
 */
package com.netease.loginapi.library;

import com.netease.loginapi.expose.Reserved;
import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * A reply of the account server: {"retCode":200,"message":"...", ...}; any other code is a refusal.
 */
public class URSBaseResponse implements Reserved {
    public static final int OK = 200;

    private int retCode;
    private String message;
    /**
     * transient keeps the headers out of Java serialization; they come only from
     * setResponseHeaders.
     */
    private transient List<NameValuePair> responseHeaders;

    public int getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }

    public void setResponseHeaders(List<NameValuePair> headers) {
        this.responseHeaders = headers;
    }

    /**
     * The server's message, which a refusal's callers show.
     */
    @Override
    public String toString() {
        return String.valueOf(message);
    }
}
