/*
 * Runs "login_third" for WeChat, QQ and Weibo through LoginHost, with each vendor's answer
 * delivered the way that vendor's app would deliver it. WeChat's answer goes back as an SDK
 * message that starts the app's entry activity, and a WechatTokenServer on loopback swaps the code
 * for a token. QQ and Weibo answer through activity results on MainActivity. Each test installs
 * the vendor packages it needs before starting the host. stop() closes the app, the account server
 * and, when one was started, the token server.
 */
package com.netease.oauth;

import static com.netease.oauth.LoginHost.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.stub.AccountServer;
import com.netease.oauth.stub.WechatTokenServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** login_third as Dart calls it, with the vendors' apps answering as they would. */
@RunWith(RobolectricTestRunner.class)
public class LoginThirdTest {
    private final AccountServer[] account = new AccountServer[1];
    /**
     * Only the WeChat tests start a token server, so it stays null in the QQ/Weibo test.
     */
    private WechatTokenServer wechat;
    private LoginHost host;

    @After
    public void stop() {
        host.app.close();
        account[0].stop();
        // Skipped when the test never started a token server.
        if (wechat != null) {
            wechat.stop();
        }
    }

    /**
     * The token server's app id and secret match the keys handed to init, and its address is set
     * as TOKEN_URL_PROPERTY before the app starts.
     */
    private void startWithWechat() throws Exception {
        wechat = new WechatTokenServer("wxapp", "wxsecret");
        System.setProperty(WXAuthorizer.TOKEN_URL_PROPERTY, wechat.start(0));
        host = LoginHost.start(account, "wechatAuthAppId", "wxapp", "wechatAuthSecret", "wxsecret");
    }

    private static Map<String, Object> type(String type) {
        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        return args;
    }

    /** WeChat's answer to the app, as WeChat sends it: to <package>.wxapi.WXEntryActivity. */
    private static void answerAsWechat(BaseResp resp) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The extra token key goes with the response bundle into the message sent back to the app.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The SDK's send starts an activity in the target package; Robolectric only records that
        // start, so the recorded intent is taken below and its activity is created by hand.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry activity class is looked up from the intent's component name and run with that
        // same intent.
        Class<? extends Activity> entry = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(entry, intent).create();
    }

    @Test
    public void wechatCodeIsSwappedForTokenThenAccount() throws Exception {
        // WeChat is registered with its signing certificate before the app starts, since the SDK
        // checks WeChat's package against that signature.
        LoginHost.install("com.tencent.mm", LoginHost.WX_SIGNATURE);
        startWithWechat();
        // send returns at once; the answer only lands after WeChat replies.
        Object[] reply = host.send("login_third", type("wechat"));
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Req sent = new SendAuth.Req();
        sent.fromBundle(request.getExtras());
        assertEquals("snsapi_userinfo", sent.scope);
        // No answer yet: the request is waiting for WeChat.
        assertNull(reply[0]);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The code is issued by the token server itself, so the exchange for a token succeeds.
        resp.code = wechat.issueCode("alice");
        answerAsWechat(resp);
        Map<String, Object> answer = LoginHost.await(reply);
        assertEquals("success", answer.get("result"));
        Map<String, String> data = data(answer);
        assertEquals("wechat", data.get("type"));
        // The token the token server returns is 32 characters long.
        assertEquals(32, data.get("third_access_token").length());
        assertNotNull(data.get("third_open_id"));
        assertNotNull(data.get("third_unionid"));
        assertEquals(NEConfig.getId(), data.get("init_id"));
        assertEquals(NEConfig.getKey(), data.get("init_key"));
        // Without this check, the two equalities above would also pass if both values were null.
        assertNotNull(data.get("init_id"));
    }

    @Test
    public void wechatMissingAnswersAtOnceAndCancelFails() throws Exception {
        startWithWechat();
        // With WeChat not installed, the call is answered at once with error code "-3".
        Map<String, Object> missing = host.call("login_third", type("wechat"));
        assertEquals("fail", missing.get("result"));
        assertEquals("-3", data(missing).get("error_code"));

        // WeChat installed after start still counts for the next call.
        LoginHost.install("com.tencent.mm", LoginHost.WX_SIGNATURE);
        Object[] reply = host.send("login_third", type("wechat"));
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancel.errStr = "cancelled";
        answerAsWechat(cancel);
        Map<String, Object> answer = LoginHost.await(reply);
        assertEquals("fail", answer.get("result"));
        // A user cancel is reported as error code "-4".
        assertEquals("-4", data(answer).get("error_code"));
    }

    @Test
    public void qqAndWeiboAnswersReachTheReplyThroughActivityResults() throws Exception {
        // QQ and Weibo are registered without a signature; only their presence matters here.
        LoginHost.install("com.tencent.mobileqq", null);
        LoginHost.install("com.sina.weibo", null);
        host = LoginHost.start(account, "qqUnionIdAuthAppKey", "qqkey", "qqUnionIdAuthSecret", "qqsecret",
                "sinaWeiboAuthKey", "wbkey", "sinaWeiboAuthSecret", "wbsecret", "sinaWeiboAuthRedirectUrl", "https://r.example");

        Object[] reply = host.send("login_third", type("qq"));
        // QQ is started for a result from MainActivity, so its answer comes back through
        // receiveResult and the activity's result handling fills the reply.
        Intent toQq = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("qqkey", toQq.getStringExtra(Tencent.EXTRA_APP_ID));
        shadowOf(host.activity).receiveResult(toQq, Activity.RESULT_OK, new Intent()
                .putExtra(Tencent.EXTRA_RESPONSE, "{\"openid\":\"qq-open\",\"access_token\":\"qq-token\",\"expires_in\":60}"));
        Map<String, String> qq = data(LoginHost.await(reply));
        assertEquals("qq", qq.get("type"));
        assertEquals("qq-open", qq.get("third_open_id"));
        assertEquals("qq-token", qq.get("third_access_token"));
        assertNotNull(qq.get("init_id"));

        // The same reply variable is reused for a fresh call; the first one has already been
        // answered.
        reply = host.send("login_third", type("weibo"));
        Intent toWeibo = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("wbkey", toWeibo.getStringExtra("appKey"));
        shadowOf(host.activity).receiveResult(toWeibo, Activity.RESULT_OK, new Intent()
                .putExtra(SsoHandler.EXTRA_ACCESS_TOKEN, "wb-token").putExtra(SsoHandler.EXTRA_UID, "wb-uid"));
        Map<String, String> weibo = data(LoginHost.await(reply));
        assertEquals("weibo", weibo.get("type"));
        // Weibo's uid comes back as third_uid, not third_open_id.
        assertEquals("wb-uid", weibo.get("third_uid"));
        assertEquals("wb-token", weibo.get("third_access_token"));
    }
}
