/*
 * Keeps the string values of an Alipay auth query; there are no setters, so whatever fills it must
 * write the fields by their key names.
 */
package com.netease.oauth.alipay;

/**
 * The "result" of an Alipay auth answer, a query such as
 * success=true&amp;result_code=200&amp;auth_code=...; fields are named as its keys.
 */
public class AlipayAccessToken {
    private String result_code;
    private String auth_code;
    private String alipay_open_id;

    public String getResultCode() {
        return result_code;
    }

    public String getAuthCode() {
        return auth_code;
    }

    public String getAlipayOpenId() {
        return alipay_open_id;
    }
}
