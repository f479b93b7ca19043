package com.netease.share.base;

/**
 * 分享回调
 */
public interface ShareListener {
    /**
     * Results of one share. They are not called when the platform is unavailable.
     */
    void onSuccess();

    void onError(int code);

    void onFailure(String code);
}
