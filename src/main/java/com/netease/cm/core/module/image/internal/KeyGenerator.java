/*
 * Produces a string key from a width and height pair.
 */
package com.netease.cm.core.module.image.internal;

public interface KeyGenerator {

    String generateKey(int width, int height);
}
