/*
 * Holds the memory and disk cache sizes that GlideHttpModule reads; a value of zero or below keeps
 * Glide's own default for that setting.
 */
package com.netease.cm.core.module.image.internal.config;

/**
 * 磁盘、内存Cache设置
 */
public class CacheSize {

    /**
     * 内存cache大小
     */
    private int memorySize;

    /**
     * 磁盘cache大小
     */
    private int diskSize;

    public int getMemorySize() {
        return memorySize;
    }

    public int getDiskSize() {
        return diskSize;
    }
}
