/*
 * Hook that FlashShare.share asks, with the chosen type and content, before sharing.
 */
package com.netease.share.base;

/**
 * 分享拦截器。
 * 用于在点击分享时，是否拦截。如果需要接入登录等逻辑，
 * 可以在该方法中进行判断。
 */
public interface ShareInterceptor {
    boolean shouldIntercept(ShareType type, ShareArgs args);
}
