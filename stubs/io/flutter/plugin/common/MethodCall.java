// Stand-in for the Flutter embedding (not served): a method name with its arguments.
package io.flutter.plugin.common;

import org.json.JSONObject;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument of a Map or JSONObject argument; null when absent (JSON null included). */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        Object value;
        if (arguments == null) {
            value = null;
        } else if (arguments instanceof Map) {
            value = ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            value = ((JSONObject) arguments).opt(key);
        } else {
            throw new ClassCastException("arguments are neither a Map nor a JSONObject: " + arguments);
        }
        // Flutter's MethodCall.argument hands back JSONObject.NULL unchanged; this stub gives
        // null.
        return value == JSONObject.NULL ? null : (T) value;
    }
}
