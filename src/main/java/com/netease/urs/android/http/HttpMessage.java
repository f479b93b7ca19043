/*
 * Shared header access for requests and responses, with lookups of the first header or every
 * header by name.
 */
package com.netease.urs.android.http;

import java.util.List;

/**
 * http消息,请求和相应的基类
 */
public interface HttpMessage {

    void addHeader(String name, String value);

    List<NameValuePair> getAllHeaders();

    NameValuePair getFirstHeader(String name);

    List<NameValuePair> getHeaders(String name);

}
