/*
 * Holds a process-wide singleton and a static app id set through setAppId; isAvailable returns
 * false whatever the id.
 */
package com.netease.share.platform.yixin;

import com.netease.share.base.ShareHandler;

/**
 * Yixin keeps its app id only: no Yixin SDK is at hand, so it has no sender and is never
 * available (share shows the failure toast).
 */
public class YixinShareHandler extends ShareHandler {

    private static YixinShareHandler instance;
    private static String appId;

    public static void setAppId(String appId) {
        YixinShareHandler.appId = appId;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized YixinShareHandler getInstance() {
        if (instance == null) {
            instance = new YixinShareHandler();
        }
        return instance;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
