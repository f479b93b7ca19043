/*
 * Handles a one-key mobile login: performAction asks the login API to check the token, and a
 * successful URSAccount reply is turned into a SUCCESS map. Any other success, and every error,
 * goes to the base callback.
 */
package com.netease.cm.login.handler;

import com.netease.cm.login.base.LoginApiCallback;
import com.netease.cm.login.base.LoginResult;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.URSAccount;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class OneKeyLogin extends LoginApiCallback {

    public OneKeyLogin(Map map, MethodChannel.Result result){
        super(map,result);
    }

    @Override
    protected void performAction() {
        getLoginApi().requestCheckToken();
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        if(result instanceof URSAccount){
            URSAccount account = (URSAccount) result;
            // Unlike SmsVerifyLogin, mobile_token here is taken from NEConfig rather than from the
            // account, and the init id and key are added alongside it.
            sendReply(LoginResult.SUCCESS.addData("mobile_ydAccount",account.getMobileAccount()).addData("mobile_ssn",account.getSSN()).addData(
                    "mobile_token",NEConfig.getToken()).addData("init_id",NEConfig.getId()).addData("init_key",NEConfig.getKey()).toMap());
        }else{
            super.onSuccess(ursapi,result,tag);
        }
    }

}
