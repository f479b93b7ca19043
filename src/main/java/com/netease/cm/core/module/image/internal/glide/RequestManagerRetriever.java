/*
 * Picks the Glide RequestManager for a request from its most specific scope: support fragment,
 * then platform fragment, then context. The first scope present decides the result, with no
 * fallback to a wider scope; if that scope is inactive, the result is null and GlideEngine drops
 * the request.
 */
package com.netease.cm.core.module.image.internal.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.netease.cm.core.module.image.internal.RequestContext;

public class RequestManagerRetriever {

    /**
     * 根据不同的上下文环境获得请求管理器
     *
     * @param requestContext 上下文环境
     * @return 请求管理器
     */
    public static RequestManager getRequestManager(RequestContext requestContext) {
        // Binding to a fragment or activity ties the load to that owner's lifecycle, so Glide
        // pauses and clears it with the owner.
        RequestManager requestManager = null;

        // 支持的Fragment
        Fragment supportFragment = requestContext.getSupportFragment();
        // A support fragment that is detached or not added gives null, even if an activity is also
        // available.
        if (supportFragment != null) {
            requestManager = isFragmentActive(supportFragment) ? Glide.with(supportFragment) : requestManager;
            return requestManager;
        }

        // 原生Fragment
        android.app.Fragment platformFragment = requestContext.getFragment();
        if (platformFragment != null) {
            requestManager = isPlatformFragmentActive(platformFragment) ? Glide.with(platformFragment) : requestManager;
            return requestManager;
        }

        // Activity
        Context context = requestContext.getContext();
        if (context instanceof Activity) {
            requestManager = isActivityActive((Activity) context) ? Glide.with(context) : requestManager;
        } else {
            // A non-Activity context, such as the application context, gets a manager not tied to
            // any screen's lifecycle.
            requestManager = Glide.with(context);
        }
        return requestManager;
    }

    private static boolean isFragmentActive(Fragment fragment) {
        return !fragment.isDetached() & fragment.isAdded();
    }

    private static boolean isPlatformFragmentActive(android.app.Fragment fragment) {
        return !fragment.isDetached() & fragment.isAdded();
    }

    /**
     * isDestroyed exists only from API 17, so older devices always count as active. Glide refuses
     * to start loads for a destroyed activity.
     */
    private static boolean isActivityActive(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed();
        }
        return true;
    }
}
