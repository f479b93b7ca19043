/*
 * Builds each pair; ParameterSerializer holds one shared static instance.
 */
package com.netease.urs.android.http.utils.parameter.strategy;

import com.netease.urs.android.http.NamedValue;

public interface NameValueCreator {
    NamedValue create(String name, String value);
}
