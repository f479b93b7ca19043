// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: only the members the
// project calls.
package com.tencent.tauth;

/**
 * Receives what the QQ app answered to a login or share.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
