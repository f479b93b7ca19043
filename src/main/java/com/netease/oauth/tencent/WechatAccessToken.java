/*
 * Parses WeChat's token JSON into public fields; malformed JSON throws JSONException, while
 * missing keys leave "" or 0, because optString and optInt default to those.
 */
package com.netease.oauth.tencent;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's answer to the code-for-token request.
 */
public class WechatAccessToken {
    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String openId;
    public String scope;
    public String unionId;

    public static WechatAccessToken parseResponse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        WechatAccessToken token = new WechatAccessToken();
        token.accessToken = object.optString("access_token");
        token.expiresIn = object.optInt("expires_in");
        token.refreshToken = object.optString("refresh_token");
        token.openId = object.optString("openid");
        token.scope = object.optString("scope");
        token.unionId = object.optString("unionid");
        return token;
    }

    public boolean isAccessTokenValid() {
        // Only the presence of an access token counts and expiresIn is not checked, so
        // {"access_token":"x","expires_in":0} is valid.
        return !TextUtils.isEmpty(accessToken);
    }
}
