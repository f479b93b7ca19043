/*
 * Registers the device with a NetEase push service through the ServiceManager singleton, keyed by
 * the device id given to the constructor. During initialization it reads the host from metadata
 * and initializes the SDK on a fixed port. It then reads the domain and product key back from the
 * SDK, and registers with a listener that retries once on failure. It also adds handlers that log
 * connect and disconnect. onStart later starts the service, but only if the singleton was
 * obtained.
 */
package com.netease.push.newpush.channel;

import android.content.Context;
import android.text.TextUtils;

import com.netease.push.newpush.receiver.PushHYReceiver;
import com.netease.push.newpush.util.PushEnvUtils;
import com.netease.push.newpush.util.PushLog;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventListener;
import com.netease.pushservice.event.EventType;

import java.util.HashMap;
import java.util.Map;

public class NetEasePushChannel extends BasePushChannel {

    /**
     * Sent to the service under the key oldDeviceId; if it is empty, initialization stops before
     * the SDK is touched.
     */
    private String deviceId;

    /**
     * These three values are filled in onInit and read again by the retry listener, so the retry
     * uses the same values as the first attempt.
     */
    private String productKey;
    private String productVersion;
    private String domain;
    private ServiceManager sdk;

    /**
     * This calls the no-argument super constructor so that deviceId is assigned before initPush
     * runs onInit, which needs it.
     */
    public NetEasePushChannel(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        initPush();
    }

    @Override
    public void onInit() {

        if (TextUtils.isEmpty(deviceId)) {
            PushLog.info(tag, "deviceId is empty, HYPushService init failed.");
            // Returning here leaves sdk null, so onStart will not start the service.
            return;
        }

        sdk = ServiceManager.getInstance();
        String host = PushEnvUtils.getMetaString(context, "NETEASE_HOST");
        if (TextUtils.isEmpty(host)) {
            PushLog.info(tag, "host is empty , can not init");
            return;
        }
        // The port is fixed at 6002; only the host comes from metadata.
        int port = 6002;
        sdk.init(host, port, context);
        // domain and productKey come from the SDK's own properties and are read only after init.
        domain = sdk.getProperty("NETEASE_DOMAIN");
        productKey = sdk.getProperty("NETEASE_PRODUCT_KEY");
        productVersion = PushEnvUtils.getVersionName(context);

        // The same map object is passed to the first attempt and to the retry.
        final Map<String, String> param = new HashMap<>();
        param.put("oldDeviceId", deviceId);
        param.put("packageName", context.getPackageName());
        param.put("receiverClass", PushHYReceiver.class.getName()); // 自定义Receiver

        //执行注册
        sdk.register(context, domain, productKey, productVersion,
                param, new EventListener() {
                    @Override
                    public void onEvent(Event event) {
                        // Only one retry happens; if the second attempt is not handled, the
                        // failure is only logged.
                        if (event.isHandled()) {
                            PushLog.info(tag, "register successfully");
                        } else {
                            //注册失败，移除事件处理后使用相同参数重新注册
                            sdk.removeEventHandler(context);
                            sdk.register(context, domain,
                                    productKey,
                                    productVersion,
                                    param,
                                    new EventListener() {
                                        @Override
                                        public void onEvent(Event event) {
                                            if (event.isHandled()) {
                                                PushLog.info(tag, "register successfully");
                                            } else {
                                                PushLog.info(tag, "register failed");
                                            }
                                        }
                                    });
                        }
                    }
                });

        // These handlers are added after register returns. They only log connect and disconnect.
        sdk.addEventHandler(context, EventType.SERVICE_CONNECT, new EventListener() {
            @Override
            public void onEvent(Event event) {
                PushLog.info(tag, "register successfully");
            }
        });
        sdk.addEventHandler(context, EventType.SERVICE_DISCONNECT, new EventListener() {
            @Override
            public void onEvent(Event event) {
                PushLog.info(tag, "disconnect from server!!!");
            }
        });
        PushLog.info(tag, "ServiceManager init");
    }


    @Override
    public void onStart() throws Exception {
        // Debug output is switched off before every start attempt, whether or not sdk is set.
        ServiceManager.enableDebug(false);
        // sdk is null when onInit returned on an empty deviceId or threw before getInstance
        // returned.
        if (sdk != null) {
            sdk.startService(context);
        }
    }

}
