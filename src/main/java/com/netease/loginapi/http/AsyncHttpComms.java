/*
 * The calls return at once, and the outcome arrives later through AsyncCommsCallback. The two get
 * overloads differ only in how the query is given: a NullValuePolicy object or a list of
 * name-value pairs.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.utils.parameter.strategy.NullValuePolicy;

import java.util.List;

/**
 * 异步网络通信: the outcome goes to the builder's callback on the main thread. get and post take a
 * path that the builder's URLBuilder completes; request takes a whole URL.
 */
public interface AsyncHttpComms {

    void get(String url, NullValuePolicy param);

    void get(String url, List<NamedValue> param);

    void post(String url, Object param);

    void request(HttpMethod method, String url, Object param);

    /**
     * from is the builder's URSAPI code and tag is its tag, so one callback can tell its requests
     * apart.
     */
    interface AsyncCommsCallback {

        void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag);

        void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag);
    }
}
