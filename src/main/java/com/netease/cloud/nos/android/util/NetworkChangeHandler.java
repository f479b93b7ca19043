/*
 * Checks the active network on each connectivity change and starts MonitorService when connected,
 * which makes the service post the records it holds. When offline it only logs.
 */
package com.netease.cloud.nos.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.cloud.nos.android.service.MonitorService;

/**
 * Reacts to connectivity changes: once the device is online, MonitorService is started so that
 * monitor data held back while offline gets posted.
 */
public class NetworkChangeHandler {

    public static void onConnectionChanged(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network both count as offline.
        boolean online = info != null && info.isConnected();
        Logger.log(MonitorService.TAG, "connection changed, online: " + online);
        if (online) {
            context.startService(new Intent(context, MonitorService.class));
        }
    }
}
