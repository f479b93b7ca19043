/*
 * Starts a QQ, WeChat or Weibo login through URSOauth and replies to Flutter with the tokens.
 * performAction maps the type param to a channel and package, records the pending call in
 * ThirdLoginState, checks that the target app is installed, and then authorizes with this object
 * as the callback. onSuccess and onError build a LoginResult, and the overridden sendResult
 * delivers each result through ThirdLoginState.complete, which answers the stored result and
 * clears the pending state.
 */
package com.netease.cm.login.handler;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cm.login.base.LoginApiCallback;
import com.netease.cm.login.base.LoginResult;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

public class ThirdPartyLogin extends LoginApiCallback {

    /**
     * Set by performAction from the type param; it stays null for an unknown type.
     */
    private AuthConfig.AuthChannel channel;
    private Activity activity;
    /**
     * Kept so that onSuccess can echo the requested type back as the type entry.
     */
    private String loginType;

    public ThirdPartyLogin(Map map, MethodChannel.Result result,Activity activity) {
        super(map,result);
        this.activity = activity;
    }

    @Override
    protected void performAction() {
        // With no activity, this fails before begin and replies directly.
        if(activity == null){
            sendReply(LoginResult.FAIL.addData("error_description","activity is null!").toMap());
            return;
        }
        loginType = getStringParam("type");
        // An empty type also answers through sendReply, since no result is stored in
        // ThirdLoginState yet.
        if(TextUtils.isEmpty(loginType)){
            sendReply(LoginResult.FAIL.addData("error_description","third login type is null!").toMap());
            return;
        }
        String packageName = null;
        // Any other string leaves both channel and packageName null, and the check below reports
        // that as an illegal type.
        switch (loginType) {
            case "qq":
                channel = AuthConfig.AuthChannel.QQ_UNIONID;
                packageName = "com.tencent.mobileqq";
                break;
            case "wechat":
                channel = AuthConfig.AuthChannel.WEIXIN;
                packageName = "com.tencent.mm";
                break;
            case "weibo":
                channel = AuthConfig.AuthChannel.SINAWEIBO;
                packageName = "com.sina.weibo";
                break;
        }
        // begin runs before both checks so that the failures below, sent with sendResult, reach
        // the stored result through complete.
        ThirdLoginState.getInstance().begin(result, channel);
        // For example, wechat gives com.tencent.mm; if that package is absent, the reply carries
        // code -3 and authorize is never called.
        if(channel != null && !isAppInstalled(packageName)) {
            sendResult(LoginResult.FAIL
                    .addData("error_code", "-3")
                    .addData("error_description", "target app not installed"));
            return;
        }
        if (channel == null) {
            sendResult(LoginResult.FAIL.addData("error_description", "third login type is illegal!"));
            return;
        }
        // A throw from authorize is turned into a FAIL result, so the pending call is still
        // answered.
        try {
            URSOauth.obtain().authorize(activity, channel, this);
        }catch (Exception e){
            e.printStackTrace();
            sendResult(LoginResult.FAIL.addData("error_description", "URS SDK Crash"));
        }
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // Pending is cleared at once; sendResult clears it again, along with the stored result.
        ThirdLoginState.getInstance().setPending(false);
        if (result instanceof OauthToken) {
            LoginResult loginResult = LoginResult.SUCCESS;
            loginResult.addData("type",loginType);
            OauthToken token = (OauthToken) result;
            Object rawToken = token.getOauthTokenObject();
            if(ursapi == null){
                sendResult(LoginResult.FAIL.addData("error_description","URS API is null."));
                return;
            }
            // Each case adds its provider's ids only when the raw token has the expected type;
            // otherwise just the common fields below are sent. AUTH_QQ and AUTH_QQ_UNIONID share
            // one branch.
            switch (ursapi) {
                case AUTH_SINA_WEIBO:
                    if (rawToken instanceof Oauth2AccessToken) {
                        Oauth2AccessToken accessToken = (Oauth2AccessToken) rawToken;
                        loginResult
                                .addData("third_access_token", accessToken.getToken())
                                .addData("third_uid",accessToken.getUid());
                    }
                    break;
                case AUTH_WX:
                    if (rawToken instanceof WechatAccessToken) {
                        WechatAccessToken accessToken = (WechatAccessToken) rawToken;
                        loginResult.addData("third_open_id", accessToken.openId)
                                .addData("third_access_token", accessToken.accessToken)
                                .addData("third_unionid",accessToken.unionId);
                    }
                    break;
                case AUTH_QQ:
                case AUTH_QQ_UNIONID:
                    if ((rawToken instanceof QQOauthAccessToken)) {
                        QQOauthAccessToken accessToken = (QQOauthAccessToken) rawToken;
                        loginResult.addData("third_open_id", accessToken.openId)
                                .addData("third_access_token", accessToken.accessToken);
                    }
                    break;
            }
            // These entries are added for every OauthToken reply, whichever branch ran.
            loginResult.addData("third_user_name",token.getUsername())
                    .addData("third_token",token.getToken())
                    .addData("init_id",NEConfig.getId())
                    .addData("init_key",NEConfig.getKey());
            sendResult(loginResult);
        } else {
            // A success whose result is not an OauthToken is reported as a bare FAIL.
            sendResult(LoginResult.FAIL);
        }
    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, Object result, Object tag) {
        Log.d("[LOGIN][Android]","onError: 5");
        ThirdLoginState.getInstance().setPending(false);
        // Every error is reported with code -4 and the result's text; errorType and errorCode are
        // not passed on.
        sendResult(LoginResult.FAIL.addData("error_description",result.toString()).addData("error_code","-4"));
    }

    @Override
    protected void sendResult(LoginResult result) {
        // Routes every result from this class through the shared state instead of the base
        // implementation.
        ThirdLoginState.getInstance().complete(result.toMap());
    }

    /**
     * Returns false for an empty name, a missing activity, manager or package list; otherwise it
     * returns true only if an installed package matches the name, ignoring case.
     */
    private boolean isAppInstalled(String packageName){
        if(TextUtils.isEmpty(packageName)){
            return false;
        }
        if(activity == null) return false;
        try{
            PackageManager manager = activity.getPackageManager();
            if(manager == null)
                return false;
            List<PackageInfo> infoList = manager.getInstalledPackages(0);
            if(infoList == null)
                return false;
            for(PackageInfo info : infoList){
                if(info != null){
                    if(packageName.equalsIgnoreCase(info.packageName)){
                        return true;
                    }
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            // assume the app is installed when the package list can't be read
            return true;
        }
        return false;
    }
}
