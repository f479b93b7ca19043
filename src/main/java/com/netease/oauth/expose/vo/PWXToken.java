/*
 * Carries the values of an authorization-code token request: a fixed grant_type of
 * authorization_code, the app id, the secret and the code.
 */
package com.netease.oauth.expose.vo;

import com.netease.loginapi.expose.Reserved;
import com.netease.urs.android.http.utils.parameter.annotation.Param;
import com.netease.urs.android.http.utils.parameter.strategy.NullValuePolicy;

public class PWXToken implements Reserved, NullValuePolicy {

    private String grant_type = "authorization_code";

    @Param(name = "appid")
    private String appId;

    private String secret;

    private String code;

    /**
     * The arguments come in the order code, appId, secret, which is not the order of the fields.
     */
    public PWXToken(String code, String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
        this.code = code;
    }

    @Override
    public boolean addNullValue() {
        return false;
    }
}
