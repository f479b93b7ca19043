/*
 * Stores vendor credentials, scopes and the debug flag as mutable static fields shared across the
 * process; NEOauth fills them from JSON. A vendor counts as configured only when all of its key
 * fields are non-empty. For QQ, Weibo and WeChat these are the id and secret; for Alipay they are
 * the app id, pid and target id. needInit is true when at least one vendor is configured. The
 * default scopes and Weibo redirect are used when the config gives none.
 */
package com.netease.oauth;

import android.text.TextUtils;

public class OauthConfig {
	
	public static String QQ_APP_ID, QQ_APP_SECRET, QQ_REDIRECT_URL, QQ_SCOPE;
	
	public static String SINA_APP_ID, SINA_APP_SECRET, SINA_REDIRECT_URL, SINA_SCOPE;
	
	public static String WECHAT_APP_ID, WECHAT_APP_SECRET, WECHAT_SCOPE;
	
	public static String ALIPAY_APP_ID, ALIPAY_APP_SECRET, ALIPAY_PID, ALIPAY_RSA_PRIV, ALIPAY_SCOPE, ALIPAY_TARGET_ID;

	/**
	 * Set only by openDebug; nothing here resets it to false.
	 */
	protected static boolean debugEnabled = false;

	protected static final String defaultQqScope = "get_simple_userinfo";
	protected static final String defaultSinaScope =
		"email,direct_messages_read,direct_messages_write," +
			"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
			"follow_app_official_microblog," + "invitation_write";
	protected static final String defaultSinaRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    protected static final String defaultWechatScope = "snsapi_userinfo";
    protected static final String defaultAlipayScope = "kuaijie";

	
	public static boolean needInit() {
		return isQqConfigured() || isSinaConfigured() || isWechatConfigured() || isAlipayConfigured();
	}
	
	protected static boolean isQqConfigured() {
		return !TextUtils.isEmpty(QQ_APP_ID) && !TextUtils.isEmpty(QQ_APP_SECRET);
	}
	
	protected static boolean isSinaConfigured() {
		return !TextUtils.isEmpty(SINA_APP_ID) && !TextUtils.isEmpty(SINA_APP_SECRET);
	}
	
	protected static boolean isWechatConfigured() {
		return !TextUtils.isEmpty(WECHAT_APP_ID) && !TextUtils.isEmpty(WECHAT_APP_SECRET);
	}

	protected static boolean isAlipayConfigured() {
		// The Alipay secret is not part of this check, unlike the other vendors.
		return !TextUtils.isEmpty(ALIPAY_APP_ID) && !TextUtils.isEmpty(ALIPAY_PID)
			&& !TextUtils.isEmpty(ALIPAY_TARGET_ID);
	}

	public static void openDebug() {
		debugEnabled = true;
	}

	private static final String wechatTokenUrlPrefix = "https://api.weixin.qq.com/sns/oauth2/access_token?";

	/**
	 * Joins the stored id and secret with the given code in fixed order. For example, code "abc"
	 * gives the prefix followed by
	 * appid=<id>&secret=<secret>&code=abc&grant_type=authorization_code.
	 */
	protected static String buildWechatTokenUrl(String code) {
        return wechatTokenUrlPrefix
            + "appid=" + WECHAT_APP_ID
            + "&secret=" + WECHAT_APP_SECRET
            + "&code=" + code
            + "&grant_type=authorization_code";
	}
}
