/*
 * Two source choices, with no behaviour of their own.
 */
package com.netease.cm.core.module.image.internal.strategy;

/**
 * Where a request may load from: the caches only, or the disk cache and the network.
 */
public enum LoaderStrategy {
    MEMORY_DISK, DISK_NET
}
