// Stand-in for the Oppo push SDK (com.heytap.mcssdk, not served): called members only. register
// plays the device and Oppo's server: it makes a registration id from the app key, secret and
// package and answers the callback with it on the main thread.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushAdapter;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** True on the brands that carry Oppo's push service. */
    public static boolean isSupportPush(Context context) {
        return "OPPO".equalsIgnoreCase(Build.BRAND) || "realme".equalsIgnoreCase(Build.BRAND)
                || "OnePlus".equalsIgnoreCase(Build.BRAND);
    }

    public void register(Context context, String appKey, String appSecret, final PushAdapter callback) {
        final String regId = UUID.nameUUIDFromBytes((appKey + "/" + appSecret + "/" + context.getPackageName()).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports code 0 here; the Oppo SDK can answer with a nonzero code when
                // registration fails.
                callback.onRegister(0, regId);
            }
        });
    }
}
