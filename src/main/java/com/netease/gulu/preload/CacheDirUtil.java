/*
 * Only a path is built and nothing is created. Because it sits inside the cache dir, the system
 * may delete it when storage runs low.
 */
package com.netease.gulu.preload;

import android.content.Context;

import java.io.File;

/**
 * Where the video preload cache lives.
 */
public class CacheDirUtil {

    /**
     * A folder in the app's cache dir; the parent exists, the folder itself may not yet.
     */
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "video_preload");
    }
}
