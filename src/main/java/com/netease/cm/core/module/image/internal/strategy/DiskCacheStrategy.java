/*
 * The enum has no behaviour of its own; each constant is one cache policy.
 */
package com.netease.cm.core.module.image.internal.strategy;

/**
 * What a request keeps in the disk cache: everything, the source, the result, or nothing.
 */
public enum DiskCacheStrategy {
    ALL, SOURCE, RESULT, NONE
}
