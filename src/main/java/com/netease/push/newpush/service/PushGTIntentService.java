/*
 * Bridges GeTui's service callbacks to the PushCenter singleton, tagging each client id, message
 * and notification click with the channel name CHANNEL_GT.
 */
package com.netease.push.newpush.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushLog;

/**
 * Receives GeTui's client id, pass-through messages and notification clicks, and passes them to
 * PushCenter as channel CHANNEL_GT.
 */
public class PushGTIntentService extends GTIntentService {

    private static final String TAG = "PushGTIntentService";

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        PushLog.info(TAG, "onReceivePushId -> GTPushId = " + clientId);
        PushCenter.getInstance().onPushIdReceived("CHANNEL_GT", clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        // Messages without a payload are dropped instead of being passed on.
        if (message != null && message.getPayload() != null) {
            // The payload bytes are decoded with the platform's default charset.
            PushCenter.getInstance().onMessageReceived("CHANNEL_GT", new String(message.getPayload()), true);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
        // A null click message still reports the click, with empty content.
        PushCenter.getInstance().onNotificationClicked("CHANNEL_GT", message == null ? "" : message.getContent());
    }
}
