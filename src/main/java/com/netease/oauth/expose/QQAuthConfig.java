/*
 * QQ login config with the fixed get_simple_userinfo value, reporting channel QQ.
 */
package com.netease.oauth.expose;

public class QQAuthConfig extends AuthConfig {

    public QQAuthConfig(String appKey, String appSecret) {
        super(appKey, appSecret, "get_simple_userinfo");
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.QQ;
    }
}
