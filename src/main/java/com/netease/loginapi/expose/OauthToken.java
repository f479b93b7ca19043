/*
 * Holds the account name and token that Gson fills from the reply. The third party's object is
 * transient, so Gson skips it; it is set afterwards through a setter that returns this for
 * chaining.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.library.URSBaseResponse;

/**
 * The account server's answer to a third-party token: the account's name and token, with the
 * third party's own token object kept beside them.
 */
public class OauthToken extends URSBaseResponse {
    private String username;
    private String token;
    private transient Object oauthTokenObject;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }

    public OauthToken setOauthTokenObject(Object oauthTokenObject) {
        this.oauthTokenObject = oauthTokenObject;
        return this;
    }
}
