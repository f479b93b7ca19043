/*
 * Forwards every broadcast it receives, whatever its action, to
 * NetworkChangeHandler.onConnectionChanged with the receiving context, and keeps no state of its
 * own.
 */
package com.netease.cloud.nos.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.cloud.nos.android.util.NetworkChangeHandler;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkChangeHandler.onConnectionChanged(context);
    }
}
