/*
 * Holds the app key, secret and scope that every sign-in provider config shares, and leaves each
 * subclass to name its provider through getAuthChannel. The nested AuthChannel enum pairs each
 * provider with an integer code and maps a code back to its constant.
 */
package com.netease.oauth.expose;

import java.lang.reflect.Field;

public abstract class AuthConfig {

    private String appKey;
    private String appSecrect;
    private String scope;

    /**
     *
     * @param appKey the app key
     */
    public AuthConfig(String appKey, String appSecrect, String scope) {
        this.appKey = appKey;
        this.appSecrect = appSecrect;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecrect() {
        return appSecrect;
    }

    public void setAppSecrect(String appSecrect) {
        this.appSecrect = appSecrect;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Each subclass returns one fixed constant here; SinaWeiboAuthConfig returns SINAWEIBO.
     */
    public abstract AuthChannel getAuthChannel();

    public static enum AuthChannel {
        UNKNOWN(-1),
        WEIXIN(13),
        QQ(1),
        QQ_UNIONID(29),
        SINAWEIBO(3),
        ALIPAY(0),
        ALIPAY_V2(103);

        public int code;

        AuthChannel(int code) {
            this.code = code;
        }

        /**
         * Reads the enum's declared fields by reflection and keeps only those whose type is
         * AuthChannel, which are the constants; the int code field and the array of values fail
         * that test. It returns the first constant whose code matches, so from(3) gives SINAWEIBO.
         * An unmatched code such as 42 falls through to UNKNOWN, and so does any reflection
         * failure, because the catch swallows it.
         */
        public static AuthChannel from(int code) {
            try {
                final Class<AuthChannel> clazz = AuthChannel.class;
                Field[] fields = clazz.getDeclaredFields();
                for(Field field : fields) {
                    if (clazz.isAssignableFrom(field.getType())) {
                        AuthChannel channel = (AuthChannel) field.get(null);
                        if (channel.code == code) return channel;
                    }
                }
            }
            catch (Exception e) {
                //pass
            }
            return UNKNOWN;
        }
    }
}
