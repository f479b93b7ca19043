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
    public boolean handle(Context context, URSAPI ursapi, int i, int i1, Object o) {
        // only errors of the SDK init call are handled here
        if (ursapi == URSAPI.SDK_INIT) {
            // i is printed through URSException.typeDescription and i1 directly after it, with no
            // separator.
            Log.e("[LOGIN][Android][Error]",
                    String.format("SDK初始化失败[%s%s]%s WILDCARD_EXCEPTION",
                            URSException.typeDescription(i), i1, o));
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
