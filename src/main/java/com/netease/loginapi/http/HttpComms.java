/*
 * Sends on the calling thread and reports every failure as URSException. execute sends a built
 * request, get and post build one from a URL and a query or an entity, and read sends and then
 * parses in one step.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpClient;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.RequestConfig;

import java.util.List;

/**
 * 同步网络通信
 */
public interface HttpComms {

    HttpResponse execute(HttpRequest request) throws URSException;

    HttpResponse get(String url, List<NamedValue> query) throws URSException;

    HttpResponse post(String url, HttpEntity entity) throws URSException;

    /**
     * Sends the parameters (a NullValuePolicy object, a list of pairs, a TextSource or an entity)
     * and reads the reply with the builder's reader.
     */
    <T> T read(HttpMethod method, String url, Object param) throws URSException;

    /**
     * Exposes the client underneath, whose settings setHttpConfig replaces.
     */
    HttpClient getHttpExecutor();

    void setHttpConfig(RequestConfig config);
}
