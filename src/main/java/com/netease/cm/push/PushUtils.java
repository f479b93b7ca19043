/*
 * Helpers for the push setup: a stored app version code in the default shared preferences, the
 * installed version code, and a flat JSON-to-map conversion.
 */
package com.netease.cm.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PushUtils {
    private static final String KEY_FIRST_START = "key_first_start_version";

    public static boolean isVersionChanged(long versionCode, Context context) {
        long preVersion = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(KEY_FIRST_START, -1);
        return preVersion != versionCode;
    }

    public static void saveVersion(long versionCode, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(KEY_FIRST_START, versionCode)
                .apply();
    }

    public static long getVersionCode(Context context) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            // From API 28 the long version code is used; below that, the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return pinfo.getLongVersionCode();
            } else {
                return pinfo.versionCode;
            }
        }
        // Returned when the package lookup failed.
        return -1;
    }

    static Map<String, Object> parseJsonToMap(String string) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(string);
            Iterator iterator = jsonObject.keys();
            String key;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                // Only top-level keys are copied, and nested objects and arrays stay as org.json
                // values. Input that cannot be parsed leaves the map empty.
                map.put(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
