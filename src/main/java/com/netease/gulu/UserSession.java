package com.netease.gulu;

/**
 * Process-wide holder for the account, user agent and an extra value. These are filled from
 * Flutter replies and application startup. getInstance uses double-checked locking on a volatile
 * field, so only one instance is built. The fields themselves are plain, unsynchronized, and start
 * as null.
 */
public class UserSession {
    private static volatile UserSession instance;
    private String account;
    private String userAgent;
    private String extra;

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    private UserSession() {

    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
};
