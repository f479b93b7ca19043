package com.netease.urs.android.http.utils.parameter;

import java.lang.reflect.Field;

/**
 * Implemented by a serialized object that writes some of its fields itself.
 */
public interface FieldWorker {

    /**
     * @return the parameter value for the field, or null to let the serializer handle it
     */
    String work(Field field, String name, Object value);
}
