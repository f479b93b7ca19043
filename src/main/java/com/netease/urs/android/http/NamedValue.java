/*
 * Name and value pair used for form parameters in UrlEncodedFormEntity.
 */
package com.netease.urs.android.http;

/**
 * 名值对
 */
public interface NamedValue {

    String getName();

    String getValue();
}
