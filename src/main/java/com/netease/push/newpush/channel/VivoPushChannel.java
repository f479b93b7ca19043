/*
 * Starts vivo push in onStart by initializing the PushClient and then turning push on with a
 * listener. The listener only logs the state code it receives, next to a message chosen for that
 * code.
 */
package com.netease.push.newpush.channel;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.netease.push.newpush.util.PushLog;

public class VivoPushChannel extends BasePushChannel {

    public VivoPushChannel(Context context) {
        super(context);
    }

    /**
     * Created on first use by getListener and reused after that, so repeated startPush calls pass
     * the same listener.
     */
    private IPushActionListener listener;

    @Override
    protected void onStart() throws Exception {
        // 初始化push
        PushClient.getInstance(context).initialize();

        // turnOnPush is called after initialize on the same PushClient instance.
        PushClient.getInstance(context).turnOnPush(getListener());
    }

    /**
     * synchronized makes concurrent callers see a single listener instead of each creating its
     * own.
     */
    private synchronized IPushActionListener getListener() {
        if (listener == null) {
            listener = new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {

                    String msg;
                    // 根据返回值进行相关处理
                    switch (state) {
                        case 0:
                            msg = "操作成功";
                            break;
                        case 1:
                            msg = "操作成功，未操作前已设置成功";
                            break;
                        case 1001:
                            msg = "一天内调用次数超标";
                            break;
                        case 1002:
                            msg = "操作频率过快";
                            break;
                        case 1003:
                            msg = "操作超时";
                            break;
                        case 1004:
                            msg = "应用处于黑名单";
                            break;
                        case 1005:
                            msg = "当前Push服务不可用";
                            break;
                        case 101:
                            msg = "系统不支持";
                            break;
                        case 102:
                            msg = "初始化异常";
                            break;
                        case 10000:
                            msg = "未知异常";
                            break;
                        default:
                            msg = "default";
                            break;
                    }
                    PushLog.info(tag, "startPush response state: message=" + msg + " code=" + state);
                }
            };
        }

        return listener;
    }
}
