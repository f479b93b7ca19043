/*
 * Logs in with QQ: authorize starts the Tencent login, the host passes its activity result to
 * onActivityResult, and Tencent then calls onComplete, onError or onCancel, each posting an
 * AuthResult through sendResult.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.oauth.expose.QQAuthConfig;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ login through the Tencent SDK; its answer comes back through onActivityResult.
 */
public class QQAuthorizer extends AbstractAuthorizer<Tencent, QQAuthConfig> implements IUiListener {

    private final Tencent mTencent;

    public QQAuthorizer(QQAuthConfig config, Handler handler) {
        super(config, handler);
        // One Tencent instance per authorizer, made from the app key and the context held by
        // URSOauth.obtain().
        mTencent = Tencent.createInstance(config.getAppKey(), URSOauth.obtain().getContext());
    }

    @Override
    public void authorize(Activity activity, String... args) {
        mTencent.login(activity, getScope(), this);
    }

    @Override
    public Tencent get() {
        return mTencent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the data to Tencent with this object as listener, which is what triggers the
        // callbacks below.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        final QQOauthAccessToken token = QQOauthAccessToken.parseResponse(response);
        // An unparsable response, or one without a valid token, becomes error 410.
        if (token == null || !token.isAccessTokenValid()) {
            sendResult(AuthResult.ofError(URSException.ofBisuness(410, "QQ token invalid")));
            return;
        }
        // The anonymous subclass keeps the parsed token so it can add the open id to the
        // AuthAccessToken.
        sendResult(new AuthResult(token.accessToken, token) {
            @Override
            public AuthAccessToken getAuthAccessToken() {
                return super.getAuthAccessToken().setOpenId(token.openId);
            }
        });
    }

    @Override
    public void onError(UiError error) {
        sendResult(AuthResult.ofError(URSException.ofBisuness(error.errorCode, error.errorMessage)));
    }

    @Override
    public void onCancel() {
        // A cancel is reported as error -2, the same code Weibo login uses.
        sendResult(AuthResult.ofError(URSException.ofBisuness(-2, "QQ login cancelled")));
    }
}
