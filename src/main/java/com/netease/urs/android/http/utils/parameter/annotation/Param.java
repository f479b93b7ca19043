package com.netease.urs.android.http.utils.parameter.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 配置字段序列化时的参数
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {

    /**
     * 此参数的名称。优先级高于alias。
     */
    String name() default "";
    /**
     * 此参数的别名
     */
    String alias() default "";
    /**
     * 为true时参数值由ValueConverter转换，字段值为null时为空串。
     */
    boolean emptyIfNull() default false;
}
