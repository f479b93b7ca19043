/*
 * Expands a Collection field into one pair per element, named with "[]" appended to the parameter
 * name, in the collection's iteration order.
 */
package com.netease.urs.android.http.utils.parameter.handler;

import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.utils.parameter.FieldHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

public class CollectionHandler implements FieldHandler {

    @Override
    public void serialize(Field field, String paramName, Object value, List<NamedValue> pairs) {
        if (value == null) {
            // A null collection still emits a single empty-valued pair.
            pairs.add(ParameterSerializer.getNameValueCreator().create(paramName+"[]", ""));
        }
        else {
            Collection coll = ((Collection)value);
            for (Object obj : coll) {
                // For tags holding 1 and 2 this yields "tags[]"="1" and "tags[]"="2".
                String string = obj.toString();
                pairs.add(ParameterSerializer.getNameValueCreator().create(paramName+"[]", string));
            }
        }
    }

    @Override
    public boolean accepts(Field field, Class<?> expectType) {
        if (Collection.class.isAssignableFrom(expectType)) return true;
        return false;
    }
}
