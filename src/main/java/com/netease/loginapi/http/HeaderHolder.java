/*
 * Lets a parameter object add its own name-value headers to its request.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * Request parameters that also carry headers.
 */
public interface HeaderHolder {

    List<NameValuePair> getHeaders();
}
