/*
 * A broadcast receiver that ignores every intent it gets; it only declares a tag naming its own
 * class.
 */
package com.netease.push.newpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushGTReceiver extends BroadcastReceiver {
    public static final String TAG = "com.netease.push.newpush.receiver.PushGTReceiver";

    @Override
    public void onReceive(Context context,Intent intent) {
    }
}
