// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): called members only.
// register plays the device and Meizu's server: it makes a push id from the app id, key and
// package, and hands the register status to the app's MzPushMessageReceiver.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        String pushId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName()).getBytes()).toString();
        context.getSharedPreferences("mzpush", Context.MODE_PRIVATE).edit().putString("pushId", pushId).commit();
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, pushId));
    }

    /** The id made by register, or null before. */
    public static String getPushId(Context context) {
        return context.getSharedPreferences("mzpush", Context.MODE_PRIVATE).getString("pushId", null);
    }

    /** Turns the notification (type 0) or pass-through (type 1) switch on or off. */
    public static void switchPush(Context context, String appId, String appKey, String pushId, int type, boolean on) {
        context.getSharedPreferences("mzpush", Context.MODE_PRIVATE).edit().putBoolean("switch" + type, on).commit();
    }
}
