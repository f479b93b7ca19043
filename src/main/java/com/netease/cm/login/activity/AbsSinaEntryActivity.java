/*
 * Runs a Weibo share when the activity opens: it registers a WbShareHandler, sends the message
 * held by the SinaShareHandler singleton, and closes at once if no message is held. Results come
 * back through onNewIntent, which hands the intent to the handler with this activity as the
 * callback; a failure finishes the activity, and the other outcomes are left to subclasses.
 */
package com.netease.cm.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.share.platform.sina.SinaShareHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public abstract class AbsSinaEntryActivity extends Activity implements WbShareCallback {

    private WbShareHandler shareHandler;
    private SinaShareHandler sinaHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sinaHandler = SinaShareHandler.getInstance();
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        if(sinaHandler.getMessage() != null) {
            shareHandler.shareMessage(sinaHandler.getMessage(), false);
        }else {
            onWbShareFail();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.doResultIntent(intent,this);
    }

    @Override
    public void onWbShareFail() {
        finish();
    }

}
