/*
 * Hosts QQ and Weibo logins by forwarding this activity's results to the QQ listener and the Weibo
 * SSO handler held by NEOauth. NEOauth.createInstance must have run first, because getInstance is
 * dereferenced without a null check.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class OauthActivity extends Activity {
	private static final String activityTag = OauthActivity.class.getSimpleName();
	private static IUiListener qqListener;
	private static SsoHandler sinaSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Captured once when the activity is created; the listener object does not change after
		// NEOauth is constructed.
		qqListener = NEOauth.getInstance().getQQListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (qqListener != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            NeLogWrapper.debug(activityTag, "3333");
		}

		// Fetched again for each result, because NEOauth creates a new SsoHandler on every Weibo
		// login request. Every result goes to both the QQ listener and the Weibo handler.
		sinaSsoHandler = NEOauth.getInstance().getSinaSSOHandler();
		if (sinaSsoHandler != null) {
            NeLogWrapper.debug(activityTag, "2222");
			sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
