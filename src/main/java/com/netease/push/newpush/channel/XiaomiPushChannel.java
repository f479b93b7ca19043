/*
 * Starts Xiaomi push with the app id and key read from metadata during construction. onStart
 * enables push when a registration id already exists, and then registers in every case. Unlike the
 * Meizu and OPPO channels, it does not check the credentials for emptiness before registering.
 */
package com.netease.push.newpush.channel;

import android.content.Context;
import android.text.TextUtils;

import com.netease.push.newpush.util.PushEnvUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPushChannel extends BasePushChannel {
    private String appId;
    private String appKey;

    public XiaomiPushChannel(Context context) {
        super(context);
    }

    @Override
    public void onInit() throws Exception {
        appId = PushEnvUtils.getMetaValue(context, "XIAOMI_APP_ID");
        appKey = PushEnvUtils.getMetaValue(context, "XIAOMI_APP_KEY");
    }

    @Override
    public void onStart() throws Exception {
        // A non-empty registration id means the device registered before, so push is enabled
        // before registration runs again.
        if (!TextUtils.isEmpty(MiPushClient.getRegId(context))) {
            MiPushClient.enablePush(context);
        }
        MiPushClient.registerPush(context, appId, appKey);
    }

}
