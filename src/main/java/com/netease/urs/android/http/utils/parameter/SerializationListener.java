/*
 * Lets a serialized object act before its fields are read and replace the resulting list.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NamedValue;

import java.util.List;

public interface SerializationListener {

    /**
     * 序列化执行前触发。
     */
    void onPreSerialize();

    /**
     * 序列化执行后触发。
     */
    List<NamedValue> onSerialized(List<NamedValue> parameters);
}
