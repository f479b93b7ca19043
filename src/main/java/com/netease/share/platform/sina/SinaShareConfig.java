/*
 * Weibo share settings: the app id and secret go to ShareConfig, the redirect URL is kept here,
 * and the share type is always SINA.
 */
package com.netease.share.platform.sina;

import com.netease.share.base.ShareConfig;
import com.netease.share.base.ShareType;

public class SinaShareConfig extends ShareConfig {
    private final String redirectUrl;

    public SinaShareConfig(String appId, String appSecret, String redirectUrl) {
        super(appId, appSecret);
        this.redirectUrl = redirectUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SINA;
    }
}
