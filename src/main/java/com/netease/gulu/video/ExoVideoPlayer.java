package com.netease.gulu.video;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.Cache;

/**
 * The app's ExoPlayer singleton. It holds the preload cache, so that playback reads the segments
 * VideoPreloadController has cached.
 */
public class ExoVideoPlayer {
    private static ExoVideoPlayer instance;

    private final Context context;
    private Cache cache;

    private ExoVideoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ExoVideoPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new ExoVideoPlayer(context);
        }
        return instance;
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }
}
