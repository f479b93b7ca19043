/*
 * Callback whose two methods do nothing, so a subclass overrides only the outcome it needs to
 * handle.
 */
package com.netease.cm.core.call;

import com.netease.cm.core.failure.Failure;

public class SimpleCallback<T> implements Callback<T> {
    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onFailure(Failure failure) {

    }
}
