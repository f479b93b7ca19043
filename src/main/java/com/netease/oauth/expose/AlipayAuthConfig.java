/*
 * Alipay config with a fixed "kuaijie" third argument; the v2 flag only changes the reported
 * channel, which AlipayAuthorizer reads to choose between authV2 and auth.
 */
package com.netease.oauth.expose;

/**
 * Alipay login; v2 uses AuthTask.authV2 (result as a map), otherwise AuthTask.auth (a string).
 */
public class AlipayAuthConfig extends AuthConfig {

    private final boolean v2;

    public AlipayAuthConfig(String appId, String appSecret, boolean v2) {
        super(appId, appSecret, "kuaijie");
        this.v2 = v2;
    }

    @Override
    public AuthChannel getAuthChannel() {
        return v2 ? AuthChannel.ALIPAY_V2 : AuthChannel.ALIPAY;
    }
}
