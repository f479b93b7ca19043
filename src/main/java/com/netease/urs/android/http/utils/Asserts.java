/*
 * Argument guard that throws IllegalArgumentException naming the null parameter, for example "url
 * may not be null".
 */
package com.netease.urs.android.http.utils;

public final class Asserts {

    private Asserts() {
    }

    public static void notNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
    }
}
