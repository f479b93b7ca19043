/*
 * Adapter handed to the push SDK in PushPlugin.initPush that turns SDK callbacks into
 * PushCallbackDispatcher events, parsing JSON payloads into maps.
 */
package com.netease.cm.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiverAdapter implements com.netease.push.newpush.PushCallback {
    @Override
    public void onPushIdReceived(String type, String data, Context context) {
        PushCallbackDispatcher.getInstance().onReceivePushId(type, data, context);
    }

    @Override
    public void onMessageReceived(String type, String data, boolean isThrough, Context context) {
        PushCallbackDispatcher.getInstance().onPushReceive(type, PushUtils.parseJsonToMap(data), isThrough, context);
    }

    @Override
    public void onNotificationClicked(String type, String data, Context context) {
        PushCallbackDispatcher.getInstance().onPushClick(type, PushUtils.parseJsonToMap(data), context);
        // After the dispatcher runs, the click opens the app's <package>.push.PushActivity if that
        // class exists; otherwise only the stack trace is printed.
        Class<?> clz = null;
        try {
            String activityClzName = context.getPackageName() + ".push.PushActivity";
            clz = Class.forName(activityClzName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clz != null) {
            Intent intent = new Intent(context, clz);
            Bundle bundle = new Bundle();
            // The raw JSON goes under the push_data_template key, which AbsPushActivity reads and
            // parses again.
            bundle.putString("push_data_template", data);
            // Needed because the SDK context is not necessarily an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
