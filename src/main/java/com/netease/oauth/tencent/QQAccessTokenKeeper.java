/*
 * Saves, loads and erases a QQ OAuth token in the SharedPreferences file named by PREFERENCE_NAME,
 * with one entry per token field under the KEY_ constants. writeAccessToken and readAccessToken
 * must stay in step: each field is read back under the key and type it was written with, expiresIn
 * as a long and every other field as a string.
 */
package com.netease.oauth.tencent;

import android.content.Context;
import android.content.SharedPreferences;

public class QQAccessTokenKeeper {

    public static final String KEY_RET = "ret";
    public static final String KEY_OPEN_ID = "openid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_PAY_TOKEN = "pay_token";
    public static final String KEY_EXPIRES_IN = "expires_in";
    public static final String KEY_PF = "pf";
    public static final String KEY_PF_KEY = "pfkey";
    public static final String KEY_MSG = "msg";
    public static final String KEY_LOGIN_COST = "login_cost";
    public static final String KEY_QUERY_AUTHORITY_COST = "query_authority_cost";
    public static final String KEY_AUTHORITY_COST = "authority_cost";

    public static final String PREFERENCE_NAME = "com_netease_oauth_qq";

    /**
     * 保存Token对象到SharedPreferences。
     *
     * @param context
     *            应用程序上下文环境
     * @param token
     *            Token对象
     */
    public static void writeAccessToken(Context context, QQOauthAccessToken token) {
        // A null context or token makes the call a no-op, so any token saved earlier stays in
        // place.
        if (null == context || null == token) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // On a SharedPreferences editor a null string value removes the key, so a null token field
        // reads back later as the empty default.
        editor.putString(KEY_RET, token.ret);
        editor.putString(KEY_OPEN_ID, token.openId);
        editor.putString(KEY_ACCESS_TOKEN, token.accessToken);
        editor.putString(KEY_PAY_TOKEN, token.payToken);
        editor.putLong(KEY_EXPIRES_IN, token.expiresIn);
        editor.putString(KEY_PF, token.pf);
        editor.putString(KEY_PF_KEY, token.pfKey);
        editor.putString(KEY_MSG, token.msg);
        editor.putString(KEY_LOGIN_COST, token.loginCost);
        editor.putString(KEY_QUERY_AUTHORITY_COST, token.queryAuthorityCost);
        editor.putString(KEY_AUTHORITY_COST, token.authorityCost);

        // commit writes synchronously before returning; its success flag is ignored.
        editor.commit();
    }

    /**
     * 从SharedPreferences读取Token信息。
     *
     * @param context
     *            应用程序上下文环境
     *
     * @return 返回Token对象
     */
    public static QQOauthAccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }

        // Even when nothing was saved this returns a token, with every string empty and expiresIn
        // 0, so a null check cannot detect a missing token; isAccessTokenValid returns false for
        // it.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        QQOauthAccessToken token = new QQOauthAccessToken();
        token.ret = pref.getString(KEY_RET, "");
        token.openId = pref.getString(KEY_OPEN_ID, "");
        token.accessToken = pref.getString(KEY_ACCESS_TOKEN, "");
        token.payToken = pref.getString(KEY_PAY_TOKEN, "");
        // A token built by QQOauthAccessToken.parseResponse stores an absolute time in epoch
        // milliseconds here, not a lifetime in seconds.
        token.expiresIn = pref.getLong(KEY_EXPIRES_IN, 0);
        token.pf = pref.getString(KEY_PF, "");
        token.pfKey = pref.getString(KEY_PF_KEY, "");
        token.msg = pref.getString(KEY_MSG, "");
        token.loginCost = pref.getString(KEY_LOGIN_COST, "");
        token.queryAuthorityCost = pref.getString(KEY_QUERY_AUTHORITY_COST, "");
        token.authorityCost = pref.getString(KEY_AUTHORITY_COST, "");
        return token;
    }

    /**
     * 清空SharedPreferences中 Token信息。
     *
     * @param context
     *            应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_APPEND).edit();
        // Removes every key in this preferences file, not only the token keys listed above.
        editor.clear();
        editor.commit();
    }
}
