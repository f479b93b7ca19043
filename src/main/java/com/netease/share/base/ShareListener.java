package com.netease.share.base;

/**
 * 分享回调
 */
public interface ShareListener {
    /**
     * Results of one share. They are not called when the platform is unavailable. Success gets the
     * key of the share type.
     */
    void onSuccess(int shareType);

    void onCancel();

    void onError(String message);
}
