// Stand-in for the JPush SDK (cn.jpush, not served): called members only. init plays the device
// and JPush's server: it makes a registration id from the app key (meta-data JPUSH_APPKEY) and
// package, and broadcasts it to the app's receiver of ACTION_REGISTRATION_ID, as messages are
// broadcast with ACTION_MESSAGE_RECEIVED.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void init(Context context) {
        String appKey = null;
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            appKey = data == null ? null : data.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String id = UUID.nameUUIDFromBytes((appKey + "/" + context.getPackageName()).getBytes()).toString();
        prefs(context).edit().putString("id", id).commit();
        context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, id));
    }

    public static void resumePush(Context context) {
        // This stub only stores a flag that nothing here reads, whereas JPush's resumePush
        // restarts a push service stopped by stopPush.
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    /** The id made by init, or "" before. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("id", "");
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
