/*
 * Implemented by the serialized object; its answer covers every field.
 */
package com.netease.urs.android.http.utils.parameter.strategy;

public interface NullValuePolicy {
    /**
     * <code>value</code>为<code>null</code>时，是否在参数中加入该字段的 name，但它的 value为长度为0的串
     */
    boolean addNullValue();
}
