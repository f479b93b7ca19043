/*
 * Routes platform credentials and share requests to the per-platform handler classes. init takes
 * ShareConfig objects and stores each one's app id, plus the secret or redirect address where a
 * platform uses them, through static setters on the matching handler class. createHandler maps a
 * ShareType to that platform's getInstance result and attaches the Activity and type, which
 * ShareHandler.share needs for its failure toast. The application context sits in a static field
 * that handlers read through getAppContext, so setAppContext has to run before any share.
 */
package com.netease.share.base;

import android.app.Activity;
import android.content.Context;

import com.netease.share.qq.QqShare;
import com.netease.share.platform.sina.SinaShareConfig;
import com.netease.share.platform.sina.SinaShareHandler;
import com.netease.share.platform.weixin.WeixinShareHandler;
import com.netease.share.platform.yixin.YixinShareHandler;

public class ShareManager {
    /**
     * Public and static, so it can also be assigned directly; getAppContext returns null until one
     * of the two happens.
     */
    public static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * With no config no platform is set, and init goes on. A later config for the same platform overwrites the earlier
     * app id. A Sina config must be a SinaShareConfig, or the cast throws ClassCastException.
     */
    public static void init(ShareConfig... config) {
        int len = config.length;
        for (int i = 0; i < len; i++) {
            ShareType shareType = config[i].getShareType();
            String appId = config[i].getAppId();
            // The secret is used only for Weixin; QQ and Yixin take just the app id, and Sina
            // takes the app id plus a redirect address.
            String appSecret = config[i].getAppSecret();

            if (isQq(shareType)) {
                QqShare.setAppId(appId);
            } else if (isWeixin(shareType)) {
                WeixinShareHandler.setAppId(appId);
                WeixinShareHandler.setAppSecret(appSecret);
            } else if (isSina(shareType)) {
                String redirectUri = ((SinaShareConfig) config[i]).getRedirectUrl();
                SinaShareHandler.setAppId(appId);
                SinaShareHandler.setRedirectUrl(redirectUri);
            } else if (isYixin(shareType)) {
                YixinShareHandler.setAppId(appId);
            }
        }
    }

    public static ShareHandler createHandler(Activity activity, ShareType shareType) {
        ShareHandler handler;
        if (shareType == null) {
            return null;
        }

        if (shareType.getKey() < 0) {
            return null;
        }

        // Weixin and Weixin timeline get the same handler, as do QQ and Qzone and the two Yixin
        // types; the type set below is the only difference between those calls.
        if (isWeixin(shareType)) {
            handler = WeixinShareHandler.getInstance();
        } else if (isQq(shareType)) {
            handler = QqShare.getInstance();
        } else if (isSina(shareType)) {
            handler = SinaShareHandler.getInstance();
        } else if (isYixin(shareType)) {
            handler = YixinShareHandler.getInstance();
        } else {
            // Every current ShareType matches a branch above; a type added to the enum without a
            // branch gets null here.
            handler = null;
        }

        if (handler != null) {
            handler.setActivity(activity);
            handler.setShareType(shareType);
        }

        return handler;
    }

    /**
     * Compares by key rather than identity; a null shareType throws NullPointerException, which
     * createHandler avoids by checking first.
     */
    public static boolean isWeixin(ShareType shareType) {
        return  ShareType.WEIXIN.getKey() == shareType.getKey() ||
                ShareType.WEIXIN_TIMELINE.getKey() == shareType.getKey();

    }

    public static boolean isYixin(ShareType shareType) {
        return ShareType.YIXIN.getKey() == shareType.getKey() ||
                ShareType.YIXIN_TIMELINE.getKey() == shareType.getKey();
    }

    public static boolean isQq(ShareType shareType) {
        return  ShareType.QQ.getKey() == shareType.getKey() ||
                ShareType.QZONE.getKey() == shareType.getKey();
    }

    public static boolean isSina(ShareType shareType) {
        return ShareType.SINA.getKey() == shareType.getKey();
    }
}
