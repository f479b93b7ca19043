/*
 * Keeps one share's content, the theme items to show, the result listener and an optional
 * interceptor, and shares to whichever type the UI picks. share asks ShareManager for that
 * platform's handler, which has this Activity and type set on it, and hands it the stored content
 * and listener.
 */
package com.netease.share.flashshare;

import android.app.Activity;

import com.netease.share.base.ShareArgs;
import com.netease.share.base.ShareHandler;
import com.netease.share.base.ShareInterceptor;
import com.netease.share.base.ShareListener;
import com.netease.share.base.ShareManager;
import com.netease.share.base.ShareType;
import com.netease.share.flashshare.theme.ThemeItem;

import java.util.List;

/**
 * 持有分享内容、主题列表、回调与拦截器，按所选类型进行分享。
 */
public class FlashShare {
    private ShareArgs args;
    private List<ThemeItem> themes;
    private ShareListener listener;
    private ShareInterceptor interceptor;

    public FlashShare(ShareArgs args, List<ThemeItem> themes, ShareListener listener, ShareInterceptor interceptor) {
        this.args = args;
        this.themes = themes;
        this.listener = listener;
        this.interceptor = interceptor;
    }

    public List<ThemeItem> getThemes() {
        return themes;
    }

    public void share(Activity activity, ShareType shareType) {
        // shouldIntercept is asked only when an interceptor was given, and it receives the chosen
        // type and stored content before any handler is created.
        if (interceptor != null && interceptor.shouldIntercept(shareType, args)) {
            ShareHandler handler = ShareManager.createHandler(activity, shareType);
            handler.share(args, listener);
            return;
        }

        ShareHandler handler = ShareManager.createHandler(activity, shareType);
        handler.share(this.args, this.listener);
    }
}
