package com.netease.gulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.netease.cm.core.CoreManager;
import com.netease.cm.push.PushReceiverAdapter;
import com.netease.galaxy.Analytics;
import com.netease.gulu.analytics.GalaxyHelper;
import com.netease.gulu.preload.VideoPreloadController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDart dart;

    @After
    public void tearDown() {
        if (dart != null) {
            dart.close();
        }
    }

    @Test
    public void startInstallsTheAppAndMainActivityAddsThePushCallback() {
        assertSame(app, BaseApplication.getInstance());
        assertNotNull(CoreManager.getContext());
        assertEquals("gulu", UserSession.getInstance().getExtra());
        dart = new AppDart(null);
        // the push callback MainActivity added shows a push that arrives in the foreground
        new PushReceiverAdapter().onMessageReceived("xm",
                "{\"title\":\"t\",\"content\":\"c\",\"messageId\":\"1\",\"scheme\":\"gulu://x\"}", true, app);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void firstFrameStoresUserInfoThenInitsAnalyticsAndPaintsBackground() {
        dart = new AppDart(AppDart.map("account", "first@example.com", "useragent", "gulu-test/1"));
        assertTrue(AppDart.isUserInfo(dart.dart.sentToDart("interact_message").get(0)));
        assertEquals("first@example.com", UserSession.getInstance().getAccount());
        assertEquals("gulu-test/1", UserSession.getInstance().getUserAgent());
        assertEquals("gulu-test/1", ReflectionHelpers.getStaticField(VideoPreloadController.class, "userAgent"));
        assertEquals(GalaxyHelper.appKey, Analytics.getAppKey());
        assertEquals(ContextCompat.getColor(app, R.color.app_tab_host_color),
                ((ColorDrawable) shadowOf(dart.activity.getWindow()).getBackgroundDrawable()).getColor());
    }

    @Test
    public void firstFrameWithReplyThatIsNoMapStillInitsAnalytics() {
        dart = new AppDart("not a map");
        assertEquals(GalaxyHelper.appKey, Analytics.getAppKey());
    }

    @Test
    public void clipboardLinkReachesDartOnceAndOtherTextStays() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "gulu://video?id=7"));
        dart = new AppDart(null);
        assertEquals(Arrays.asList("gulu://video?id=7"), launchSchemes());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "just text"));
        dart.controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, launchSchemes().size());
        assertEquals("just text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private List<Object> launchSchemes() {
        List<Object> schemes = new ArrayList<>();
        for (Map<String, Object> request : dart.onPushData("on_launch_scheme")) {
            schemes.add(((Map<?, ?>) request.get("data")).get("scheme"));
        }
        return schemes;
    }
}
