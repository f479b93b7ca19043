/*
 * Share configuration that passes an app key and secret to ShareConfig and reports its target as
 * ShareType.QQ.
 */
package com.netease.share.qq;

import com.netease.share.base.ShareConfig;
import com.netease.share.base.ShareType;

/**
 * <p>appKey配置项</p>
 */
public class QqShareTarget extends ShareConfig {

    public QqShareTarget(String appKey, String appSecret) {
        super(appKey, appSecret);
    }

    @Override
    public ShareType getShareType() {
        return ShareType.QQ;
    }
}
