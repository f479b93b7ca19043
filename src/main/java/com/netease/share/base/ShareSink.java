package com.netease.share.base;

/**
 * 分享的回调接收器
 */
public interface ShareSink {
}
