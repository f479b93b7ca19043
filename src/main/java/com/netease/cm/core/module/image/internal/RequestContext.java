/*
 * Holds the Android Context an image request runs under, with getters for an androidx fragment and
 * a platform fragment beside it; the constructor sets only the Context.
 */
package com.netease.cm.core.module.image.internal;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class RequestContext {

    private Context context;

    private Fragment supportFragment;

    private android.app.Fragment fragment;

    public RequestContext(Context context) {
        this.context = context;
    }

    public Fragment getSupportFragment() {
        return supportFragment;
    }

    public android.app.Fragment getFragment() {
        return fragment;
    }

    public Context getContext() {
        return context;
    }
}
