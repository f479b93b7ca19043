/*
 * Tests two CoreManager utilities. Each LogUtil level must reach android.util.Log under the given
 * tag at the matching priority, and NetworkUtils.isNetworkConnected must follow the active network
 * that ConnectivityManager reports. ShadowLog captures the log calls, and the shadow
 * ConnectivityManager lets each case set the active network.
 */
package com.netease.cm.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.netease.cm.core.CoreManager;
import com.netease.cm.core.log.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogAndNetworkTest {

    @Before
    public void setUp() {
        CoreManager.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachLogLevelReachesAndroidLog() {
        // Drops lines captured earlier so that only the five below are counted.
        ShadowLog.clear();
        RuntimeException error = new RuntimeException("bad");
        LogUtil.info("Core", "i");
        LogUtil.verbose("Core", "v");
        LogUtil.warn("Core", "w");
        LogUtil.debug("Core", "d");
        // The error level passes an exception rather than a message, so that entry is checked by
        // identity.
        LogUtil.error("Core", error);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Core");
        assertEquals(5, logs.size());
        int[] levels = {Log.INFO, Log.VERBOSE, Log.WARN, Log.DEBUG, Log.ERROR};
        // There are four messages for five levels because the fifth entry is the error, whose
        // throwable is checked below.
        String[] messages = {"i", "v", "w", "d"};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], logs.get(i).type);
        }
        for (int i = 0; i < messages.length; i++) {
            assertEquals(messages[i], logs.get(i).msg);
        }
        assertSame(error, logs.get(4).throwable);
    }

    @Test
    public void networkCheckAnswersFromTheActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) CoreManager.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Three states in turn: connected, disconnected and no active network; only the first
        // answers true.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkConnected());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isNetworkConnected());

        // null means no active network at all, and the check must answer false here rather than
        // throw.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected());
    }
}
