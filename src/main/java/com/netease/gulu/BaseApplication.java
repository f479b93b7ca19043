/*
 * Sets up process-wide services at application start. attachBaseContext installs MultiDex and
 * CoreManager before onCreate runs. onCreate stores the static instance and compares the stored
 * first-start version with the current version code. On a change it clears dynamic content and
 * records the new code. Otherwise, only the main process sets up dynamic content. Every process
 * then starts push, registers the analytics lifecycle and puts the channel id into UserSession.
 */
package com.netease.gulu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.netease.cm.core.CoreManager;
import com.netease.cm.push.PushFlagsBuilder;
import com.netease.cm.push.PushPlugin;
import com.netease.gulu.analytics.GalaxyHelper;
import com.netease.gulu.dynamic.DynamicManager;
import com.netease.gulu.util.ChannelUtils;
import com.netease.gulu.util.SystemUtils;

import io.flutter.app.FlutterApplication;

public class BaseApplication extends FlutterApplication {
    @SuppressLint("StaticFieldLeak")
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        CoreManager.install(this);
    }

    private boolean isNewVersion(int currentVersion) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns -1 when nothing is stored yet, so a fresh install counts as a new version.
        int firstStartVersion = sharedPreferences.getInt("firstStartVersion", -1);
        return firstStartVersion != currentVersion;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        int code = SystemUtils.getVersionCode(this);
        if (isNewVersion(code)) {
            Log.i("BaseApplication", "isFirstStartVersion " + code + ";clear dynamic");
            DynamicManager.getInstance().clear();
            // The code is recorded only after clearing, and apply writes it asynchronously.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("firstStartVersion", code).apply();
        } else {
            // On the first start of a new version, checkAndSetup is skipped in every process, not
            // only the main one.
            if (SystemUtils.isMainProcess()) {
                DynamicManager.getInstance().checkAndSetup(null);
            }
        }
        PushPlugin.initPush(this, "", new PushFlagsBuilder()
                .withGeTui().withXiaomi().withHuawei().withMeizu().withOppo());
        //初始化埋点sdk
        GalaxyHelper.registerLifecycle(this);
        String channelId = ChannelUtils.getChannelId(this);
        Log.i("BaseApplication", "channelId:" + channelId);
        UserSession.getInstance().setExtra(channelId);
    }
}
