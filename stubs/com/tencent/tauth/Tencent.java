// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: only the members the
// project calls. Login and share start the QQ app for a result; the app's answer, handed back
// through onActivityResultData, goes to the listener. The QQ app itself is not rebuilt.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    /** Extras of the QQ app's answer: the result as JSON, or an error code with its message. */
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    /** Extras of the request to the QQ app. */
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_SCOPE = "scope";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = request("login");
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // The Bundle is not checked and the listener is not called here; the QQ SDK checks the
        // params and reports a bad Bundle to this listener with onError at once.
        activity.startActivityForResult(request("shareToQQ").putExtras(params), REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(request("shareToQzone").putExtras(params), REQUEST_QZONE_SHARE);
    }

    private Intent request(String action) {
        return new Intent(Intent.ACTION_VIEW).setPackage(QQ_PACKAGE)
                .putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_ACTION, action);
    }

    /**
     * Hands the QQ app's answer to the listener. Returns false for a request code of another sender.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(EXTRA_ERROR_MSG)));
            return true;
        }
        String response = data.getStringExtra(EXTRA_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response: " + e.getMessage()));
        }
        return true;
    }
}
