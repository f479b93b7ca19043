/*
 * Lets an app take errors across all calls. URSdk.dispatchError asks the handlers in turn and
 * stops at the first that returns true.
 */
package com.netease.loginapi.expose;

import android.content.Context;

/**
 * A handler added through URSdk.addGlobalErrorHandler; it sees the errors whose type shares a bit
 * with getErrorType().
 */
public interface URSErrorHandler {

    /**
     * @return true when the error is handled, so later handlers are not asked
     */
    boolean handle(Context context, URSAPI api, int errorType, int errorCode, Object result);

    /**
     * A bit mask of URSException types; for example, IO | BISUNESS sees both kinds.
     */
    int getErrorType();
}
