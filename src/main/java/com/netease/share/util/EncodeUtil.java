package com.netease.share.util;

import com.google.gson.Gson;

/**
 * Encodes objects as JSON, the form that push extras are parsed back from.
 */
public class EncodeUtil {

    private static final Gson GSON = new Gson();

    public static String encode(Object object) {
        return GSON.toJson(object);
    }
}
