/*
 * Same keys and fixed value as QQ login; only the reported channel changes, to QQ_UNIONID.
 */
package com.netease.oauth.expose;

/**
 * QQ login whose token the account server exchanges with the union id.
 */
public class QQUnionIdAuthConfig extends QQAuthConfig {

    public QQUnionIdAuthConfig(String appKey, String appSecret) {
        super(appKey, appSecret);
    }

    @Override
    public AuthChannel getAuthChannel() {
        return AuthChannel.QQ_UNIONID;
    }
}
