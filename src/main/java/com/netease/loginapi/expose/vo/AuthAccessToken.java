/*
 * Chained setters each return this; implementing Reserved keeps the field names that the exchanged
 * data relies on.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.expose.Reserved;

/**
 * A third party's token, handed to the account server in exchange for an account token.
 */
public class AuthAccessToken implements Reserved {
    private String accessToken;
    private String openId;
    /**
     * An opaque object that rides beside the token fields; only its setter and getter touch it
     * here.
     */
    private Object oauthTokenObject;

    public AuthAccessToken setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public AuthAccessToken setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public AuthAccessToken setOauthTokenObject(Object oauthTokenObject) {
        this.oauthTokenObject = oauthTokenObject;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }
}
