/*
 * Reads the monitor host from the application's manifest meta-data and keeps it in a process-wide
 * singleton. init must run before getMonitorHost, which returns null until then.
 */
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The NOS hosts; the monitor host is the app's meta-data NOS_MONITOR_HOST ("host" or "host:port").
 */
public class HostManager {

    private static final HostManager instance = new HostManager();

    private String monitorHost;

    public static HostManager getInstance() {
        return instance;
    }

    /**
     * Each call reads the meta-data again and replaces the stored value; no bundle, no key or an
     * unknown package all leave null.
     */
    public void init(Context context) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            monitorHost = data == null ? null : data.getString("NOS_MONITOR_HOST");
        } catch (PackageManager.NameNotFoundException e) {
            monitorHost = null;
        }
    }

    public String getMonitorHost() {
        return monitorHost;
    }
}
