/*
 * Base for each platform's credentials: holds the app id and secret, and each subclass names the
 * ShareType that ShareManager.init routes them by.
 */
package com.netease.share.base;

/**
 * 开放平台的配置。
 * 所有的开放平台配置都需要继承
 */
public abstract class ShareConfig {
    private String appId;
    private String appSecret;

    public ShareConfig(String _appId, String _appSecret) {
        this.appId = _appId;
        this.appSecret = _appSecret;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public abstract ShareType getShareType();
}
