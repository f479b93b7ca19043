/*
 * A plain holder of the image loader's thread count and disk cache location and size, exposed
 * through getters only.
 */
package com.netease.cm.core.module.image.internal.config;

/**
 * 加载线程池与磁盘Cache设置
 */
public class PoolConfig {

    /**
     * 加载线程数
     */
    private int threadCount;

    /**
     * 磁盘cache目录
     */
    private String diskCacheDir;

    /**
     * 磁盘cache大小
     */
    private int diskCacheSize;

    public int getThreadCount() {
        return threadCount;
    }

    public String getDiskCacheDir() {
        return diskCacheDir;
    }

    public int getDiskCacheSize() {
        return diskCacheSize;
    }
}
