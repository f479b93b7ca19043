/*
 * Receives Meizu push callbacks. Of all the callbacks, only three do any work: registration
 * results and arrived notifications go to PushCenter under "CHANNEL_MZ", and the notification
 * builder gets its status-bar icon from the app's manifest meta-data. Unregister, switch-status,
 * tag and alias callbacks are left empty.
 */
package com.netease.push.newpush.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushEnvUtils;
import com.netease.push.newpush.util.PushLog;

public class PushMZReceiver extends MzPushMessageReceiver {

    public static final String TAG = "PushMZReceiver";

    @Override
    public void onRegister(Context context, String s) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // A null status or an empty push id means registration produced nothing usable, so
        // PushCenter is not called.
        if (registerStatus == null || TextUtils.isEmpty(registerStatus.getPushId()))
            return;
        String pushId = registerStatus.getPushId();
        PushLog.info(TAG, "onReceivePushId -> MZPushId = " + pushId);
        PushCenter.getInstance().onPushIdReceived("CHANNEL_MZ", pushId);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onUnRegister(Context context, boolean b) {
    }

    @Override
    public void onSubTagsStatus(Context context,SubTagsStatus subTagsStatus){

    }

    @Override
    public void onSubAliasStatus(Context context,SubAliasStatus subAliasStatus){

    }

    /**
     * The superclass runs first; afterwards only the message content is forwarded, while the
     * self-defined content is just logged.
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage message){
        super.onNotificationArrived(context, message);
        if (null != message){
            PushLog.info(TAG,"onNotificationArrived,data  -> "+message.getSelfDefineContentString());
            PushCenter.getInstance().onMessageReceived("CHANNEL_MZ", message.getContent(), false);
        }
    }


    /**
     * The icon id comes from the "MEIZU_APP_ICON" meta-data integer through getMetaInt, which
     * returns it as a string. A null context gives "", so parseInt throws and the catch logs it.
     * Missing meta-data gives "0", which is set as icon id 0.
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
        super.onUpdateNotificationBuilder(builder);
        try {
            builder.setmStatusbarIcon(Integer.parseInt(PushEnvUtils.getMetaInt(PushCenter.getInstance().getContext(), "MEIZU_APP_ICON")));
        }catch (Throwable e){
            PushLog.info(TAG,"通知栏小图标资源解析错误或设置错误");
            e.printStackTrace();
        }

    }

}
