package com.netease.cm.push;

import android.content.Context;

import java.util.Map;

/**
 * PushCallbackDispatcher calls these in registration order, and a true return stops later
 * callbacks for that event.
 */
public interface PushCallback {
    /**
     * 收到了push 消息
     *
     * @param type 消息类型
     * @param data 推送数据
     * @param isThrough 透传消息
     */
    boolean onPushReceive(String type, Map<String, Object> data, boolean isThrough, Context context);

    /**
     * 点击了push 消息
     *
     * @return 如果返回true 表示已处理，否则不做处理
     */
    boolean onPushClick(String type, Map<String, Object> data, Context context);

    /**
     * 收到了push id
     */
    boolean onReceivePushId(String type, String data, Context context);
}
