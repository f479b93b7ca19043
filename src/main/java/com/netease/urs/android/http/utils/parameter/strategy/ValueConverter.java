/*
 * ParameterSerializer consults it only for fields whose Param sets emptyIfNull.
 */
package com.netease.urs.android.http.utils.parameter.strategy;

/**
 * 转换对象为字符串参数值
 */
public interface ValueConverter {
    String convert(Object object);
}
