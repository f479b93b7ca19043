/*
 * Does the same result forwarding as OauthActivity, for hosts built on the androidx
 * FragmentActivity. It takes the QQ listener from NEOauth at creation and the latest Weibo SSO
 * handler on each result. NEOauth.createInstance must have run before onCreate.
 */
package com.netease.oauth;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class OauthFragmentActivity extends FragmentActivity {
    private static final String activityTag = OauthActivity.class.getSimpleName();
    private static IUiListener qqListener;
    private static SsoHandler sinaSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInstance is dereferenced here, so a missing NEOauth instance fails at creation.
        qqListener = NEOauth.getInstance().getQQListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            NeLogWrapper.debug(activityTag, "3333");
        }

        // Read again for each result, because each Weibo login request replaces the handler inside
        // NEOauth. Every result is offered to both SDKs.
        sinaSsoHandler = NEOauth.getInstance().getSinaSSOHandler();
        if (sinaSsoHandler != null) {
            NeLogWrapper.debug(activityTag, "2222");
            sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
