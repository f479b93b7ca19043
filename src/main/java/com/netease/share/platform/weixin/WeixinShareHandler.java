/*
 * Shares web pages to WeChat through one process-wide handler that also acts as its own sender.
 * setAppId must come before the first getApi call, because the IWXAPI is created and registered
 * once, with the id set at that moment. createPayload turns ShareArgs into a SendMessageToWX
 * request for a chat or the timeline. send passes that request to the API and keeps the listener
 * until clear drops it.
 */
package com.netease.share.platform.weixin;

import android.graphics.Bitmap;

import com.netease.share.base.ShareArgs;
import com.netease.share.base.ShareHandler;
import com.netease.share.base.ShareListener;
import com.netease.share.base.ShareSender;
import com.netease.share.base.ShareType;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat or the timeline through the WeChat SDK. WeChat's answer comes
 * back to the app's wxapi.WXEntryActivity, which clears the pending listener.
 */
public class WeixinShareHandler extends ShareHandler<SendMessageToWX.Req> implements ShareSender<SendMessageToWX.Req> {

    private static WeixinShareHandler instance;
    private static String appId;
    private static String appSecret;

    private IWXAPI api;
    private ShareListener listener;

    private WeixinShareHandler() {
        // The handler is its own ShareSender, so the same singleton both builds and sends
        // SendMessageToWX requests.
        setSender(this);
    }

    public static void setAppId(String appId) {
        WeixinShareHandler.appId = appId;
    }

    public static void setAppSecret(String appSecret) {
        WeixinShareHandler.appSecret = appSecret;
    }

    public static synchronized WeixinShareHandler getInstance() {
        if (instance == null) {
            instance = new WeixinShareHandler();
        }
        return instance;
    }

    public IWXAPI getApi() {
        if (api == null) {
            // Created once, on first use; a later setAppId does not reach an API that already
            // exists.
            api = WXAPIFactory.createWXAPI(getContext(), appId);
            api.registerApp(appId);
        }
        return api;
    }

    /**
     * Forgets the share that waited for WeChat's answer.
     */
    public void clear() {
        listener = null;
    }

    @Override
    public boolean isAvailable() {
        return getApi().isWXAppInstalled();
    }

    @Override
    public SendMessageToWX.Req createPayload(ShareArgs args) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = args.getWebUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = args.getTitle();
        message.description = args.getContent();
        Bitmap thumb = args.getDefaultThumb();
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond time follows the fixed prefix, so shares made in different
        // milliseconds carry different transaction tags.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // shareType, held by the base, picks the scene: WEIXIN_TIMELINE posts to the timeline, and
        // every other type goes to a chat session.
        req.scene = shareType == ShareType.WEIXIN_TIMELINE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    @Override
    public void send(SendMessageToWX.Req req, ShareListener listener) {
        this.listener = listener;
        // A false from sendReq means the request never left, so the listener hears of it at once;
        // it stays stored until clear.
        if (!getApi().sendReq(req) && listener != null) {
            listener.onError("WeChat refused the share request");
        }
    }
}
