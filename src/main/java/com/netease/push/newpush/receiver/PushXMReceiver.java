/*
 * Receives Xiaomi push callbacks and forwards them to PushCenter under the "CHANNEL_XM" key.
 * Arrived notifications go to onMessageReceived with the flag false, and clicks go to
 * onNotificationClicked. A successful "register" result supplies the push id. Pass-through
 * messages and other command results are ignored.
 */
package com.netease.push.newpush.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class PushXMReceiver extends PushMessageReceiver {

    public static final String TAG = "PushXMReceiver";

    /**
     * Pass-through messages are dropped; only notification messages reach PushCenter.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (message != null) {
            String msg = message.getContent();
            PushCenter.getInstance().onNotificationClicked("CHANNEL_XM", msg);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        PushLog.info(TAG,"onNotificationMessageArrived");
        if (message != null) {
            String msg = message.getContent();
            PushLog.info(TAG, "onNotificationMessageArrived msg=" + msg);
            PushCenter.getInstance().onMessageReceived("CHANNEL_XM", msg, false);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }

    /**
     * Only a "register" command whose result code is 0 sends an id. The id is the first command
     * argument. If the argument list is null or empty, pushId stays null and that null is
     * forwarded.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        PushLog.info(TAG,"onReceiveRegisterResult");
        if (!TextUtils.isEmpty(message.getReason())) {
            PushLog.info(TAG, message.getReason());
        }
        String command = message.getCommand();
        List<String> args = message.getCommandArguments();
        String pushId = null;
        if (args != null && args.size() > 0) {
            pushId = args.get(0);
        }
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                PushLog.info(TAG, "onReceivePushId -> XMPushId = " + pushId);
                PushCenter.getInstance().onPushIdReceived("CHANNEL_XM", pushId);
            }
        }
    }

}
