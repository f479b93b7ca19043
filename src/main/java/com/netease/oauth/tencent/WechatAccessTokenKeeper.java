/*
 * Saves, loads and erases a WeChat OAuth token in its own SharedPreferences file, with one entry
 * per field under the private KEY_ constants, following the same pattern as QQAccessTokenKeeper.
 * Writing and reading must agree on each key and type: expiresIn is stored as an int and every
 * other field as a string.
 */
package com.netease.oauth.tencent;

import android.content.Context;
import android.content.SharedPreferences;

public class WechatAccessTokenKeeper {
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_OPEN_ID = "openid";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_UNION_ID = "unionid";

    private static final String PREFERENCE_NAME = "com_netease_oauth_wechat";

    public static void writeAccessToken(Context context, WechatAccessToken token) {
        // A null context or token skips the write, so any token saved earlier stays in place.
        if (null == context || null == token) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_ACCESS_TOKEN, token.accessToken);
        editor.putInt(KEY_EXPIRES_IN, token.expiresIn);
        editor.putString(KEY_REFRESH_TOKEN, token.refreshToken);
        editor.putString(KEY_OPEN_ID, token.openId);
        editor.putString(KEY_SCOPE, token.scope);
        editor.putString(KEY_UNION_ID, token.unionId);

        // commit stores the values synchronously; its result is ignored.
        editor.commit();
    }

    public static WechatAccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }

        // Returns a token even when none was saved, with every string empty and expiresIn -1. A
        // missing token therefore shows as empty fields and a -1 expiry, never as null.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_APPEND);
        WechatAccessToken token = new WechatAccessToken();
        token.accessToken = pref.getString(KEY_ACCESS_TOKEN, "");
        token.expiresIn = pref.getInt(KEY_EXPIRES_IN, -1);
        token.refreshToken = pref.getString(KEY_REFRESH_TOKEN, "");
        token.openId = pref.getString(KEY_OPEN_ID, "");
        token.scope = pref.getString(KEY_SCOPE, "");
        token.unionId = pref.getString(KEY_UNION_ID, "");
        return token;
    }

    public static void clear(Context context) {
        if (null == context) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_APPEND).edit();
        editor.clear();
        editor.commit();
    }
}
