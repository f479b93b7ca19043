/*
 * Holds the shared UTF-8 Charset as a constant in a class that cannot be instantiated.
 */
package com.netease.urs.android.http.content;

import java.nio.charset.Charset;

public final class Charsets {

    public static final Charset DEFAULT = Charset.forName("UTF-8");

    private Charsets() {
    }
}
