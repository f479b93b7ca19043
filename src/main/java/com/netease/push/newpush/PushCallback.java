/*
 * Receives push events from PushCenter, each tagged with its channel: a new push id, an incoming
 * passthrough or notification message, and a tapped notification.
 */
package com.netease.push.newpush;

import android.content.Context;

public interface PushCallback {
    /**
     * 收到推送ID的回调。
     */
    void onPushIdReceived(String channel, String pushId, Context context);

    /**
     * 收到推送消息的回调。
     */
    void onMessageReceived(String channel, String message, boolean isPassthrough, Context context);

    /**
     * 点击通知栏推送的回调。
     */
    void onNotificationClicked(String channel, String message, Context context);
}
