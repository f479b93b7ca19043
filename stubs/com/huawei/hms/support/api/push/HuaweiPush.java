// Stand-in for Huawei's HMS 2.x SDK (com.huawei.hms, not served): called members only. getToken
// plays HMS and Huawei's server: it makes a token from the app id (meta-data
// com.huawei.hms.client.appid) and package, and broadcasts it to the app's PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;

import java.util.UUID;

public class HuaweiPush {
    public static final Object PUSH_API = "HuaweiPush.API";
    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            final Context context = client.getContext();
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(ResultCallback<TokenResult> callback) {
                    Object appId = null;
                    try {
                        Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA).metaData;
                        appId = data == null ? null : data.get("com.huawei.hms.client.appid");
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    String token = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes()).toString();
                    callback.onResult(new TokenResult());
                    context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(context.getPackageName())
                            .putExtra(PushReceiver.EXTRA_TOKEN, token));
                }
            };
        }

        /**
         * Does nothing here; in HMS it turns the receipt of notification messages on or off.
         */
        public void enableReceiveNotifyMsg(HuaweiApiClient client, boolean enable) {
        }
    }
}
