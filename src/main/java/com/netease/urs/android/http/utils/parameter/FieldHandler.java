package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NamedValue;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Strategy for turning one field into parameters; ParameterSerializer asks handlers in order and
 * uses the first one that accepts.
 */
public interface FieldHandler {

    /**
     * 判断该Handler是否能处理指定字段
     * @param field 字段
     * @param expectType 字段的实际类型
     * @return 能处理指定字段则返回true, otherwise false.
     */
    boolean accepts(Field field, Class<?> expectType);


    /**
     * 将字段序列化为参数并加入参数列表
     * @param field 字段
     * @param paramName 参数名
     * @param value 字段值
     * @param pairs 参数列表
     */
    void serialize(Field field, String paramName, Object value, List<NamedValue> pairs);
}
