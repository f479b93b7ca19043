/*
 * Holds a scheme and authority pair that is set only in the constructor and read back through
 * getters.
 */
package com.netease.cm.core.event;

/**
 *
 * 路由类
 */
public class Route {

    private String mScheme;
    private String mAuthority;

    public Route(String scheme,String authority) {
        this.mScheme = scheme;
        this.mAuthority = authority;
    }

    public String getScheme() {
        return mScheme;
    }

    public String getAuthority() {
        return mAuthority;
    }
}
