/*
 * Holds the outcome of an Alipay authorization: a numeric status, a memo message, and the
 * AlipayAccessToken parsed from the result field. It can be built from the semicolon-separated
 * result string or from a map of the same keys. isStatusSuccess compares the status with 9000.
 */
package com.netease.oauth.alipay;

import android.text.TextUtils;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.Commons;

import java.util.Map;

/**
 * 支付宝授权回执对象
 */
public class AlipayAuthResponse implements Reserved {
    /**
     * 授权成功
     */
    public static final int STATUS_OK = 9000;

    /**
     * 授权结果
     */
    private AlipayAccessToken authResult;

    /**
     * 回执状态码
     */
    private int responseStatusCode;

    /**
     * 回执消息
     */
    private String message;


    /**
     * On null input every field keeps its Java default: status 0, message and token null.
     */
    public AlipayAuthResponse(String result) {
        if (result != null) {
            String[] resultParams = result.split(";");
            for (String resultParam : resultParams) {
                String key = resultParam;
                String value = "";
                // A segment with no "=", or one that starts with "=", keeps the whole segment as
                // key and an empty value.
                int index = resultParam.indexOf("=");
                if (index > 0) {
                    key = resultParam.substring(0, index);
                    // The substring starts at the "=" itself. Example: "resultStatus={9000}" gives
                    // index 12 and "={9000}", which getValue cuts to "9000".
                    value = getValue(resultParam.substring(index, resultParam.length()));
                }
                if ("resultStatus".equals(key)) {
                    // -1 is passed as the fallback when the value cannot be read as an integer.
                    this.responseStatusCode = Commons.asInt(value, -1);
                } else if ("memo".equals(key)) {
                    this.message = value;
                } else if ("result".equals(key)) {
                    if (value != null) {
                        // Quotes are stripped before the value is read as a URL query into an
                        // AlipayAccessToken.
                        this.authResult = Commons.fromUrlQuery(value.replace("\"", ""), AlipayAccessToken.class);
                    }
                }
            }
        }
    }

    public AlipayAuthResponse(Map<String, String> resultMap) {
        if (resultMap != null) {
            this.responseStatusCode = Commons.asInt(resultMap.get("resultStatus"), -1);
            this.message = resultMap.get("memo");
            String resultValue = resultMap.get("result");
            // An empty or missing result leaves the token null; a status that cannot be read falls
            // back to -1.
            if (!TextUtils.isEmpty(resultValue)) {
                this.authResult = Commons.fromUrlQuery(resultValue.replace("\"", ""), AlipayAccessToken.class);
            }
        }
    }


    /**
     * 获取状态码
     */
    public int getStatusCode() {
        return responseStatusCode;
    }

    /**
     * 授权是否成功
     */
    public boolean isStatusSuccess() {
        return getStatusCode() == STATUS_OK;
    }

    /**
     * 获取消息
     */
    public String getMessage() {
        return message;
    }

    private String getValue(String value) {
        String keyDivider = "{";
        String endDivider = "}";
        if (!TextUtils.isEmpty(value)) {
            // Takes the text between the first "{" and the last "}". Example: "={9000}" gives
            // start 2 and end 6, which yields "9000".
            int start = value.indexOf(keyDivider) + 1;
            int end = value.lastIndexOf(endDivider);
            return value.substring(start, end);
        }
        return value;
    }

    /**
     * 获取授权结果
     */
    public AlipayAccessToken getAuthResult() {
        return authResult;
    }
}
