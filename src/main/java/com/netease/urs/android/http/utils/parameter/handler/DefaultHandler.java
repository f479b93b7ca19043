/*
 * Fallback handler that emits exactly one pair per field, using the value's toString or an empty
 * string for null.
 */
package com.netease.urs.android.http.utils.parameter.handler;

import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.utils.parameter.FieldHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Field;
import java.util.List;

public class DefaultHandler implements FieldHandler {

    @Override
    public void serialize(Field field, String paramName, Object value, List<NamedValue> pairs) {
        NamedValue pair = ParameterSerializer.getNameValueCreator().create(paramName, value == null ? "" : value.toString());
        pairs.add(pair);
    }

    /**
     * Always true, so it must only be consulted after the more specific handlers.
     */
    @Override
    public boolean accepts(Field field, Class<?> expectType) {
        return true;
    }
}
