/*
 * Requests an SMS code for a phone number: performAction builds the number from the mobile and
 * district params and calls the login API. An error carrying an SmsUnlockCode is answered with the
 * unlock number and code, and every other outcome goes to the base callback.
 */
package com.netease.cm.login.handler;

import com.netease.cm.login.base.LoginApiCallback;
import com.netease.cm.login.base.LoginResult;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.SmsUnlockCode;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SmsCodeRequest extends LoginApiCallback {

    public SmsCodeRequest(Map map, MethodChannel.Result result){
        super(map,result);
    }

    @Override
    protected void performAction() {
        String mobile = getStringParam("mobile");
        String district = getStringParam("district");
        // Only district 86 sends the bare number; other districts are joined as district-mobile,
        // so 852 and 91234567 give 852-91234567, and a missing district gives null-91234567.
        if (!"86".equals(district)) {
            mobile = String.format("%s-%s", district, mobile);
        }
        getLoginApi().aquireSmsCode(mobile);
    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, Object result, Object tag){
        if(result instanceof SmsUnlockCode){
            SmsUnlockCode errorResult = (SmsUnlockCode) result;
            sendReply(LoginResult.FAIL
                    .addData("error_code",String.valueOf(errorCode))
                    .addData("error_description",result.toString())
                    .addData("error_unlock_number",errorResult.getNumber())
                    .addData("error_unlock_code",errorResult.getUnlockCode())
                    .toMap());
        }else{
            super.onError(ursapi,errorType,errorCode,result,tag);
        }

    }
}
