/*
 * Runs one Alipay authorization per authorize call on a new thread, wraps the vendor's answer in
 * AlipayAuthResponse, and sends either the auth code or an error through sendResult.
 */
package com.netease.oauth;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.AuthTask;
import com.netease.loginapi.expose.URSException;
import com.netease.oauth.alipay.AlipayAuthResponse;
import com.netease.oauth.expose.AlipayAuthConfig;
import com.netease.oauth.expose.AuthConfig;

/**
 * Alipay login through the SDK's AuthTask, which blocks, so it runs off the main thread. args[0]
 * is the signed auth info.
 */
public class AlipayAuthorizer extends AbstractAuthorizer<Void, AlipayAuthConfig> {

    public AlipayAuthorizer(AlipayAuthConfig config, Handler handler) {
        super(config, handler);
    }

    @Override
    public void authorize(final Activity activity, final String... args) {
        // With no args the auth info stays null and is passed on as it is.
        final String authInfo = args != null && args.length > 0 ? args[0] : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthTask task = new AuthTask(activity);
                // ALIPAY_V2, which AlipayAuthConfig reports when its v2 flag is set, selects
                // authV2; every other channel uses auth.
                AlipayAuthResponse response = getAuthConfig().getAuthChannel() == AuthConfig.AuthChannel.ALIPAY_V2
                        ? new AlipayAuthResponse(task.authV2(authInfo, true))
                        : new AlipayAuthResponse(task.auth(authInfo, true));
                // Success needs both a success status and a parsed result; otherwise the status
                // code and message become a business error.
                if (response.isStatusSuccess() && response.getAuthResult() != null) {
                    sendResult(new AuthResult(response.getAuthResult().getAuthCode(), response));
                } else {
                    sendResult(AuthResult.ofError(URSException.ofBisuness(response.getStatusCode(), response.getMessage())));
                }
            }
        }).start();
    }

    @Override
    public Void get() {
        // T is Void, so there is no vendor object to hand out.
        return null;
    }
}
