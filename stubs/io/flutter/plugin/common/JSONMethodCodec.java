// Stand-in for the Flutter embedding (not served): Java receives maps and lists from Dart as
// org.json JSONObject / JSONArray, and JSON values it sends reach Dart as maps and lists.
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends StandardMethodCodec here; Flutter's JSONMethodCodec implements MethodCodec alone and
 * encodes calls and envelopes as JSON text in ByteBuffers.
 */
public final class JSONMethodCodec extends StandardMethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    @Override
    protected Object toJava(Object value) {
        return value == null ? null : JSONObject.wrap(value);
    }

    @Override
    protected Object toDart(Object value) {
        try {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Map<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, toDart(object.get(key)));
                }
                return map;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(toDart(array.get(i)));
                }
                return list;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
