// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves (only an 11.x
// with another API is): only the members the project calls.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
