/*
 * Receives WeChat SDK callbacks and turns login responses into results for the WEIXIN authorizer.
 * onCreate looks up the authorizer and the WeixinShareHandler singleton and passes the launching
 * intent to the handler's API, and later intents go through onNewIntent the same way. onResp
 * reports errors or exchanges a login code for a token, then clears the share handler and
 * finishes.
 */
package com.netease.cm.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.loginapi.expose.URSException;
import com.netease.oauth.AuthResult;
import com.netease.oauth.URSOauth;
import com.netease.oauth.WXAuthorizer;
import com.netease.oauth.expose.AuthConfig;
import com.netease.share.platform.weixin.WeixinShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class AbsWxEntryActivity extends Activity implements IWXAPIEventHandler {

    private WeixinShareHandler handler;
    private WXAuthorizer authorizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            authorizer = (WXAuthorizer)URSOauth.obtain().getAuthorizer(AuthConfig.AuthChannel.WEIXIN);
            handler = WeixinShareHandler.getInstance();
            if(handler == null){
                finish();
                return;
            }

            // Exceptions here are printed, and the activity is finished as when the handler is missing.
            handler.getApi().handleIntent(getIntent(), this);
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored first so that getIntent returns the latest one; the handler and its
        // API are checked because onCreate may have finished early without them.
        setIntent(intent);
        if(handler != null && handler.getApi() != null) {
            handler.getApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any non-OK code is sent to the authorizer as a business error built from the response's
        // code and text.
        if(baseResp.errCode != BaseResp.ErrCode.ERR_OK){
            if(authorizer != null){
                authorizer.sendResult(AuthResult.ofError(URSException.ofBisuness(baseResp.errCode, baseResp.errStr)));
            }
        }else{
            // An OK response that is not a SendAuth.Resp gives the authorizer nothing; only a
            // SendAuth code is exchanged through requestWXToken.
            if (baseResp instanceof SendAuth.Resp) {
                String code = ((SendAuth.Resp) baseResp).code;
                if(authorizer != null){
                    authorizer.requestWXToken(code);
                }
            }
        }
        if(handler != null){
            handler.clear();
        }
        finish();
    }
}
