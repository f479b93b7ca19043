// Stand-in for the Vivo push SDK (com.vivo.push, not served): called members only. turnOnPush plays
// the device and Vivo's server: it makes a registration id from the app id (meta-data
// com.vivo.push.app_id) and package, answers the listener, and hands the id to the app's
// OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {
    private final Context context;
    // the SDK is initialized once for the process, whichever getInstance answer initialize is called on
    private static boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        // Each call builds a new client, unlike Vivo's SDK, which hands back one shared instance;
        // hence initialized is static.
        return new PushClient(context);
    }

    public void initialize() {
        initialized = true;
    }

    /** 0 on success; 102 (init error) when initialize was not called, 101 on another device. */
    public void turnOnPush(IPushActionListener listener) {
        if (!isSupport()) {
            listener.onStateChanged(101);
            return;
        }
        if (!initialized) {
            listener.onStateChanged(102);
            return;
        }
        Object appId = null;
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            appId = data == null ? null : data.get("com.vivo.push.app_id");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes()).toString();
        context.getSharedPreferences("vivopush", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
        // The listener hears 0 at once on the calling thread; Vivo's SDK answers only after its
        // push service replies.
        listener.onStateChanged(0);
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId));
    }

    /** The id made by turnOnPush, or null before. */
    public String getRegId() {
        return context.getSharedPreferences("vivopush", Context.MODE_PRIVATE).getString("regId", null);
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }
}
