// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves (only an 11.x
// with another API is): only the members the project calls.
// A share starts the Weibo app with the message; the app's answer comes back to the activity as a
// new intent, which doResultIntent hands to the callback. The Weibo app itself is not rebuilt.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WbShareHandler {
    /** Extra of the Weibo app's answer: 0 shared, 1 cancelled, else failed. */
    public static final String EXTRA_RESULT = "share_result";

    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        appKey = WbSdk.getAuthInfo() != null ? WbSdk.getAuthInfo().getAppKey() : null;
        return appKey != null;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // clientOnly is ignored: without the Weibo app, startActivity throws
        // ActivityNotFoundException, where the SDK falls back to a web share unless clientOnly is
        // true.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(SsoHandler.WEIBO_PACKAGE)
                .putExtra("appKey", appKey)
                .putExtra("title", message.title)
                .putExtra(Intent.EXTRA_TEXT, message.text)
                .putExtra("actionUrl", message.actionUrl)
                .putExtra("imageUrl", message.imageUrl));
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        int result = intent == null ? 2 : intent.getIntExtra(EXTRA_RESULT, 2);
        if (result == 0) {
            callback.onWbShareSuccess();
        } else if (result == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
