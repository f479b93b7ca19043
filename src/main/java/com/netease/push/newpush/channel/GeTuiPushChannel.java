/*
 * Starts the GeTui channel in onStart, using the PushManager singleton. It first registers the
 * push activity through reflection, then registers the intent service. After that it initializes
 * the SDK with the core service class and turns push on.
 */
package com.netease.push.newpush.channel;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.netease.push.newpush.activity.PushGTActivity;
import com.netease.push.newpush.service.PushGTIntentService;
import com.netease.push.newpush.service.PushNewGTCoreService;

import java.lang.reflect.Method;

public class GeTuiPushChannel extends BasePushChannel {

    public GeTuiPushChannel(Context context) {
        super(context);
    }

    @Override
    public void onStart() throws Exception {
        // 通过反射注册推送 Activity
        Method m = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class,Class.class);
        // setAccessible lets invoke succeed even when the declared method is not public.
        m.setAccessible(true);
        m.invoke(PushManager.getInstance(),context, PushGTActivity.class);
        // The activity and the intent service are both registered before initialize runs.
        PushManager.getInstance().registerPushIntentService(context, PushGTIntentService.class);
        // SDK初始化
        PushManager.getInstance().initialize(context, PushNewGTCoreService.class);
        PushManager.getInstance().turnOnPush(context);
    }

}
