// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush, not served): called members only.
// registerPush plays the device and Xiaomi's server: it makes a registration id from the app id,
// key and package, and hands the "register" result to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        // The id follows from its inputs, so repeated calls give the same one; MiPush's server
        // assigns it instead.
        String regId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName()).getBytes()).toString();
        context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
        MiPushCommandMessage result = new MiPushCommandMessage("register", 0L, null, Collections.singletonList(regId));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
    }

    /** The id made by registerPush, or null before. */
    public static String getRegId(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("regId", null);
    }

    public static void enablePush(Context context) {
        context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
    }

    /** True on a Xiaomi-branded device, which has the system push service. */
    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.BRAND);
    }
}
