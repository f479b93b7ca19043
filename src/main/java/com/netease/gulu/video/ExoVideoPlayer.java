/*
 * A lazily created, process-wide holder whose only state is the cache given to it through
 * setCache. getInstance is synchronized, so concurrent first calls build just one instance.
 */
package com.netease.gulu.video;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.Cache;

/**
 * The app's ExoPlayer singleton. It is handed the preload cache that VideoPreloadController fills;
 * the tree holds no playback code that reads it.
 */
public class ExoVideoPlayer {
    private static ExoVideoPlayer instance;

    private Cache cache;

    public static synchronized ExoVideoPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new ExoVideoPlayer();
        }
        return instance;
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }
}
