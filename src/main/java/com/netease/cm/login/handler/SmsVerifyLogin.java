/*
 * Logs in with an SMS code: performAction formats the number as SmsCodeRequest does and submits it
 * with the code param. A URSAccount on success becomes a SUCCESS map carrying the account, the
 * SSN, the account's own token and the init id and key; anything else goes to the base callback.
 */
package com.netease.cm.login.handler;

import com.netease.cm.login.base.LoginApiCallback;
import com.netease.cm.login.base.LoginResult;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.URSAccount;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SmsVerifyLogin extends LoginApiCallback {

    public SmsVerifyLogin(Map map,MethodChannel.Result result){
        super(map,result);
    }

    @Override
    protected void performAction() {
        String mobile = getStringParam("mobile");
        String district = getStringParam("district");
        String vertifyCode = getStringParam("code");
        // District 86 keeps the bare number; any other value, null included, is prefixed as
        // district-mobile, so 1 and 5551234 give 1-5551234.
        if (!"86".equals(district)) {
            mobile = String.format("%s-%s", district, mobile);
        }
        logMessage("execute.. mobile = " + mobile + ", code = " + vertifyCode);
        getLoginApi().vertifySmsCode(mobile, vertifyCode, null);
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        if(result instanceof URSAccount){
            URSAccount account = (URSAccount) result;
            sendReply(LoginResult.SUCCESS.addData("mobile_ydAccount",account.getMobileAccount()).addData("mobile_ssn",account.getSSN()).addData(
                    "mobile_token",account.getToken()).addData("init_id",NEConfig.getId()).addData("init_key",NEConfig.getKey()).toMap());
        }else{
            super.onSuccess(ursapi,result,tag);
        }
    }

}
