/*
 * Receives the outcome of an asynchronous call: either a result of type T or a Failure.
 */
package com.netease.cm.core.call;

import com.netease.cm.core.failure.Failure;

public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(Failure failure);
}
