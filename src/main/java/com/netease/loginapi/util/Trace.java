/*
 * Formats debug lines under one tag, with the caller's name in brackets, and writes them only when
 * Android allows DEBUG for that tag.
 */
package com.netease.loginapi.util;

import android.util.Log;

/**
 * The SDK's debug log, under the tag URSdk.
 */
public class Trace {
    private static final String TAG = "URSdk";

    public static void p(Class<?> source, String format, Object... args) {
        p(source.getSimpleName(), format, args);
    }

    public static void p(String source, String format, Object... args) {
        if (isLogoutEnabled(Log.DEBUG, source)) {
            Log.d(TAG, "[" + source + "]" + String.format(format, args));
        }
    }

    /**
     * Whether the log takes messages of the android.util.Log level.
     */
    public static boolean isLogoutEnabled(int level, Object source) {
        // The source argument is not consulted; only the level checked against TAG decides.
        return Log.isLoggable(TAG, level);
    }
}
