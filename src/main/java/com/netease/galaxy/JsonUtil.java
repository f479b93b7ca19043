/*
 * Compares org.json objects and reads or writes values along key paths. Reads go through
 * getNested, which descends with optJSONObject for each key and applies opt to the last one; the
 * typed getters then fall back to 0, an empty string or null when the path is missing or holds
 * another type. putValue goes through putNested, which creates missing intermediate objects, and
 * merge copies the top-level entries of one object into another.
 */
package com.netease.galaxy;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtil {

    /**
     * Two objects are equal when they have the same number of keys and each key of the first maps
     * to an equal value in the second; nested JSONObjects are compared by recursion, and any other
     * value only by equals.
     */
    static boolean isSameJson(JSONObject obj1, JSONObject obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        if (obj1.length() != obj2.length()) {
            return false;
        }
        try {
            Iterator<String> keys = obj1.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!obj2.has(key)) {
                    return false;
                }
                Object value1 = obj1.get(key);
                Object value2 = obj2.get(key);
                if (value1 == null && value2 == null) {
                    continue;
                }
                if (value1 == null || value2 == null) {
                    return false;
                }
                if (!value1.equals(value2)) {
                    if (value1 instanceof JSONObject && value2 instanceof JSONObject) {
                        if (!isSameJson((JSONObject) value1, (JSONObject) value2)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

            }
            return true;
        } catch (JSONException e) {
            Logger.error(e.getMessage());
            return false;
        }

    }

    static long getLong(JSONObject obj, String... keys) {
        Object o = getNested(obj, 0, keys);
        // getNested returns an empty string for a bad path, which is not a Number, so that case
        // also gives 0.
        return (o == null || !(o instanceof Number)) ? 0 : ((Number) o).longValue();
    }

    static String getString(JSONObject obj, String... keys) {
        Object o = getNested(obj, 0, keys);
        return (o == null) ? "" : o.toString();
    }

    static JSONObject getJSONObject(JSONObject obj, String... keys) {
        Object o = getNested(obj, 0, keys);
        return (o == null || !(o instanceof JSONObject)) ? null : (JSONObject) o;
    }

    static JSONArray getJSONArray(JSONObject obj, String... keys) {
        Object o = getNested(obj, 0, keys);
        return (o == null || !(o instanceof JSONArray)) ? null : (JSONArray) o;
    }

    static void putValue(JSONObject obj, Object value, String... keys) {
        putNested(obj, value, 0, keys);
    }

    /**
     * Shallow copy: a key present in both ends up with the source value, and nested objects are
     * replaced rather than merged.
     */
    static void merge(JSONObject target, JSONObject source) {
        if (target == null || source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.putOpt(key, source.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static Object getNested(JSONObject obj, int keyIndex, String... keys) {
        if (obj == null || keys == null || keyIndex < 0 || keyIndex >= keys.length) {
            // A null object, no keys, or an index past the end gives an empty string rather than
            // null; an empty last key does the same.
            return "";
        }
        if (keyIndex == keys.length - 1) {
            return TextUtils.isEmpty(keys[keyIndex]) ? "" : obj.opt(keys[keyIndex]);
        } else {
            // With keys a, b on {a:{b:5}} the first call descends into {b:5} and the second
            // returns 5; if a holds no object, optJSONObject gives null and the next call returns
            // an empty string.
            return getNested(obj.optJSONObject(keys[keyIndex]), keyIndex + 1, keys);
        }
    }

    private static void putNested(JSONObject obj, Object value, int keyIndex, String... keys) {
        if (obj == null || keys == null || keyIndex < 0 || keyIndex >= keys.length) {
            return;
        }
        if (keyIndex == keys.length - 1) {
            if (TextUtils.isEmpty(keys[keyIndex])) {
                return;
            }
            try {
                obj.put(keys[keyIndex], value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // If the key is absent or holds a non-object, a fresh object is put there,
                // replacing any existing value, before descending.
                JSONObject next = obj.optJSONObject(keys[keyIndex]);
                if (next == null) {
                    next = new JSONObject();
                    obj.put(keys[keyIndex], next);
                }
                putNested(next, value, keyIndex + 1, keys);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
