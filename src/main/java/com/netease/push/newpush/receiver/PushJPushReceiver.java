/*
 * Receives JPush broadcasts and dispatches them by intent action. Registration ids and custom
 * messages are passed to PushCenter under the "CHANNEL_JPUSH" key. Notification arrival and
 * opening are only logged, and any other action is logged as unhandled. Intents without extras are
 * ignored before any dispatch.
 */
package com.netease.push.newpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushLog;

public class PushJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushJPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.info(TAG,"onReceive");
        // Every handler reads from the extras bundle, so an intent without one is dropped here
        // rather than failing later.
        if (intent == null || intent.getExtras() == null)
            return;
        final Bundle extras = intent.getExtras();
        PushLog.info(TAG, "onReceive - " + intent.getAction() + ", extras: " + extras.toString());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
            processRegisterId(extras);
        else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
            processMessage(extras);
        else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Arrived notifications only reach a log line; PushCenter is not told about them.
            processReceived(extras);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            PushLog.info(TAG,"通知栏打开");
        } else
            PushLog.info(TAG, "Unhandled intent - " + intent.getAction());
    }

    /**
     * Bundle.getString returns null when the extra is absent, and that null is still forwarded as
     * the push id.
     */
    private void processRegisterId(Bundle bundle) {
        final String jPushId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        PushLog.info(TAG, "JPushId = " + jPushId);
        PushCenter.getInstance().onPushIdReceived("CHANNEL_JPUSH", jPushId);
    }


    private void processReceived(Bundle bundle){
        PushLog.info(TAG,"JPush Received");
    }



    /**
     * Custom messages are forwarded with the flag set to true, as in the HY receiver, whereas
     * notification-based channels pass false.
     */
    private void processMessage(Bundle bundle){
        final String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        PushLog.info(TAG,"JPush onReceiveMessageData : message = " + msg);
        PushCenter.getInstance().onMessageReceived("CHANNEL_JPUSH", msg, true);
    }

}
