/*
 * WeChat login config with the fixed snsapi_userinfo value, reporting channel WEIXIN.
 */
package com.netease.oauth.expose;

public class WXAuthConfig extends AuthConfig {

    public WXAuthConfig(String appId, String appSecret) {
        super(appId, appSecret, "snsapi_userinfo");
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.WEIXIN;
    }
}
