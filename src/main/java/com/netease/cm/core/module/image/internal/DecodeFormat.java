/*
 * Two format choices: 32-bit ARGB_8888 or 16-bit RGB_565.
 */
package com.netease.cm.core.module.image.internal;

/**
 * Bitmap format a request prefers to decode into.
 */
public enum DecodeFormat {
    PREFER_ARGB_8888, PREFER_RGB_565
}
