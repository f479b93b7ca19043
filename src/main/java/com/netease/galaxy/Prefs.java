/*
 * Reads and writes SharedPreferences by file name, where an empty name selects the app's default
 * preferences file.
 */
package com.netease.galaxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

class Prefs {

    static long getLong(Context ctx, String prefsName, String key, long defaultValue) {
        SharedPreferences prefs = getPrefs(ctx, prefsName);
        if (prefs != null) {
            try {
                // A stored value of another type throws ClassCastException, which is caught so the
                // default is returned.
                defaultValue = prefs.getLong(key, defaultValue);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    static String getString(Context ctx, String prefsName, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(ctx, prefsName);
        if (prefs != null) {
            try {
                defaultValue = prefs.getString(key, defaultValue);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    static void putLong(Context ctx, String prefsName, String key, long val) {
        SharedPreferences prefs = getPrefs(ctx, prefsName);
        // commit writes synchronously, so this blocks the calling thread until the value is on
        // disk.
        prefs.edit().putLong(key, val).commit();
    }

    static String getDefaultString(Context ctx, String key, String defaultValue) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        // Unlike getString, this does not catch a type mismatch, so the exception reaches the
        // caller.
        return prefs.getString(key, defaultValue);
    }

    static void putDefaultString(Context ctx, String key, String value) {
        SharedPreferences prefs = getDefaultPrefs(ctx);
        prefs.edit().putString(key, value).commit();
    }

    static SharedPreferences getDefaultPrefs(Context ctx) {
        return getPrefs(ctx, "");
    }

    static SharedPreferences getPrefs(Context ctx, String prefsName) {
        SharedPreferences prefs = null;
        // An empty or null name picks the default preferences; any other name opens a private file
        // of that name.
        if (TextUtils.isEmpty(prefsName)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

}
