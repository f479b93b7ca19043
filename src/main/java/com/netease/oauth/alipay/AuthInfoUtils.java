/*
 * Builds the signed Alipay account-auth request string. getAuthInfo joins fixed quoted fields, the
 * OauthConfig ids and the current sign date with "&". getRequestInfo signs that exact text with
 * SignUtils, URL-encodes the signature and appends it with the sign type.
 */
package com.netease.oauth.alipay;

import android.text.TextUtils;

import com.netease.oauth.OauthConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthInfoUtils {

    /**
     * get the sign type we use. 获取签名方式
     */
    private static String getSignType() {
        return "sign_type=\"" + "RSA" + "\"";
    }

    public static String getRequestInfo(String privateKey) {
        // The auth string is built once, so the signed text and the text sent carry the same sign
        // date.
        String apiInfoAfterSetSignDate = getAuthInfo();
        String signInfo = SignUtils.sign(apiInfoAfterSetSignDate, privateKey);
        String info;
        try {
            if (TextUtils.isEmpty(signInfo)) {
                // A null or empty signature means SignUtils failed, so the whole request is null.
                return null;
            }
            info = URLEncoder.encode(signInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return apiInfoAfterSetSignDate + "&sign=\"" + info + "\"&"
                + getSignType();
    }

    private static String getAuthInfo() {
        // Field order and quoting matter, because the signature covers this exact text.
        String apiInfo = "apiname=\"com.alipay.account.auth\"&app_id=\"" + OauthConfig.ALIPAY_APP_ID + "\"";
        String app_name = apiInfo + "&app_name=\"mc\"";
        String auth_type = app_name + "&auth_type=\"AUTHACCOUNT\"";
        String biz_type = auth_type + "&biz_type=\"openservice\"";
        String pid = biz_type + "&pid=\"" + OauthConfig.ALIPAY_PID + "\"";
        String productID = pid + "&product_id=\"WAP_FAST_LOGIN\"";
        String scope = productID + "&scope=\"kuaijie\"";
        String target_id = scope + "&target_id=\"" + OauthConfig.ALIPAY_TARGET_ID + "\"";
        return target_id + "&sign_date=\"" + getSignDate() + "\"";
    }
    private static String getSignDate() {
        // The Locale.US format keeps ASCII digits; the time uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
