/*
 * Same behavior as RuntimeErrorFallbackHandler: logs RUNTIME-type URS errors with the API, code
 * and result, and returns true for any API.
 */
package com.netease.cm.login.error;

import android.content.Context;
import android.util.Log;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

public class RuntimeErrorHandler extends BaseErrorHandler {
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
