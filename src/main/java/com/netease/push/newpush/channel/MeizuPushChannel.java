/*
 * Starts Meizu push using the app id and key read from metadata during construction. onStart runs
 * only when both values are non-empty. It registers, reads the current push id, and passes that id
 * to switchPush.
 */
package com.netease.push.newpush.channel;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.netease.push.newpush.util.PushEnvUtils;
import com.netease.push.newpush.util.PushLog;

public class MeizuPushChannel extends BasePushChannel {
    private static final String TAG = "g";
    private String appId;
    private String appKey;

    public MeizuPushChannel(Context context) {
        super(context);
    }

    @Override
    public void onInit() throws Exception {
        // Runs from the superclass constructor, so appId and appKey are set before startPush can
        // be called.
        appId = PushEnvUtils.getMetaValue(context, "MEIZU_APP_ID");
        appKey = PushEnvUtils.getMetaValue(context, "MEIZU_APP_KEY");
    }

    @Override
    public void onStart() throws Exception {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {

            //注册push服务
            PushManager.register(context, appId, appKey);
            // The push id is read straight after register and passed as is to switchPush.
            final String pushId = PushManager.getPushId(context);

            PushManager.switchPush(context, appId, appKey, pushId, 0, true);
        } else {
            // This logs under the fixed TAG, not the class-name tag the base class uses.
            PushLog.error(TAG, "startPush, PushId or PushKey can not be empty");
        }
    }
}
