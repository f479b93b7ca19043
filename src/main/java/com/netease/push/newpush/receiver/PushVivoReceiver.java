/*
 * Receives vivo push callbacks and forwards the registration id and clicked-notification content
 * to PushCenter under the "CHANNEL_VIVO" key.
 */
package com.netease.push.newpush.receiver;

import android.content.Context;

import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushVivoReceiver extends OpenClientPushMessageReceiver {

    private static final String TAG = "PushVivoReceiver";


    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushLog.info(TAG,"onReceiveRegId: VivoPushId="+regId);
        PushCenter.getInstance().onPushIdReceived("CHANNEL_VIVO", regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // A null message is still reported as a click, with empty content.
        String content = msg == null ? "" : msg.getContent();
        PushLog.info(TAG,"onNotificationClicked, message="+content);
        PushCenter.getInstance().onNotificationClicked("CHANNEL_VIVO",content);
    }
}
