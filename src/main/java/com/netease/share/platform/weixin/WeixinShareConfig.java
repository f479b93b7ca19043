/*
 * Hands the app id and secret to the ShareConfig base and reports the WEIXIN share type for them.
 */
package com.netease.share.platform.weixin;

import com.netease.share.base.ShareConfig;
import com.netease.share.base.ShareType;

public class WeixinShareConfig extends ShareConfig {

    public WeixinShareConfig(String appId, String appSecret) {
        super(appId, appSecret);
    }

    /**
     * Sets the app for both Weixin types, session and timeline.
     */
    @Override
    public ShareType getShareType() {
        return ShareType.WEIXIN;
    }
}
