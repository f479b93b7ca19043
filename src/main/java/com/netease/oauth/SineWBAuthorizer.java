/*
 * Logs in with Weibo: construction installs the Weibo SDK with the config's key, redirect URL and
 * scope, authorize starts SSO from an activity, the host forwards its activity result, and the SDK
 * answers through onSuccess, cancel or onFailure, each posted through sendResult.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Weibo SSO login; its answer comes back through onActivityResult.
 */
public class SineWBAuthorizer extends AbstractAuthorizer<SsoHandler, SinaWeiboAuthConfig> implements WbAuthListener {

    private SsoHandler mSsoHandler;

    public SineWBAuthorizer(SinaWeiboAuthConfig config, Handler handler) {
        super(config, handler);
        Context context = URSOauth.obtain().getContext();
        // After this install WbSdk.getAuthInfo() is set, so SinaShareHandler.send skips its own
        // install.
        WbSdk.install(context, new AuthInfo(context, config.getAppKey(), config.getRedirectURL(), config.getScope()));
    }

    @Override
    public void authorize(Activity activity, String... args) {
        // A new SsoHandler per call ties it to the current activity; get returns null until the
        // first authorize.
        mSsoHandler = new SsoHandler(activity);
        mSsoHandler.authorize(this);
    }

    @Override
    public SsoHandler get() {
        return mSsoHandler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any authorize are ignored.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(final Oauth2AccessToken token) {
        // A token whose session is not valid becomes error 410, as in QQ login.
        if (!token.isSessionValid()) {
            sendResult(AuthResult.ofError(URSException.ofBisuness(410, "Weibo token invalid")));
            return;
        }
        sendResult(new AuthResult(token.getToken(), token) {
            @Override
            public AuthAccessToken getAuthAccessToken() {
                // The Weibo uid is passed on as the open id.
                return super.getAuthAccessToken().setOpenId(token.getUid());
            }
        });
    }

    @Override
    public void cancel() {
        // A cancel maps to -2, and a connect failure maps to -1 with the SDK's message.
        sendResult(AuthResult.ofError(URSException.ofBisuness(-2, "Weibo login cancelled")));
    }

    @Override
    public void onFailure(WbConnectErrorMessage message) {
        sendResult(AuthResult.ofError(URSException.ofBisuness(-1, message.getErrorMessage())));
    }
}
