/*
 * Runs app push through one shared instance. init stores a context, creates the app's PushCallback
 * by reflection, builds a list of push channels chosen by bit flags and device brand, and prunes
 * old entries from the sp_push preferences file. startPush and resumePush then start each channel
 * in the list. The id getters query the vendor SDKs with the stored context, and the three
 * on-methods log an event and pass it to the callback.
 */
package com.netease.push.newpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.PushManager;
import com.netease.push.newpush.channel.GeTuiPushChannel;
import com.netease.push.newpush.channel.HuaweiPushChannel;
import com.netease.push.newpush.channel.JPushChannel;
import com.netease.push.newpush.channel.MeizuPushChannel;
import com.netease.push.newpush.channel.NetEasePushChannel;
import com.netease.push.newpush.channel.OppoPushChannel;
import com.netease.push.newpush.channel.PushChannel;
import com.netease.push.newpush.channel.VivoPushChannel;
import com.netease.push.newpush.channel.XiaomiPushChannel;
import com.netease.push.newpush.util.PushEnvUtils;
import com.netease.push.newpush.util.PushLog;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PushCenter {

    public static final String TAG = "b";
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built object to other threads.
     */
    private static volatile PushCenter instance;

    private Context context;
    private SharedPreferences preferences;
    private PushCallback callback;

    private List<PushChannel> channels;

    private int channelFlags = -1;

    private PushCenter() {

    }

    public static PushCenter getInstance() {
        if (instance == null) { // 1st check: often fail, so this can reduce some synchronized cost.
            synchronized(PushCenter.class) {
                // This second check under the lock stops two threads that both passed the first
                // check from creating two instances.
                if (instance == null) {
                    instance = new PushCenter();
                }
            }
        }
        return instance;
    }
    /**
     * 初始化
     * @param curContext 上下文。
     * @param callbackClass push回调处理：包括收到推送id/收到推送消息/点击通知栏消息的逻辑
     * @param channelFlags push开关的flag；若某个channel的flag设为0，则该channel的push相关操作将不执行
     */
    public void init(Context curContext, String uniqueAppId, Class<? extends PushCallback> callbackClass, int channelFlags){
        PushLog.info(TAG, "初始化");
        context = curContext;
        // The callback is created only once; a later init keeps the first callback even when it is
        // given another class.
        if (callback == null) {
            try {
                // This needs an accessible no-argument constructor. If creation fails, init
                // returns before building the channel list, so after a failed first init startPush
                // does nothing.
                callback = callbackClass.newInstance();
            } catch (Throwable e) {
                PushLog.error(TAG, "callback newInstance error");
                e.printStackTrace();
                return;
            }
        }
        // Each init replaces the list with new channel objects. Bits 1 NetEase, 2 GeTui and 4
        // JPush need nothing else; bits 8 Xiaomi, 16 Huawei, 32 Meizu, 64 Oppo and 128 Vivo also
        // need PushEnvUtils to match the device. For example, flags 11 (1+2+8) on a Xiaomi phone
        // gives GeTui, NetEase and Xiaomi, in that order.
        channels = new ArrayList<PushChannel>();
        if (isFlagSet(channelFlags, 2)) {
            channels.add(new GeTuiPushChannel(context));
        }
        if (isFlagSet(channelFlags, 4)) {
            channels.add(new JPushChannel(context));
        }
        if (isFlagSet(channelFlags, 1)) {
            channels.add(new NetEasePushChannel(context, uniqueAppId));
        }
        if (isFlagSet(channelFlags, 8) && PushEnvUtils.isXiaomi(context)) {
            channels.add(new XiaomiPushChannel(context));
        }
        if (isFlagSet(channelFlags, 16) && PushEnvUtils.isHuawei(context)) {
            channels.add(new HuaweiPushChannel(context));
        }
        if (isFlagSet(channelFlags, 32) && PushEnvUtils.isMeizu(context)) {
            channels.add(new MeizuPushChannel(context));
        }
        if (isFlagSet(channelFlags, 64) && PushEnvUtils.isOppo(context)) {
            channels.add(new OppoPushChannel(context));
        }
        if (isFlagSet(channelFlags, 128) && PushEnvUtils.isVivo(context)) {
            channels.add(new VivoPushChannel(context));
        }

        cleanExpiredMessages(context);
    }

    public int getChannelFlags() {
        return channelFlags;
    }

    /**
     * 开启push。
     */
    public void startPush() {
        PushLog.info(TAG, "startPush");
        // The list is null before a successful init and empty when no flag matched; in either case
        // nothing starts.
        if (channels ==null || channels.size() ==0){
            return;
        }
        for (PushChannel channel : channels) {
            channel.startPush();
        }
    }

    /**
     * A null context keeps the previous one; either way every channel in the current list is
     * started again.
     */
    public void resumePush(Context context) {
        if (context != null) {
            this.context = context;
        }
        startPush();
    }

    /**
     * Reads each key of the sp_push file as a yyyy-MM-dd date and removes entries more than 30
     * days old, so a key dated 31 days ago is removed and one dated 29 days ago is kept. Keys that
     * do not parse are logged and kept. Values are never read, so the unchecked cast to String
     * values does not fail on other value types.
     */
    private void cleanExpiredMessages(Context currentContext) {
        preferences = currentContext.getSharedPreferences("sp_push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, String> map = (Map<String, String>) preferences.getAll();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                PushLog.info(TAG, "deleteOverTime key = " + key);
                // Parses in the device's default time zone, so each key stands for local midnight
                // of that day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(key);
                    // The 30L keeps the product in long arithmetic; in int the 2,592,000,000 ms
                    // result would overflow.
                    if ((System.currentTimeMillis() - date.getTime()) > 30L * 24 * 60 * 60 * 1000) {
                        PushLog.info(TAG, "deleteOverTime key = " + (System.currentTimeMillis() - date.getTime()));
                        editor.remove(key);
                    }
                } catch (ParseException e) {
                    PushLog.error(TAG, "deleteExpireMsg exception");
                    e.printStackTrace();
                }
            }
        }
        // apply saves the removals asynchronously, so init does not wait for storage.
        editor.apply();
    }

    /**
     * 从pushSDK获取getui id；若出错，则为""。
     */
    public String getGetuiId() {
        // Catching Throwable also covers errors such as a missing SDK class; the other id getters
        // below follow the same pattern. If the SDK returns null, that null is returned. The
        // context passed is the one set by init or resumePush, and it is null before either has
        // run.
        String id = "";

        try {
            id = PushManager.getInstance().getClientid(context);
        } catch (Throwable e){
            PushLog.error(TAG, "getGTIdBySDK error");
            e.printStackTrace();
        }

        return id;
    }

    /**
     * 从pushSDK获取jpush id；若出错，则为""。
     */
    public String getJPushId() {
        String id = "";
        try {
            id = JPushInterface.getRegistrationID(context);
        } catch (Throwable e) {
            PushLog.error(TAG, "getJPushIdBySDK error");
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 从pushSDK获取XiaoMi id；若出错，则为""。
     */
    public String getXiaomiId() {
        String id = "";
        try {
            id = MiPushClient.getRegId(context);
        } catch (Throwable e) {
            PushLog.error(TAG, "getXMIdBySDK error");
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 从pushSDK获取Meizu id；若出错，则为""。
     */
    public String getMeizuId() {
        String id = "";
        try {
            // The name is fully qualified because the GeTui PushManager import already uses the
            // simple name.
            id = com.meizu.cloud.pushsdk.PushManager.getPushId(context);
        } catch (Throwable e) {
            PushLog.error(TAG, "getMZIdBySDK error");
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 从pushSDK获取Vivo id；若出错，则为""。
     */
    public String getVivoId() {
        String id = "";
        try {
            id = PushClient.getInstance(context).getRegId();
        } catch (Throwable e) {
            PushLog.error(TAG, "getVivoIdBySDK error");
            e.printStackTrace();
        }
        return id;
    }

    /**
     * If init never created a callback, the event is only logged.
     */
    public void onPushIdReceived(String channel, String pushId) {
        PushLog.info(TAG, "收到PushId, channel=" + channel + ", id=" + pushId);
        Bundle bundle = new Bundle();
        bundle.putString("args_channel", channel);
        bundle.putString("args_registration_id", pushId);

        if (callback != null) {
            callback.onPushIdReceived(channel, pushId, context);
        }
    }

    public void onMessageReceived(String channel, String pushMsg, boolean isPassthrough) {
        // isPassthrough only chooses the log label here and is passed on to the callback
        // unchanged.
        String msgType = isPassthrough ? "收到透传Push" : "收到通知栏Push";
        PushLog.info(TAG, msgType + ", channel=" + channel + ", message=" + pushMsg);
        Bundle bundle = new Bundle();
        bundle.putString("args_channel", channel);
        bundle.putString("args_message", pushMsg);

        if (callback != null) {
            callback.onMessageReceived(channel, pushMsg, isPassthrough, context);
        }
    }

    public void onNotificationClicked(String channel, String pushMsg) {
        PushLog.info(TAG, "点击通知栏Push, channel=" + channel + ", message=" + pushMsg);
        Bundle bundle = new Bundle();
        bundle.putString("args_channel", channel);
        bundle.putString("args_message", pushMsg);

        if (callback != null) {
            callback.onNotificationClicked(channel, pushMsg, context);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns true when any bit of flag is set in flags: for flags 6 and flag 4, 6 & 4 = 4, so it
     * returns true. Flags -1 has every bit set and passes every test.
     */
    private boolean isFlagSet(int flags, int flag) {
        return (flags & flag) != 0;
    }

}
