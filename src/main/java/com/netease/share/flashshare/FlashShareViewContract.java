/*
 * Marker interface that each theme's view implements; FlashShareTheme keeps one per theme.
 */
package com.netease.share.flashshare;

/**
 * 不同UI分享的契约
 */
public interface FlashShareViewContract {
    public interface View<T extends Object> {
    }
}
