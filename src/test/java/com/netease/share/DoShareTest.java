/*
 * Sends do_share through LoginHost as Dart would, with the platform as a string: 0 and 1 go to
 * WeChat, 2 and 3 to QQ through activity results, and 4 to Weibo. Packages are installed with
 * LoginHost.install before LoginHost.start, which takes the configuration as key and value pairs.
 * Every test must call start, since stop closes the host and account server it made.
 */
package com.netease.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.loginapi.stub.AccountServer;
import com.netease.oauth.LoginHost;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** do_share as Dart calls it: each platform reaches its app, or the failure toast shows. */
@RunWith(RobolectricTestRunner.class)
public class DoShareTest {
    /**
     * A one-slot array that LoginHost.start receives, so the AccountServer can be stopped from
     * slot 0 afterwards.
     */
    private final AccountServer[] account = new AccountServer[1];
    private LoginHost host;

    @After
    public void stop() {
        host.app.close();
        account[0].stop();
    }

    /**
     * Every field carries the platform so each assertion can tell which share produced what;
     * platform 4, for example, gives an args_url ending in /p/4.
     */
    private static Map<String, Object> share(String platform) {
        Map<String, Object> args = new HashMap<>();
        args.put("args_title", "Title " + platform);
        args.put("args_desc", "Desc");
        args.put("args_url", "https://gulu.example/p/" + platform);
        args.put("args_image_url", "https://gulu.example/i.png");
        args.put("args_platform", platform);
        return args;
    }

    @Test
    public void eachPlatformReachesItsApp() throws Exception {
        LoginHost.install("com.tencent.mm", LoginHost.WX_SIGNATURE);
        LoginHost.install("com.tencent.mobileqq", null);
        LoginHost.install("com.sina.weibo", null);
        host = LoginHost.start(account, "wechatAuthAppId", "wxapp", "wechatAuthSecret", "wxsecret",
                "qqAuthAppKey", "qqkey", "qqAuthSecret", "qqsecret",
                "sinaWeiboAuthKey", "wbkey", "sinaWeiboAuthRedirectUrl", "https://r.example");
        for (String platform : new String[]{"0", "1"}) {
            // The first element of send's answer is empty for WeChat shares.
            assertEquals("", host.send("do_share", share(platform))[0]);
            // WeChat is reached through the application context, while QQ and Weibo are started
            // from host.activity below.
            Intent toWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
            // Rebuilding the request from the intent's extras checks what WeChat would read: the
            // title, a thumbnail and the scene.
            SendMessageToWX.Req req = new SendMessageToWX.Req(toWechat.getExtras());
            assertEquals("Title " + platform, req.message.title);
            assertNotNull(req.message.thumbData);
            // 0 shares to a chat session and 1 to the timeline.
            assertEquals("0".equals(platform) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
        }
        for (String platform : new String[]{"2", "3"}) {
            host.send("do_share", share(platform));
            // QQ answers through an activity result, so the intent is started for a result, and
            // its request code tells 2 (QQ) from 3 (QZone).
            ShadowActivity.IntentForResult toQq = shadowOf(host.activity).getNextStartedActivityForResult();
            assertEquals("2".equals(platform) ? Tencent.REQUEST_QQ_SHARE : Tencent.REQUEST_QZONE_SHARE, toQq.requestCode);
            // The app id is the qqAuthAppKey value that was given to start.
            assertEquals("qqkey", toQq.intent.getStringExtra(Tencent.EXTRA_APP_ID));
            assertEquals("Title " + platform, toQq.intent.getStringExtra("title"));
        }
        host.send("do_share", share("4"));
        Intent toWeibo = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        assertEquals("https://gulu.example/p/4", toWeibo.getStringExtra("actionUrl"));
    }

    @Test
    public void missingAppShowsTheFailureToast() throws Exception {
        // QQ keys are configured but no QQ package is installed, so the share must stop before any
        // activity starts.
        host = LoginHost.start(account, "qqAuthAppKey", "qqkey", "qqAuthSecret", "qqsecret");
        host.send("do_share", share("2"));
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        // The toast asks the user to install QQ first.
        assertEquals("分享到QQ失败，请先安装QQ", ShadowToast.getTextOfLatestToast());
    }
}
