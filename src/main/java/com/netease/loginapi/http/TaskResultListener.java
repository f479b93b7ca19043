/*
 * applyTaskResult receives each pretask's result together with that task's key.
 */
package com.netease.loginapi.http;

/**
 * Request parameters that take the results of the request's TaskItems.
 */
public interface TaskResultListener {

    void applyTaskResult(String key, Object result);
}
