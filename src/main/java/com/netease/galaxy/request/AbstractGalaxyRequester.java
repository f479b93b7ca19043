/*
 * Wraps a single network call. execute asks the subclass for request info, sends it through
 * RequestFactory, and passes the status code and body to parseResponse. A null request or any
 * thrown error returns the subclass default instead.
 */
package com.netease.galaxy.request;

import com.netease.cm.core.log.LogUtil;
import com.netease.galaxy.http.RequestConfig;
import com.netease.galaxy.http.RequestFactory;
import com.netease.galaxy.http.RequestInfo;

/**
 * Galaxy requester
 * 1、abstract different request method
 * 2、get data from network and turn it into object we use
 *
 */
abstract class AbstractGalaxyRequester<T> {

    private RequestInfo requestInfo;

    public T execute() {

        T result = getDefault();

        // The request info is stored in a field, but execute only uses it within this call.
        requestInfo = getRequestInfo();
        if(requestInfo == null){
            return result;
        }

        try {

            RequestConfig config = RequestFactory.createRequest(requestInfo).execute();

            int responseCode = config.statusCode;
            String responseStr = config.body;

            result = parseResponse(responseCode, responseStr);

        } catch (Throwable e) {
            LogUtil.debug("AbstractGalaxyRequester", e.getMessage());
        }

        return result;
    }

    abstract RequestInfo getRequestInfo();

    //默认值
    abstract T getDefault();

    //解析返回值
    abstract T parseResponse(int responseCode, String responseStr);

}
