/*
 * Contract for a cancellable asynchronous operation that delivers a result of type T to a
 * Callback.
 */
package com.netease.cm.core.call;

public interface Call<T>{

    void enqueue(Callback<T> cb);

    void cancel();

    boolean isExecuted();
}
