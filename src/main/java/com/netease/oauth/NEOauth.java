/*
 * Holds one process-wide object that loads third-party login settings from JSON into the static
 * fields of OauthConfig. It then creates the QQ, Weibo and WeChat SDK objects for each vendor
 * whose id and secret are both present, and starts a login by vendor code. createInstance must
 * succeed before getInstance returns anything but null. configParser runs inside the constructor
 * before the isXxxConfigured checks, so those checks see the parsed values. A successful QQ, Weibo
 * or WeChat login stores its token through a keeper class and passes it to
 * NELoginAPIFactory.requestExchangeMobToken with that vendor's code. QQ and Weibo results come
 * back through the listener and SSO handler that OauthActivity fetches.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.vo.PWXToken;
import com.netease.oauth.sina.AccessTokenKeeper;
import com.netease.oauth.tencent.QQAccessTokenKeeper;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.oauth.tencent.WechatAccessTokenKeeper;
import com.netease.urs.android.http.HttpMethod;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NEOauth implements IOauth {
	private static final String TAG = NEOauth.class.getSimpleName();
	/**
	 * Written only inside createInstance while holding the class lock; getInstance reads it
	 * without locking.
	 */
	private static NEOauth mNeOAuth = null;

	/**
	 * Null arguments only log and leave the instance unset. Once an instance exists, later calls
	 * are ignored, so a second config is never parsed or applied.
	 */
	public static void createInstance(Context appContext, Object configObj) {
		if (appContext == null || configObj == null) {
			Log.e(TAG, "create instance error, context or config is null");
			return;
		} else {
			synchronized (NEOauth.class) {
				if (mNeOAuth == null) {
					mNeOAuth = new NEOauth(appContext, configObj);
				}
			}
		}
	}

	/**
	 * Null until createInstance has been called with a non-null context and config.
	 */
	public static NEOauth getInstance() {
		return mNeOAuth;
	}

	private Context mContext;

	private AuthInfo mAuthInfo;
	private SsoHandler mSinaSSOHandler;
	/**
	 * Static and replaced by each construction; the constructor runs at most once because of the
	 * guard in createInstance.
	 */
	private static WbAuthListener mSinaListener;

	private Tencent mTencent;
	private static QQAuthListener mQQListener;

	private IWXAPI mWXApi;

	private NEOauth(Context appContext, Object configObj) {
		// Only the application context is kept, so the object does not hold on to a passed
		// Activity.
		mContext = appContext.getApplicationContext();

		// Must run before the checks below, because they read the OauthConfig fields that the
		// parser fills.
		configParser(configObj);

		if (OauthConfig.isQqConfigured()) {
			try {
				mTencent = Tencent.createInstance(OauthConfig.QQ_APP_ID, appContext);
			} catch (Exception e) {
				NeLogWrapper.error(TAG, "init Tencent QQ error..." + e.toString());
			}
		}

		if (OauthConfig.isSinaConfigured()) {
			// Null falls back to the defaults. Values set by setSINAConfiguration already carry
			// these defaults through optString.
			String scopeStr = (OauthConfig.SINA_SCOPE != null) ? OauthConfig.SINA_SCOPE : OauthConfig.defaultSinaScope;
			String redirect_url = (OauthConfig.SINA_REDIRECT_URL != null) ? OauthConfig.SINA_REDIRECT_URL : OauthConfig.defaultSinaRedirectUrl;
			WbSdk.install(mContext, new AuthInfo(appContext, OauthConfig.SINA_APP_ID, redirect_url, scopeStr));
		}

		if (OauthConfig.isWechatConfigured()) {
			mWXApi = WXAPIFactory.createWXAPI(mContext, OauthConfig.WECHAT_APP_ID);
			mWXApi.registerApp(OauthConfig.WECHAT_APP_ID);
		}

		// Both listeners are created whatever vendors are configured, so getQQListener is non-null
		// once an instance exists.
		mQQListener = new QQAuthListener();
		mSinaListener = new SinaAuthListener();

		return;
	}

	/**
	 * Accepts a JSONArray of vendor objects or a single JSONObject; any other type changes
	 * nothing. Each "target" picks a setter: 0 Alipay, 1 QQ, 3 Weibo, 13 WeChat, and other values
	 * are skipped. A JSONException, from a missing or non-integer target or a non-object element,
	 * ends parsing. Entries already applied stay, and the rest are dropped. Example:
	 * [{target:1,...},{},{target:13,...}] sets QQ, then stops at the second entry, so WeChat stays
	 * unset.
	 */
	private void configParser(Object configObj) {
		int vendorTarget;

		if (configObj instanceof JSONArray) {
			JSONArray configs = (JSONArray) configObj;
			if (configs.length() > 0) {
				for (int i = 0; i < configs.length(); i++) {
					try {
						JSONObject oneConfig = configs.getJSONObject(i);

						vendorTarget = oneConfig.getInt("target");
						switch (vendorTarget) {
							case 0:
								setAlipayConfiguration(oneConfig);
								break;
							case 1:
								setQQConfiguration(oneConfig);
								break;
							case 3:
								setSINAConfiguration(oneConfig);
								break;
							case 13:
								setWechatConfiguration(oneConfig);
								break;
						}
					} catch (JSONException e) {
						NeLogWrapper.error(TAG, NeLogWrapper.toStackString(e));
						return;
					}
				}
			}
		}

		if (configObj instanceof JSONObject) {
			try {
				vendorTarget = ((JSONObject) configObj).getInt("target");
				switch (vendorTarget) {
					case 0:
						setAlipayConfiguration((JSONObject) configObj);
						break;
					case 1:
						setQQConfiguration((JSONObject) configObj);
						break;
					case 3:
						setSINAConfiguration((JSONObject) configObj);
						break;
					case 13:
						setWechatConfiguration((JSONObject) configObj);
						break;
				}

			} catch (JSONException e) {
				NeLogWrapper.error(TAG, NeLogWrapper.toStackString(e));
				return;
			}
		}
		return;
	}

	public Context getApplicationContext() {
		return mContext;
	}

	/**
	 * optString without a fallback yields "" for a missing app_id or app_secret, which makes
	 * isQqConfigured false. The scope falls back to defaultQqScope.
	 */
	private void setQQConfiguration(JSONObject oneConfig) throws JSONException {
		OauthConfig.QQ_APP_ID = oneConfig.optString("app_id");
		OauthConfig.QQ_APP_SECRET = oneConfig.optString("app_secret");
		OauthConfig.QQ_SCOPE = oneConfig.optString("scope", OauthConfig.defaultQqScope);

		return;
	}

	private void setSINAConfiguration(JSONObject oneConfig) throws JSONException {
		OauthConfig.SINA_APP_ID = oneConfig.optString("app_id");
		OauthConfig.SINA_APP_SECRET = oneConfig.optString("app_secret");
		OauthConfig.SINA_SCOPE = oneConfig.optString("scope", OauthConfig.defaultSinaScope);
		OauthConfig.SINA_REDIRECT_URL = oneConfig.optString("redirect_url", OauthConfig.defaultSinaRedirectUrl);

		return;
	}

	/**
	 * A missing id or secret becomes "", so isWechatConfigured is false and no IWXAPI is created.
	 */
	private void setWechatConfiguration(JSONObject oneConfig) throws JSONException {
		OauthConfig.WECHAT_APP_ID = oneConfig.optString("app_id");
		OauthConfig.WECHAT_APP_SECRET = oneConfig.optString("app_secret");
		OauthConfig.WECHAT_SCOPE = oneConfig.optString("scope", OauthConfig.defaultWechatScope);

		return;
	}

	/**
	 * ALIPAY_RSA_PRIV is not assigned from the config here, so its log line only shows whether
	 * something was already stored in it.
	 */
	private void setAlipayConfiguration(JSONObject oneConfig) throws JSONException {
		OauthConfig.ALIPAY_APP_ID = oneConfig.optString("app_id");
		OauthConfig.ALIPAY_APP_SECRET = oneConfig.optString("app_secret");
		OauthConfig.ALIPAY_PID = oneConfig.optString("pid");
		OauthConfig.ALIPAY_TARGET_ID = oneConfig.optString("target_id");
		OauthConfig.ALIPAY_SCOPE = oneConfig.optString("scope", OauthConfig.defaultAlipayScope);

		NeLogWrapper.debug(TAG, "appid: " + OauthConfig.ALIPAY_APP_ID);
		NeLogWrapper.debug(TAG, "pid: " + OauthConfig.ALIPAY_PID);
		NeLogWrapper.debug(TAG, "target_id: " + OauthConfig.ALIPAY_TARGET_ID);
		// the private key itself is never written to the log
		NeLogWrapper.debug(TAG, "rsa: " + (OauthConfig.ALIPAY_RSA_PRIV != null ? "***" : null));
		return;
	}

	@Override
	public void requestOauthLogin(int loginType, Activity activity) {
		// The code argument is empty, and only the Alipay and WeChat branches read it.
		requestOauthLogin(loginType, activity, "");
	}

	@Override
	public void requestOauthLogin(int loginType, Activity activity, String oauthCode) {
		// loginType uses the same vendor codes as the config "target" values; any other code does
		// nothing.
		switch (loginType) {
			case 0: {
				NeLogWrapper.debug(TAG, "alipay code: " + oauthCode);
				// For Alipay, the given code goes straight to the token exchange, with no SDK
				// login step.
				NELoginAPIFactory.getInstance().requestExAlipayForMobToken(0, oauthCode);
			}
			break;
			case 1:
				// The QQ login starts only when mTencent exists and its session is not valid; in
				// every other case it only logs.
				if (mTencent != null && !mTencent.isSessionValid()) {
					String scope = OauthConfig.QQ_SCOPE != null ? OauthConfig.QQ_SCOPE : OauthConfig.defaultQqScope;
					Trace.p(this.getClass(), "qq scrop:%s", scope);
					mTencent.login(activity, scope, mQQListener);
				} else NeLogWrapper.error(TAG, "tencent instance is null or session invalid...");
				break;
			case 3:
				// A new handler is bound to this activity on every request. It is kept in the
				// field so that the hosting activity's onActivityResult can forward the Weibo
				// result through getSinaSSOHandler.
				mSinaSSOHandler = new SsoHandler(activity);
				mSinaSSOHandler.authorize(mSinaListener);
				break;
			case 13:
				// oauthCode here is the WeChat authorization code that gets traded for an access
				// token.
				fetchWechatAccessToken(oauthCode);
				break;
		}
	}

	/**
	 * Posts the code, app id and secret as a PWXToken to the WeChat token endpoint.
	 * WXAuthResponseReader turns the reply into a WechatAccessToken. On success the token is saved
	 * and exchanged with code 13 and its openId. On error, the message goes to showToast.
	 */
	private void fetchWechatAccessToken(String oauthCode) {
		Trace.p("Wechat", "Start:%s", oauthCode);
		URSHttp.async(new AsyncHttpComms.AsyncCommsCallback() {
			@Override
			public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
				Trace.p("Wechat", "Success:%s", result);
				// The cast depends on the response reader set below producing a WechatAccessToken.
				WechatAccessToken wechatAuthToken = (WechatAccessToken) result;
				WechatAccessTokenKeeper.writeAccessToken(mContext, wechatAuthToken);
				NELoginAPIFactory.getInstance().requestExchangeMobToken(13, wechatAuthToken.accessToken, wechatAuthToken.openId);
			}

			@Override
			public void onError(URSException exception, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
				showToast("[" + exception.getCode() + "]" + exception.getMessage());
			}
		}).clearConditions().setResponseReader(new WXAuthorizer.WXAuthResponseReader()).wantString().request(HttpMethod.POST, "https://api.weixin.qq.com/sns/oauth2/access_token", new PWXToken(oauthCode, OauthConfig.WECHAT_APP_ID, OauthConfig.WECHAT_APP_SECRET));
	}

	/**
	 * Empty, so WeChat errors passed here are dropped.
	 */
	private void showToast(String msg) {
		// Do nothing
	}

	/**
	 * Only a token that passes isAccessTokenValid is stored and exchanged under code 1. An invalid
	 * token, an error or a cancel is only logged.
	 */
	private final class QQAuthListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			QQOauthAccessToken tokenBundle = QQOauthAccessToken.parseResponse(response);
			if (tokenBundle.isAccessTokenValid()) {
				QQAccessTokenKeeper.writeAccessToken(mContext, tokenBundle);
				NELoginAPIFactory.getInstance().requestExchangeMobToken(1, tokenBundle.accessToken, "");
				NeLogWrapper.info(TAG, "QQ onComplete000: " + tokenBundle.toString());
			}
		}

		@Override
		public void onError(UiError uiError) {
			NeLogWrapper.error("onError", "qq error: " + uiError.toString());
		}

		@Override
		public void onCancel() {
			NeLogWrapper.error("onCancel", "QQ");
		}
	}

	/**
	 * Only a valid Weibo session is stored and exchanged under code 3 with an empty second value;
	 * failure and cancel are only logged.
	 */
	private final class SinaAuthListener implements WbAuthListener {
		@Override
		public void onSuccess(Oauth2AccessToken accessToken) {

			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(mContext, accessToken);
				NELoginAPIFactory.getInstance().requestExchangeMobToken(3, accessToken.getToken(), "");
			}
		}

		@Override
		public void cancel() {
			NeLogWrapper.error("onCancel", "Sina");
		}

		@Override
		public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
			NeLogWrapper.error("onError", "weibo error: " + wbConnectErrorMessage.getErrorMessage());
		}
	}

	/**
	 * Null until the first Weibo login request; afterwards it is the handler from the most recent
	 * request.
	 */
	public SsoHandler getSinaSSOHandler() {
		return mSinaSSOHandler;
	}

	public IUiListener getQQListener() {
		return mQQListener;
	}

	public Tencent getTencentInstance() {
		return mTencent;
	}

	public IWXAPI getWechatInstance() {
		return mWXApi;
	}
}
