/*
 * Logs URS errors of the RUNTIME type with the API, error code and result, and returns true for
 * every call without checking which API failed.
 */
package com.netease.cm.login.error;

import android.content.Context;
import android.util.Log;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

public class RuntimeErrorFallbackHandler extends BaseErrorHandler {
    @Override
    public boolean handle(Context context, URSAPI ursapi, int errorType, int errorCode, Object result) {
        Log.e("[LOGIN][Android][Error]", String.format("[%s] Runtime Error:%s, %s", ursapi, errorCode, result));
        return true;
    }

    @Override
    public int getErrorType() {
        return URSException.RUNTIME;//错误类型
    }
}
