package com.netease.push.newpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushLog;

import java.util.Locale;

public class PushHYReceiver extends BroadcastReceiver {

    public static final String TAG = "com.netease.push.newpush.receiver.PushHYReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.info(TAG,"onReceive");
        if (intent == null)
            return;
        // Both extras are required. A missing topic or message drops the broadcast silently.
        String topic = intent.getStringExtra("topic");
        String message = intent.getStringExtra("message");

        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(message))
            return;

        // The topic is lower-cased before the suffix test, so "NEWS_BROADCAST" matches. Topics
        // ending in anything else are ignored.
        topic = topic.toLowerCase(Locale.getDefault());

        if (topic.endsWith("broadcast") || topic.endsWith("attachment")) {
            PushLog.info(TAG, "message=" + message);
            PushCenter.getInstance().onMessageReceived("CHANNEL_HY", message, true);
        }
    }
}
