/*
 * Base for a login action that runs a URS SDK call and answers one Flutter method call with a
 * result map. Subclasses implement performAction, and execute runs it, turning a thrown error into
 * a FAIL reply. getLoginApi registers this object as the SDK callback, so onSuccess or onError
 * replies later. Each reply goes through sendReply to the stored Result.
 */
package com.netease.cm.login.base;

import android.util.Log;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public abstract class LoginApiCallback implements URSAPICallback {
    private Map params;
    private INELoginAPI loginApi;
    protected MethodChannel.Result result;

    public LoginApiCallback(Map params, MethodChannel.Result result) {
        this.params = params;
        this.result = result;
    }

    /**
     * Any Throwable from performAction, Errors included, becomes a FAIL reply with error_code "-1"
     * and the throwable's message appended to the description.
     */
    public void execute() {
        try {
            performAction();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            sendReply(LoginResult.FAIL.addData("error_code", "-1").addData("error_description", "URS SDK Crash," + throwable.getMessage()).toMap());
        }
    }

    protected abstract void performAction();

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // The SDK result and tag are ignored, so Flutter only gets the bare SUCCESS map.
        sendReply(LoginResult.SUCCESS.toMap());
    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, Object result,
                        Object tag) {
        // error_code carries errorCode, not errorType; result is expected to be non-null here
        // because toString is called on it.
        sendReply(LoginResult.FAIL.addData("error_code", String.valueOf(errorCode)).addData("error_description", result.toString()).toMap());
    }

    protected INELoginAPI getLoginApi() {
        // Built once and cached with this object as callback, so later calls reuse the same API
        // instance.
        if (loginApi == null) {
            loginApi = URSdk.customize(this)
                    .build();
        }
        return loginApi;
    }

    protected Object getParam(String key) {
        if (params == null) {
            return null;
        }
        return params.get(key);
    }

    /**
     * A missing key, a null params map and a non-String value all yield an empty string, never
     * null.
     */
    protected String getStringParam(String key) {
        Object param = getParam(key);
        if (param instanceof String) {
            return (String) param;
        } else {
            return "";
        }
    }

    protected void sendReply(Map<String, Object> map) {
        logMessage("replyToFlutter:" + map);
        result.success(map);
    }

    protected void sendResult(LoginResult loginResult) {
        sendReply(loginResult.toMap());
    }

    protected void logMessage(String message) {
        Log.d("[LOGIN][Android]", this.getClass() + " #" + message);
    }

}
