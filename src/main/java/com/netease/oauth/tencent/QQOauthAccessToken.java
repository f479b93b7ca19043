/*
 * Holds the fields of a QQ OAuth login response as public values. parseResponse builds it from a
 * JSONObject, and QQAccessTokenKeeper saves and loads it.
 */
package com.netease.oauth.tencent;

import android.text.TextUtils;

import org.json.JSONObject;

public class QQOauthAccessToken {
    public String ret;
    public String openId;
    public String accessToken;
    public String payToken;
    /**
     * After parseResponse this is a deadline in epoch milliseconds, not the server's lifetime in
     * seconds.
     */
    public long expiresIn = 0L;
    public String pf;
    public String pfKey;
    public String msg;
    public String loginCost;
    public String queryAuthorityCost;
    public String authorityCost;

    /**
     * response must be a JSONObject, or the cast throws ClassCastException. Null gives null. Missing
     * string keys become "".
     */
    public static QQOauthAccessToken parseResponse(Object response) {
        if (response != null) {
            QQOauthAccessToken token = new QQOauthAccessToken();
            JSONObject json_object = (JSONObject) response;
            token.ret = json_object.optString("ret");
            token.openId = json_object.optString("openid");
            token.accessToken = json_object.optString("access_token");
            token.payToken = json_object.optString("pay_token");
            // Turns the lifetime in seconds into a deadline. With expires_in 3600 read at current
            // time T ms, expiresIn becomes T + 3,600,000. A missing expires_in reads as 0, so the
            // deadline is the moment of parsing.
            token.expiresIn = System.currentTimeMillis() + json_object.optLong("expires_in") * 1000;
            token.pf = json_object.optString("pf");
            token.pfKey = json_object.optString("pfkey");
            token.msg = json_object.optString("msg");
            token.loginCost = json_object.optString("login_cost");
            token.queryAuthorityCost = json_object.optString("query_authority_cost");
            token.authorityCost = json_object.optString("authority_cost");

            return token;
        }
        return null;
    }

    /**
     * Checks only that an access token is present; the expiresIn deadline is never compared with
     * the clock.
     */
    public boolean isAccessTokenValid() {
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * loginCost is left out of this text.
     */
    public String toString() {
        return ("ret: " + ret + ", openid: " + openId + ", access_token: " + accessToken + ", pay_token: " + payToken
                + ", expires_in: " + expiresIn + ", pf: " + pf + ", pfkey: " + pfKey + ", msg: " + msg
                + ", query_authority_cost: " + queryAuthorityCost + ", authority_cost: " + authorityCost);
    }
}
