// Stand-in for the Oppo push SDK (com.heytap.mcssdk, not served): the register callback, to be
// overridden.
package com.heytap.mcssdk.callback;

public class PushAdapter {
    public void onRegister(int responseCode, String registerId) {
    }
}
