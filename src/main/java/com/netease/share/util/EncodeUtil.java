/*
 * Serializes any object to a JSON string with a fresh default Gson on each call.
 */
package com.netease.share.util;

import com.google.gson.Gson;

/**
 * Encodes an object as JSON, the form its readers parse back (PushUtils.parseJsonToMap).
 */
public class EncodeUtil {
    public static String encode(Object object) {
        return new Gson().toJson(object);
    }
}
