/*
 * Drives WeChat login from request to token. The constructor creates the WeChat API with the
 * configured app key and registers it. authorize sends a SendAuth request carrying a state and a
 * scope. WXAuthHandleActivity routes WeChat's reply back through handleIntent and passes the
 * returned code to requestWXToken. That method posts the code, app key and secret to the token
 * endpoint. WXAuthResponseReader turns the body into a WechatAccessToken, and onSuccess or onError
 * deliver the outcome through sendResult. release undoes the registration.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.WXAuthConfig;
import com.netease.oauth.expose.vo.PWXToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录支持
 */
public class WXAuthorizer extends AbstractAuthorizer<IWXAPI, WXAuthConfig> implements AsyncHttpComms.AsyncCommsCallback {
    /**
     * State sent with the request when the caller gives none.
     */
    private static final String DEFAULT_STATE = "urs-sdk-android-oauth-wx";
    public static final String WECHAT_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    /**
     * System property that replaces WECHAT_ACCESS_TOKEN_URL, for a token endpoint on this machine.
     */
    public static final String TOKEN_URL_PROPERTY = "wechat.token.url";
    /**
     * 申请微信登录后分配的 api
     */
    private final IWXAPI mWXApi;

    /**
     * Registration with the app key happens once, here, and is undone only in release.
     */
    public WXAuthorizer(WXAuthConfig config, Handler handler) {
        super(config, handler);
        mWXApi = WXAPIFactory.createWXAPI(URSOauth.obtain().getContext(), config.getAppKey());
        mWXApi.registerApp(config.getAppKey());

    }

    /**
     * <p>
     * 使用微信进行授权
     * </p>
     * 
     * @param activity
     *            当前的 Activity
     * @param args
     *            额外参数，第1个参数为state，若不指定则由SDK自动指定
     */
    @Override
    public void authorize(Activity activity, String... args) {
        String state = DEFAULT_STATE;
        // Only args[0] is read; any further arguments are ignored.
        if (args != null && args.length > 0) {
            state = args[0];
        }

        // Without the WeChat app nothing is sent, and the caller gets an error result with code
        // 400 instead.
        if (mWXApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.state = state;
            req.scope = getScope();
            mWXApi.sendReq(req);
        } else {
            sendResult(AuthResult.ofError(URSException.ofBisuness(400, "WeiXin Not Installed")));
        }

    }

    @Override
    public IWXAPI get() {
        return mWXApi;
    }

    /**
     * 处理Intent
     * 
     * @param intent
     *            原始的Intent
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        mWXApi.handleIntent(intent, handler);
    }

    /**
     * 根据Code请求AccessToken
     * 
     * @param code
     *            返回的Code
     */
    public void requestWXToken(String code) {
        Trace.p(getClass(), "requestWXToken");

        // This object is the async callback, so the reply arrives in onSuccess or onError. The
        // reader is set explicitly, so the body is parsed by WXAuthResponseReader. The URL comes
        // from the TOKEN_URL_PROPERTY system property when set, else from WECHAT_ACCESS_TOKEN_URL.
        URSHttp.async(this).setResponseReader(new WXAuthResponseReader())//
                .clearConditions()//
                .wantString()//
                .request(HttpMethod.POST, System.getProperty(TOKEN_URL_PROPERTY, WECHAT_ACCESS_TOKEN_URL), new PWXToken(code, getAppKey(), getAppSecret()));
    }

    /**
     * 类似于Activity的finish()，释放内存
     */
    @Override
    public void release() {
        super.release();
        // Runs after the parent's release; the API object stays in the field but is no longer
        // registered.
        mWXApi.unregisterApp();
    }

    @Override
    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int attachedFlags, Object attachedObj) {
        Trace.p(getClass(), "WX Response:%s", result);
        // Only a WechatAccessToken produces a result; any other object is traced and no result is
        // sent.
        if (result instanceof WechatAccessToken) {
            sendResult(new WXAuthResult(((WechatAccessToken) result).accessToken, result));
        }
    }

    @Override
    public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int attachedFlags, Object attachedObj) {
        Trace.p(getClass(), "WX Error:%s", e);
        sendResult(AuthResult.ofError(e));
    }

    /**
     * 微信授权的回执。
     */
    public static class WXAuthResult extends AuthResult {

        public WXAuthResult(String authCode, Object extra) {
            super(authCode, extra);
        }

        @Override
        public AuthAccessToken getAuthAccessToken() {
            // Builds a token from the access token and openId only when the result code is 1 and
            // the stored result is a WechatAccessToken; the raw WeChat object is kept as the token
            // object. Every other case falls back to the parent's conversion.
            if (resultCode != 1 || !(result instanceof WechatAccessToken)) {
                return super.getAuthAccessToken();
            } else {
                return new AuthAccessToken().setAccessToken(//
                        accessToken).setOpenId(((WechatAccessToken) result).openId).setOauthTokenObject(result// 把微信原始结果保留
                        );
            }
        }
    }

    /**
     * 微信Response数据的读取
     */
    public static class WXAuthResponseReader implements ResponseReader {

        @Override
        public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException {

            // Failures map to fixed codes: 409 for an empty body, 410 for a token that fails
            // isAccessTokenValid, 411 for any other exception during reading or parsing.
            try {
                String result = response.readString("utf-8");
                // 先处理一遍错误的情况

                if (TextUtils.isEmpty(result)) {
                    throw URSException.ofBisuness(409, "WX Response is empty");
                }

                WechatAccessToken weAccessToken = WechatAccessToken.parseResponse(result);
                if (!weAccessToken.isAccessTokenValid()) {
                    throw URSException.ofBisuness(410, "WeiXin token invalid");
                }
                return weAccessToken;
            } catch (URSException e) {
                // Rethrown as is, so the 409 and 410 codes above are not rewrapped as 411.
                throw e;
            } catch (Exception e) {
                // 读取或解析失败
                throw URSException.ofBisuness(411, e.getMessage());
            }
        }

        @Override
        public Object findBizError(HttpResponse response) throws URSException {
            // Returns null for every response; all error detection happens in read.
            return null;
        }

    }
}
