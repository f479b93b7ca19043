/*
 * Holds one authorization outcome: the constructor marks success with resultCode 1, and ofError
 * reuses it, then replaces resultCode with the exception's code.
 */
package com.netease.oauth;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;

/**
 * What a channel's authorization gave: a token with the vendor's raw object (resultCode 1), or
 * an error (resultCode its code, result the URSException).
 */
public class AuthResult {
    protected int resultCode;
    protected Object result;
    protected String accessToken;

    public AuthResult(String accessToken, Object result) {
        this.accessToken = accessToken;
        this.result = result;
        this.resultCode = 1;
    }

    public static AuthResult ofError(URSException e) {
        AuthResult error = new AuthResult(null, e);
        error.resultCode = e.getCode();
        return error;
    }

    public AuthAccessToken getAuthAccessToken() {
        // Builds a fresh AuthAccessToken on each call; the QQ and Weibo subclasses override this
        // to add the open id.
        return new AuthAccessToken().setAccessToken(accessToken).setOauthTokenObject(result);
    }
}
