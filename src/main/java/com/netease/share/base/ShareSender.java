/*
 * Turns ShareArgs into a platform payload of type T, which send then delivers.
 */
package com.netease.share.base;

/**
 * 分享的发送者。生成分享内容并进行分享。
 */
public interface ShareSender<T> {
    T createPayload(ShareArgs args);
    void send(T payload, ShareListener listener);
}
