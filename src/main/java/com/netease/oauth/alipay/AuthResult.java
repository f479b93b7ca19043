/*
 * Parses the same semicolon-separated Alipay result string as AlipayAuthResponse. It keeps the
 * status as raw text and flattens the parsed token's result code, auth code and Alipay open id
 * into public string fields. toString prints them all.
 */
package com.netease.oauth.alipay;

import android.text.TextUtils;

import com.netease.loginapi.util.Commons;

public class AuthResult {
    public String resultStatus;

    public String resultCode;

    public String authCode;
    public String openId;

    public String message;

    /**
     * On null input every field stays null.
     */
    public AuthResult(String result) {
        if (result != null) {
            String[] resultParams = result.split(";");
            for (String resultParam : resultParams) {
                String key = resultParam;
                String value = "";
                int index = resultParam.indexOf("=");
                if (index > 0) {
                    key = resultParam.substring(0, index);
                    // The substring includes the "=", which getValue skips by cutting between the
                    // braces; "memo={ok}" yields "ok".
                    value = getValue(resultParam.substring(index, resultParam.length()));
                }
                if ("resultStatus".equals(key)) {
                    this.resultStatus = value;
                } else if ("memo".equals(key)) {
                    this.message = value;
                } else if ("result".equals(key)) {
                    if (value != null) {
                        // Quotes are removed so the URL query parser sees plain key=value pairs.
                        AlipayAccessToken authResult = Commons.fromUrlQuery(value.replace("\"", ""),
                                AlipayAccessToken.class);
                        // Concatenating with "" turns the token's result code into text.
                        this.resultCode = authResult.getResultCode() + "";
                        this.authCode = authResult.getAuthCode();
                        this.openId = authResult.getAlipayOpenId();
                    }
                }
            }
        }
    }


    private String getValue(String value) {
        String keyDivider = "{";
        String endDivider = "}";
        if (!TextUtils.isEmpty(value)) {
            // Start is one past the first "{" and end is the last "}", so only the braced content
            // is returned.
            int start = value.indexOf(keyDivider) + 1;
            int end = value.lastIndexOf(endDivider);
            return value.substring(start, end);
        }
        return value;
    }

    @Override
    public String toString() {
        return "result_status: " + resultStatus + ", result_code: " + resultCode + ", auth_code: " + authCode
                + ", openid: " + openId + ", memo: " + message;
    }
}
