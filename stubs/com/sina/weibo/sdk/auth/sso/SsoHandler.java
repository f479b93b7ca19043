// Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), which no registry serves (only an 11.x
// with another API is): only the members the project calls.
// Login starts the Weibo app for a result; the app's answer, handed back through
// authorizeCallBack, goes to the listener. The Weibo app itself is not rebuilt.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    /** Extras of the Weibo app's answer. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        if (info == null) {
            listener.onFailure(new WbConnectErrorMessage("WbSdk not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(WEIBO_PACKAGE)
                .putExtra("appKey", info.getAppKey())
                .putExtra("redirectUri", info.getRedirectUrl())
                .putExtra("scope", info.getScope());
        // The Weibo app must be installed, or startActivityForResult throws
        // ActivityNotFoundException; the Weibo SDK's authorize falls back to web login instead.
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.cancel();
        } else if (data.getStringExtra(EXTRA_ERROR) != null) {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra(EXTRA_ERROR)));
        } else {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_UID)));
        }
    }
}
