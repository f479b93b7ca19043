/*
 * Shared base for channel authorizers: subclasses start a login in authorize and report every
 * outcome through sendResult, which turns it into a Handler message; the config getters only read
 * the held config.
 */
package com.netease.oauth;

import android.content.Intent;
import android.os.Handler;

import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.expose.Authorizer;

/**
 * Base of the channel authorizers: holds the config and posts each result to URSOauth's handler
 * (what 0xFF, arg1 the channel code, obj the AuthResult).
 */
public abstract class AbstractAuthorizer<T, C extends AuthConfig> implements Authorizer<T> {

    private final C mConfig;
    private final Handler mHandler;

    public AbstractAuthorizer(C config, Handler handler) {
        mConfig = config;
        mHandler = handler;
    }

    @Override
    public C getAuthConfig() {
        return mConfig;
    }

    public String getAppKey() {
        return mConfig.getAppKey();
    }

    public String getAppSecret() {
        return mConfig.getAppSecrect();
    }

    public String getScope() {
        return mConfig.getScope();
    }

    public void sendResult(AuthResult result) {
        // Going through the Handler delivers the result on that Handler's thread, so subclasses
        // may call this from a worker thread or a vendor callback.
        mHandler.obtainMessage(0xFF, mConfig.getAuthChannel().code, 0, result).sendToTarget();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void release() {
    }
}
