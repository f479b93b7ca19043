// Stand-in for Huawei's HMS 2.x SDK (com.huawei.hms, not served): the app's receiver of tokens
// (ACTION_TOKEN) and pass-through messages (ACTION_MESSAGE, bytes in EXTRA_MESSAGE).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";

    public enum Event {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // Only tokens and pass-through messages are dispatched; onEvent and onPushState never run
        // here, unlike HMS, which delivers those too.
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE), extras);
        }
    }
}
