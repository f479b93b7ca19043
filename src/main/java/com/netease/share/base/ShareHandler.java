/*
 * Base for one platform's sharing: share checks isAvailable, then lets the attached ShareSender
 * build a payload from the ShareArgs and send it with the listener. When the platform is
 * unavailable it shows a long toast naming the platform and the listener is not called. The
 * Activity is held weakly because handlers come from per-platform getInstance calls, so
 * getActivity may return null. setSender must run before share, or nothing is sent.
 */
package com.netease.share.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.netease.share.R;

import java.lang.ref.WeakReference;

/**
 * 分享的处理者。通过 Sender 生成并发送分享内容。
 */

public abstract class ShareHandler<T> {
    protected String tag = this.getClass().getSimpleName();
    protected ShareType shareType;

    private ShareSink callback;
    private ShareSender sender;

    private WeakReference<Activity> activityRef;

    protected Context getContext() {
        return ShareManager.getAppContext();
    }

    protected Activity getActivity() {
        // Null both before setActivity and after the Activity has been collected.
        return activityRef != null ? activityRef.get() : null;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * 所有的实现类需要判断所在的平台是否可用，比如微信、新浪等。
     * @return true 可用, false 不可用
     */
    public abstract boolean isAvailable();

    protected void setSender(ShareSender sender) {
        this.sender = sender;
    }

    protected void setCallback(ShareSink callback) {
        this.callback = callback;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public void share(ShareArgs args, ShareListener listener) {
        if (isAvailable()) {
            if (sender != null) {
                // With no sender set the call does nothing and the listener hears nothing.
                sender.send(sender.createPayload(args), listener);
            }
        } else {
            // The platform's display name is passed twice as format arguments; shareType must
            // already be set, as ShareManager.createHandler does, or this throws
            // NullPointerException.
            Toast.makeText(getContext(),
                    String.format(getContext().getString(R.string.flash_share_failed), shareType.getType(), shareType.getType()),
                    Toast.LENGTH_LONG).show();
        }
    }
}
