/*
 * Writes log lines to logcat under the fixed tag "NTESPushSDK", with the caller's tag in brackets.
 * Each level prints only when PushCenter's getChannelFlags() value is below that level's android
 * Log constant.
 */
package com.netease.push.newpush.util;

import android.util.Log;

import com.netease.push.newpush.PushCenter;

public class PushLog {

    /**
     * Example: a value of 4 (Log.INFO) fails debug's test (4 < 3) and info's (4 < 4), but passes
     * error's (4 < 6), so only errors print.
     */
    public static void debug(String tag, String msg) {
        if (PushCenter.getInstance().getChannelFlags() < Log.DEBUG) {
            Log.d("NTESPushSDK", "[" + tag + "] " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (PushCenter.getInstance().getChannelFlags() < Log.INFO) {
            Log.i("NTESPushSDK", "[" + tag + "] " + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (PushCenter.getInstance().getChannelFlags() < Log.ERROR) {
            Log.e("NTESPushSDK", "[" + tag + "] " + msg);
        }
    }
}
