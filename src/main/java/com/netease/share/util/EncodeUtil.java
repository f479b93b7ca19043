package com.netease.share.util;

import com.google.gson.Gson;

/**
 * Encodes an object as JSON, the form its readers parse back (PushUtils.parseJsonToMap), and
 * decodes JSON into an object.
 */
public class EncodeUtil {
    public static String encode(Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T decode(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
