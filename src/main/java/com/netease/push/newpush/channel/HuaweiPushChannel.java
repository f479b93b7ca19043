/*
 * Connects a Huawei API client for the push API and, once it is connected, turns on notification
 * messages and requests a token. The channel registers itself as both the connection callback and
 * the failure listener. This is why onStart only builds and connects the client, and onConnected
 * completes the setup.
 */
package com.netease.push.newpush.channel;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HuaweiPushChannel extends BasePushChannel implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Built in onStart and read again in onConnected, so onConnected relies on onStart having run
     * first.
     */
    private HuaweiApiClient client;

    public HuaweiPushChannel(Context context) {
        super(context);
    }

    @Override
    public void onStart() throws Exception {
        // Passing this as both listeners sends connection success to onConnected, and connection
        // suspension and failure to the two methods below.
        client = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
        // Notification messages are enabled here only if the client is already connected when this
        // check runs; otherwise the connection callback below enables them.
        if (client != null && client.isConnected()) {
            HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(client, true);
        }

    }

    @Override
    public void onConnected() {
        // Notification messages are enabled a second time here, for the case where the check in
        // onStart found the client not yet connected.
        if (client.isConnected()) {
            HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(client, true);
            // getToken returns a pending result; the token is delivered only when the callback
            // attached below runs.
            PendingResult<TokenResult> result = HuaweiPush.HuaweiPushApi.getToken(client);
            ResultCallback<TokenResult> callback = new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    onTokenResult(result);
                }


                public void onTokenResult(TokenResult result) {

                }
            };
            // 将回调加入getToken方法中来等待结果，用来处理返回结果
            result.setResultCallback(callback);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
