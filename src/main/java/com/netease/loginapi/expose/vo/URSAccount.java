/*
 * Gson fills the fields from the JSON keys mobileAccount, ssn and token; getSSN reads ssn.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.library.URSBaseResponse;

/**
 * The account a mobile login or a token check gives.
 */
public class URSAccount extends URSBaseResponse {
    private String mobileAccount;
    private String ssn;
    private String token;

    public String getMobileAccount() {
        return mobileAccount;
    }

    public String getSSN() {
        return ssn;
    }

    public String getToken() {
        return token;
    }
}
