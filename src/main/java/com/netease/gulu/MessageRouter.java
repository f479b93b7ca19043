/*
 * Answers named requests from the Flutter side with device, storage, upgrade, dynamic and channel
 * data. handleMessage maps each known name to a native call, then passes the message to the
 * listener if one is set. It replies only if that case produced a non-null result. Cases such as
 * account_data and upgrade_install set no result and send no reply here.
 */
package com.netease.gulu;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.galaxy.Analytics;
import com.netease.gulu.dynamic.DynamicManager;
import com.netease.gulu.upgrade.UpgradeManager;
import com.netease.gulu.util.ChannelUtils;
import com.netease.gulu.util.SystemUtils;

import io.flutter.plugin.common.BasicMessageChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessageRouter implements MainActivity.MessageHandler {

    private InteractListener listener;

    private Activity activity;

    MessageRouter(Activity activity, InteractListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void handleMessage(String messageName, Map<String, Object> params, BasicMessageChannel.Reply<Object> reply) {
        // Empty names, or a router without an activity, get no reply and never reach the listener.
        if (TextUtils.isEmpty(messageName) || activity == null) {
            return;
        }
        Object result = null;
        switch (messageName) {
            case "system_deviceId":
                result = Analytics.getDeviceId(activity);
                break;
            case "account_data":
                UserSession.getInstance().setAccount((String) params.get("account_main"));
                break;
            case "video_download_data":
                HashMap<String, Object> downloadData = new HashMap<>();
                // The path is returned whether or not the write permission is granted.
                boolean hasPermission = SystemUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                downloadData.put("hasPermission", hasPermission);
                File media = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                downloadData.put("videoDownloadPath", media.getAbsolutePath());
                result = downloadData;
                break;
            case "system_available_rom_size":
                result = SystemUtils.getAvailableDataSize();
                break;
            case "upgrade_download_start":
                // startDownload also receives the reply; if it returns a non-null value, that
                // value is also sent by the reply at the end.
                result = UpgradeManager.getInstance().startDownload(params, reply);
                break;
            case "upgrade_download_progress":
                // The result stays null, so only UpgradeManager can answer through the reply.
                UpgradeManager.getInstance().reportProgress(params, reply);
                break;
            case "upgrade_install":
                UpgradeManager.getInstance().install(params);
                break;
            case "dynamic_info":
                DynamicManager.getInstance().onDynamicInfo((String) params.get("url"), (String) params.get("md5"));
                break;
            case "check_support_h265":
                result = SystemUtils.hasHevcDecoder();
                break;
            case "get_miui_version":
                result = SystemUtils.getMiuiVersion();
                break;
            case "get_channel_id":
                result = ChannelUtils.getChannelId(activity);
                break;
            default:
                break;
        }
        // Runs for every name, unknown ones included, and always before the reply below.
        if (listener != null) {
            listener.handleMessage(messageName, params, reply);
        }
        // A null result means no reply from here, for example for unknown names.
        if (result != null) {
            reply.reply(result);
        }
    }
}
