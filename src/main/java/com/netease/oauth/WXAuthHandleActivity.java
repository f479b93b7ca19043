/*
 * Receives WeChat's callback intents for login. On creation it fetches the WEIXIN authorizer from
 * URSOauth and hands it the intent, with this activity as event handler, so the WeChat SDK calls
 * back onReq or onResp. onResp either sends an error result through the authorizer or passes the
 * returned code to requestWXToken, then closes the activity. The authorizer field is set only in
 * onCreate and is used by every later callback.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.AuthConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 使用微信授权登录时，需要用一个Activity来接收回调信息
 */
 
public class WXAuthHandleActivity extends Activity implements IWXAPIEventHandler {
    
    private WXAuthorizer authorizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorizer = URSOauth.obtain().getAuthorizer(AuthConfig.AuthChannel.WEIXIN);
        
        if( authorizer != null ){
            authorizer.handleIntent(getIntent(), this);
            Trace.p(getClass(), "onCreate:%s", getIntent());
        }else{
            Trace.p(getClass(), "onCreate:Null");
            // With no authorizer there is nothing to route the callback to, so the activity closes
            // at once.
            finish();
        }
    }
    

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which is the one handed to the
        // authorizer.
        setIntent(intent);
        Trace.p(getClass(), "onNewIntent:%s", getIntent());
        authorizer.handleIntent(getIntent(), this);

        if( intent.getFlags()==Intent.FLAG_ACTIVITY_CLEAR_TOP ){
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Trace.p(getClass(), "onReq:%s", getIntent());
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any non-OK code, including a cancel or a denial, becomes an error result that carries
        // WeChat's code and text.
        if( resp.errCode !=BaseResp.ErrCode.ERR_OK ){
            authorizer.sendResult(AuthResult.ofError(URSException.ofBisuness(resp.errCode, resp.errStr)));
            Trace.p(getClass(), "onError[%s]:%s", resp.errCode, resp.errStr);
        }else{
            String code = ((SendAuth.Resp) resp).code;
            authorizer.requestWXToken(code);
            Trace.p(getClass(), "OK:%s", code);
        }
        
        // The activity closes after every response, whether it succeeded or failed.
        finish();
    }   
    
}
