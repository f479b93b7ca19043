/*
 * Expands an array-typed field into one pair per element, each named with "[]" appended to the
 * parameter name and valued by the element's toString. Array.getLength and Array.get let it handle
 * primitive and object arrays alike.
 */
package com.netease.urs.android.http.utils.parameter.handler;

import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.utils.parameter.FieldHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

public class ArrayHandler implements FieldHandler {

    @Override
    public void serialize(Field field, String paramName, Object value, List<NamedValue> pairs) {
        // A null array still emits one pair: field ids gives "ids[]" with an empty value.
        if (value == null) {
            pairs.add(ParameterSerializer.getNameValueCreator().create(paramName+"[]", ""));
        }
        else {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                // Primitive elements come back boxed, so int 5 gives "5".
                Object obj = Array.get(value, i);
                String string = obj.toString();
                pairs.add(ParameterSerializer.getNameValueCreator().create(paramName+"[]", string));
            }
        }
    }

    @Override
    public boolean accepts(Field field, Class<?> expectType) {
        if (expectType.isArray()) return true;
        return false;
    }
}
