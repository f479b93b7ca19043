/*
 * Carries the context URSdk held at setup time, which is null when createAPI has not run yet.
 */
package com.netease.loginapi;

import android.content.Context;

/**
 * What URSdk hands a capability at setup.
 */
public class URSdkEnv {
    private final Context context;

    URSdkEnv(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
