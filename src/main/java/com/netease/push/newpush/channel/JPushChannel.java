/*
 * Starts JPush in onStart by initializing the SDK with the stored context and then resuming push;
 * there is no onInit step.
 */
package com.netease.push.newpush.channel;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushChannel extends BasePushChannel {

    public JPushChannel(Context context) {
        super(context);
    }

    @Override
    protected void onStart() throws Exception {
        JPushInterface.init(context); // 初始化 JPush
        JPushInterface.resumePush(context); // 恢复推送服务
    }
}
