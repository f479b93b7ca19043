/*
 * Registers with the OPPO push SDK using the app key and secret read from metadata during
 * construction. When registration reports success, the returned push id is handed to the shared
 * PushCenter under the channel name CHANNEL_OPPO. If either credential is empty, onStart only logs
 * an error.
 */
package com.netease.push.newpush.channel;

import android.content.Context;
import android.text.TextUtils;

import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushEnvUtils;
import com.netease.push.newpush.util.PushLog;

public class OppoPushChannel extends BasePushChannel {
    private String  appKey;
    private String  appSecret;

    public OppoPushChannel(Context context) {
        super(context);
    }

    @Override
    protected void onInit() throws Exception {
        // Runs from the superclass constructor, so both fields are set before startPush.
        appKey = PushEnvUtils.getMetaValue(context, "OPPO_APP_KEY");
        appSecret = PushEnvUtils.getMetaValue(context, "OPPO_APP_SECRET");
    }

    @Override
    public void onStart() throws Exception {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            com.heytap.mcssdk.PushManager.getInstance().register(context, appKey, appSecret, new com.heytap.mcssdk.callback.PushAdapter() {
                @Override
                public void onRegister(int responseCode, String message) {
                    super.onRegister(responseCode, message);
                    PushLog.debug(tag, "onRegister, responseCode=" + responseCode + ", msg=" + message);
                    // Success means both that the code is 0 and that the message is non-empty. For
                    // example, code 0 with message abc forwards abc as the OPPO push id. Any
                    // nonzero code, or an empty message, produces only the debug line.
                    if (responseCode == 0 && !TextUtils.isEmpty(message))  {
                        PushLog.info(tag, "onReceivePushId -> OPPOPushId = " + message);
                        PushCenter.getInstance().onPushIdReceived("CHANNEL_OPPO", message);
                    }
                }

            });
        } else {
            PushLog.error(tag, "OPPO PushId or PushKey is empty");
        }
    }
}
