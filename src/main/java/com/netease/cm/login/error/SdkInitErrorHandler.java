package com.netease.cm.login.error;

import android.content.Context;
import android.util.Log;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

/**
 * Logs only errors raised by URSAPI.SDK_INIT; for every other API it logs nothing and returns
 * false.
 */
public class SdkInitErrorHandler extends BaseErrorHandler {
    @Override
    public boolean handle(Context context, URSAPI ursapi, int errorType, int errorCode, Object result) {
        // only errors of the SDK init call are handled here
        if (ursapi == URSAPI.SDK_INIT) {
            // errorType is printed through URSException.typeDescription and errorCode directly
            // after it, with no separator.
            Log.e("[LOGIN][Android][Error]",
                    String.format("SDK初始化失败[%s%s]%s WILDCARD_EXCEPTION",
                            URSException.typeDescription(errorType), errorCode, result));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getErrorType() {
        return 7;//错误类型
    }
}
