/*
 * Receives Huawei push callbacks and hands them to the PushCenter singleton under the "CHANNEL_HW"
 * channel key. A new token is forwarded as the push id. Each pass-through message is forwarded as
 * text before the superclass handles it. Events go straight to the superclass, and connection
 * state is only logged.
 */
package com.netease.push.newpush.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushLog;

public class PushHWReceiver extends PushReceiver {

    public static final String TAG = "PushHWReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        PushLog.info(TAG,"onReceivePushId -> HWPushId = " + token);
        PushCenter.getInstance().onPushIdReceived("CHANNEL_HW",token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // The bytes are decoded with the platform's default charset.
        String data = new String(msg);
        PushCenter.getInstance().onMessageReceived("CHANNEL_HW",data,false);
        // The superclass result is returned, so its handling still runs after PushCenter has been
        // told.
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        PushLog.info("TAG","Push连接状态为:"+pushState);
    }
}
