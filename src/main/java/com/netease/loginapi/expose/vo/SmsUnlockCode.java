/*
 * Gson fills number and unlockCode from the reply. DefaultResponseReader picks this class whenever
 * the reply has an unlockCode key and tags the refusal error with it.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.library.URSBaseResponse;

/**
 * The server's refusal to send a code to a locked number: the user unlocks it by texting the
 * unlock code to the given number.
 */
public class SmsUnlockCode extends URSBaseResponse {
    private String number;
    private String unlockCode;

    public String getNumber() {
        return number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }
}
