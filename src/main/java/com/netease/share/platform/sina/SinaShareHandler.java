/*
 * A lazily created singleton that is its own sender: createPayload maps share args into a Weibo
 * message, and send stores it, makes sure the Weibo SDK is installed, then shares it from the
 * current activity.
 */
package com.netease.share.platform.sina;

import com.netease.share.base.ShareArgs;
import com.netease.share.base.ShareHandler;
import com.netease.share.base.ShareListener;
import com.netease.share.base.ShareSender;
import com.netease.share.util.DeviceUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Shares to Weibo through the Weibo SDK and keeps the message it last shared.
 */
public class SinaShareHandler extends ShareHandler<WeiboMultiMessage> implements ShareSender<WeiboMultiMessage> {

    private static SinaShareHandler instance;
    /**
     * setAppId and setRedirectUrl must run before the first send that has to install the SDK, or
     * null values are installed.
     */
    private static String appId;
    private static String redirectUrl;

    private WeiboMultiMessage message;

    private SinaShareHandler() {
        setSender(this);
    }

    public static void setAppId(String appId) {
        SinaShareHandler.appId = appId;
    }

    public static void setRedirectUrl(String redirectUrl) {
        SinaShareHandler.redirectUrl = redirectUrl;
    }

    public static synchronized SinaShareHandler getInstance() {
        if (instance == null) {
            instance = new SinaShareHandler();
        }
        return instance;
    }

    public WeiboMultiMessage getMessage() {
        return message;
    }

    @Override
    public boolean isAvailable() {
        // Available only when the Weibo app's package is installed.
        return DeviceUtils.isAppInstalled(getContext(), "com.sina.weibo");
    }

    @Override
    public WeiboMultiMessage createPayload(ShareArgs args) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.title = args.getTitle();
        message.text = args.getContent();
        message.actionUrl = args.getWebUrl();
        message.imageUrl = args.getNetImage();
        return message;
    }

    @Override
    public void send(WeiboMultiMessage message, ShareListener listener) {
        // The message is stored before sharing, so getMessage returns the last message sent
        // whatever the share's outcome.
        this.message = message;
        if (WbSdk.getAuthInfo() == null) {
            // Weibo login installs the same app key when it is set up.
            WbSdk.install(getContext(), new AuthInfo(getContext(), appId, redirectUrl, null));
        }
        // A new WbShareHandler each time ties the share to the activity current at send;
        // registerApp runs on it before shareMessage.
        WbShareHandler handler = new WbShareHandler(getActivity());
        handler.registerApp();
        handler.shareMessage(message, false);
    }
}
