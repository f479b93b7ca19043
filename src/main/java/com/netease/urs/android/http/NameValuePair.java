/*
 * Name and value pair; HTTP headers use this type throughout the package.
 */
package com.netease.urs.android.http;

public interface NameValuePair {

    String getName();

    String getValue();

}
