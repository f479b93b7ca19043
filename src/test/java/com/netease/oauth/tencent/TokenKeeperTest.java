/*
 * Checks that the QQ and WeChat token keepers give back what they stored on a Robolectric
 * application context, and that clearing them leaves tokens that read as invalid. Each keeper is
 * written and then read straight away. Both are then cleared together before either is read again.
 */
package com.netease.oauth.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenKeeperTest {

    @Test
    public void tokensWrittenAreReadBackAndClearEmptiesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QQOauthAccessToken qq = QQOauthAccessToken.parseResponse(new JSONObject(
                "{\"ret\":\"0\",\"openid\":\"o1\",\"access_token\":\"t1\",\"pay_token\":\"p1\",\"expires_in\":60,\"pf\":\"pf1\"}"));
        QQAccessTokenKeeper.writeAccessToken(context, qq);
        // Equality goes through toString, so this holds only while every field that toString
        // prints survives the write and the read.
        assertEquals(qq.toString(), QQAccessTokenKeeper.readAccessToken(context).toString());

        WechatAccessToken wx = WechatAccessToken.parseResponse(
                "{\"access_token\":\"t2\",\"expires_in\":7200,\"refresh_token\":\"r2\",\"openid\":\"o2\",\"scope\":\"s\",\"unionid\":\"u2\"}");
        WechatAccessTokenKeeper.writeAccessToken(context, wx);
        WechatAccessToken read = WechatAccessTokenKeeper.readAccessToken(context);
        // The expected string is the parse input's values in field order; expires_in 7200 comes
        // back as 7200, so the number survives storage unchanged.
        assertEquals("t2/7200/r2/o2/s/u2", read.accessToken + "/" + read.expiresIn + "/" + read.refreshToken + "/"
                + read.openId + "/" + read.scope + "/" + read.unionId);

        QQAccessTokenKeeper.clear(context);
        WechatAccessTokenKeeper.clear(context);
        // readAccessToken still returns an object after clear, so a cleared store must read as an
        // invalid token rather than as null.
        assertFalse(QQAccessTokenKeeper.readAccessToken(context).isAccessTokenValid());
        assertFalse(WechatAccessTokenKeeper.readAccessToken(context).isAccessTokenValid());
    }
}
