/*
 * Handles push events from the push library. Only a push that arrives while the app is in the
 * foreground gets a notification from PushManager and a tracking event; clicks and push IDs are
 * not handled, and every callback returns false.
 */
package com.netease.gulu.push;

import android.content.Context;

import com.netease.cm.push.PushCallback;
import com.netease.gulu.analytics.GalaxyHelper;

import java.util.Map;

public class PushExtensionImpl implements PushCallback {

    /**
     *
     * @param proxy push代理的名字
     * @param data push的数据
     * @param inForeground 是否存在前台
     * @param context context
     */
    @Override
    public boolean onPushReceive(String proxy, Map<String, Object> data, boolean inForeground, Context context) {
        if (inForeground) {
            PushBean pushBean = PushBean.getPushBean(data);
            // showNotification returns at once for a null bean, which happens when data is null.
            PushManager.getInstance().showNotification(pushBean);
            if (pushBean != null) {
                // Tracking needs the bean, so it is skipped when the push carried no data.
                GalaxyHelper.trackPush(proxy, pushBean.messageId, pushBean.scheme);
            }
        }
        return false;
    }

    @Override
    public boolean onPushClick(String proxy, Map<String, Object> data, Context context) {
        return false;
    }

    @Override
    public boolean onReceivePushId(String proxy, String pushId, Context context) {
        return false;
    }
}
