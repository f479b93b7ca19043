package com.netease.gulu;

import static com.netease.gulu.AppDart.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.netease.galaxy.Analytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageRouterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDart dart;

    @After
    public void tearDown() {
        dart.close();
    }

    @Test
    public void interactMessageQueriesAreAnsweredOrStored() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.hevc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        dart = new AppDart(null);
        assertEquals(Analytics.getDeviceId(app), dart.send("system_deviceId", null));
        assertSame(AppDart.NO_REPLY, dart.send("account_data", map("account_main", "main@example.com")));
        assertEquals("main@example.com", UserSession.getInstance().getAccount());
        Map<?, ?> download = (Map<?, ?>) dart.send("video_download_data", null);
        assertEquals(false, download.get("hasPermission"));
        assertTrue(((String) download.get("videoDownloadPath")).endsWith("DCIM"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(true, ((Map<?, ?>) dart.send("video_download_data", null)).get("hasPermission"));
        assertTrue(dart.send("system_available_rom_size", null) instanceof Long);
        assertEquals(true, dart.send("check_support_h265", null));
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        assertEquals("V14", dart.send("get_miui_version", null));
        assertEquals("gulu", dart.send("get_channel_id", null));
    }

    @Test
    public void messageWithoutNameGetsNoReply() {
        dart = new AppDart(null);
        Object[] answer = {AppDart.NO_REPLY};
        dart.dart.dartSendMessage("interact_message", map("params", map()), reply -> answer[0] = reply);
        assertSame(AppDart.NO_REPLY, answer[0]);
    }
}
