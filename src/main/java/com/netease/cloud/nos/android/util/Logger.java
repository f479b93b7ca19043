/*
 * Sends NOS hook messages to the Android log at debug level.
 */
package com.netease.cloud.nos.android.util;

import android.util.Log;

/**
 * Debug log of the NOS hooks.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
