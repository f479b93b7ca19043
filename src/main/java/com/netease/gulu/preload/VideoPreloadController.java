/*
 * Keeps one LRU disk cache and a background thread on which HLS streams are pre-downloaded into
 * that cache. initCache must run first: it starts the thread, creates the cache folder and takes
 * the static SimpleCache, making a new one only when the folder differs from the last one opened.
 * preloadUrls then posts one task per m3u8 URL. Each task runs an HlsSegmentDownloader
 * synchronously on that thread, so the URLs are fetched one after another. Failures are printed
 * per task and do not stop later tasks.
 */
package com.netease.gulu.preload;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.netease.cm.core.CoreManager;
import com.netease.cm.core.log.LogUtil;
import com.netease.cm.core.utils.CheckUtils;

import okhttp3.OkHttpClient;

public class VideoPreloadController {

    /**
     * Stays null until initCache finds or creates the folder; preloadUrls does nothing while it is
     * null.
     */
    private Cache cache;
    /**
     * ExoPlayer 2.19 lets only one SimpleCache use a folder, so the controller of a later engine
     * (MainActivity created again) shares the one made for the folder; its maxSize is the first.
     */
    private static File sharedFolder;
    private static Cache sharedCache;

    /**
     * Started in initCache; a HandlerThread can be started only once, so initCache must run at
     * most once per controller.
     */
    private HandlerThread handlerThread = new HandlerThread("preload_thread");
    private Handler handler;

    /**
     * Static, so one listener serves every controller; it has to be set before initCache to hear
     * about the cache.
     */
    private static CacheCreatedListener cacheListener;

    public static void setCacheCreatedListener(CacheCreatedListener cacheCreatedListener) {
        cacheListener = cacheCreatedListener;
    }

    private static String userAgent;
    public static void setUserAgent(String _userAgent) {
        userAgent = _userAgent;
    }

    /**
     * maxSize is the byte limit given to the LRU evictor. Returns the folder's absolute path, or
     * null when the folder could not be created; mkdir creates only the last path component.
     */
    public String initCache(int maxSize) {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        File file = CacheDirUtil.getCacheDir(CoreManager.getContext());
        if (!file.exists()) {
            boolean success = file.mkdir();
            if (!success) {
                file = null;
            }
        }
        if (file != null) {
            // File.equals compares path names, so a new SimpleCache is opened only when this
            // folder differs from the one opened last.
            if (!file.equals(sharedFolder)) {
                sharedCache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(maxSize));
                sharedFolder = file;
            }
            cache = sharedCache;
            // Called on each successful init, including when an existing cache is reused.
            if (cacheListener != null) {
                cacheListener.onCacheCreated(cache);
            }
        }
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * A case-insensitive suffix test on the whole string: "a/B.M3U8" passes, but "a/b.m3u8?t=1"
     * does not and is skipped.
     */
    private boolean isM3u8Url(String url) {
        if (CheckUtils.isStringNotEmpty(url)) {
            return url.toLowerCase().endsWith("m3u8");
        }
        return false;
    }

    /**
     * Only a segmentCount of 0 returns early; a negative count goes through, and the downloader
     * then takes every segment.
     */
    public void preloadUrls(List<String> urls, final int segmentCount) {
        if (urls == null || urls.size() == 0 || segmentCount == 0 || cache == null) {
            return;
        }
        // One cache data source factory and one HTTP client are shared by every URL in this call.
        final CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory().setCache(cache)
                .setUpstreamDataSourceFactory(new OkHttpDataSourceFactory(createHttpClient(), userAgent, null));
        // Non-m3u8 URLs are skipped silently; posted tasks run in posting order on the single
        // preload thread.
        for (final String url : urls) {
            if (isM3u8Url(url)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cacheM3u8(url, segmentCount, cacheDataSourceFactory);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void cacheM3u8(final String url, int segmentCount,
                           CacheDataSource.Factory cacheDataSourceFactory) throws IOException, InterruptedException {
        if (cacheDataSourceFactory == null) return;

        try {
            LogUtil.verbose("VideoPreloadController",
                    "cacheM3u8Source url :" + url + "; segmentCount:" + segmentCount);

            HlsSegmentDownloader downloader = new HlsSegmentDownloader(Uri.parse(url), cacheDataSourceFactory, segmentCount);
            // No progress listener is passed; this blocks the preload thread until every queued
            // segment is fetched or one fails.
            downloader.download(null);
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * A new client with 15 s connect, read and write timeouts is built for each preloadUrls call.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .connectTimeout(15000, TimeUnit.MILLISECONDS);
        return builder.build();
    }


    public interface CacheCreatedListener {
        void onCacheCreated(Cache cache);
    }
}
