/*
 * A pretask added to a builder; execute returns a result that is handed on under getKey.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;

/**
 * Work that must be done before a request is sent, in the request's background thread.
 */
public interface TaskItem {

    Object execute() throws URSException;

    String getKey();
}
