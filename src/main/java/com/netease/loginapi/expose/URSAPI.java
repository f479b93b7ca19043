/*
 * Names the SDK's calls, each with a fixed int code that a request carries as its from value.
 */
package com.netease.loginapi.expose;

/**
 * The SDK's calls; the code travels with a request so its outcome can be told apart.
 */
public enum URSAPI {
    UNKNOWN(0),
    SDK_INIT(1),
    AQUIRE_SMS_CODE(2),
    VERTIFY_SMS_CODE(3),
    CHECK_TOKEN(4),
    AUTH_QQ(5),
    AUTH_QQ_UNIONID(6),
    AUTH_WX(7),
    AUTH_SINA_WEIBO(8),
    AUTH_ALIPAY(9);

    public final int code;

    URSAPI(int code) {
        this.code = code;
    }

    /**
     * An unknown code gives UNKNOWN.
     */
    public static URSAPI from(int code) {
        // Walks values() in order. For example, from(7) gives AUTH_WX, while 0 or an unlisted code
        // such as 42 gives UNKNOWN.
        for (URSAPI api : values()) {
            if (api.code == code) {
                return api;
            }
        }
        return UNKNOWN;
    }
}
