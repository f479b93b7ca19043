// Stand-in for the GeTui push SDK (com.igexin, not served): called members only. turnOnPush plays
// the device and GeTui's server: it makes a client id from the app id and package, and hands it to
// the registered GTIntentService, as later messages and clicks are handed to it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Found by reflection; the stand-in opens no activity of its own. */
    private void registerPushActivity(Context context, Class<?> activity) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    /** Starts the app's core service, where the SDK runs. */
    public void initialize(Context context, Class<?> coreService) {
        context.startService(new Intent(context, coreService));
    }

    public void turnOnPush(Context context) {
        String appId = String.valueOf(GTIntentService.metaData(context, "PUSH_APPID"));
        String clientId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes())
                .toString().replace("-", "");
        context.getSharedPreferences("getui", Context.MODE_PRIVATE).edit().putString("clientid", clientId).commit();
        if (intentService != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    /** The client id made by turnOnPush, or null before. */
    public String getClientid(Context context) {
        return context.getSharedPreferences("getui", Context.MODE_PRIVATE).getString("clientid", null);
    }
}
