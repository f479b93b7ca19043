/*
 * Abstract base for the login error handlers; it adds nothing to URSErrorHandler.
 */
package com.netease.cm.login.error;

import com.netease.loginapi.expose.URSErrorHandler;

public abstract class BaseErrorHandler implements URSErrorHandler {
}
