/*
 * Builds a reconnect request and hands it to the push service. It reads the NETEASE_DOMAIN
 * manifest meta-data and collects every per-topic timestamp and signature stored in the
 * NetEasePushService preferences, which PushServiceSystemReceiver writes. It then packs these with
 * the device UUID and the last broadcast and attachment timestamps into a message from
 * PushUtil.transformJSONData, and starts PushServiceNews_V1 with that message and the domain as
 * extras.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.core.PushServiceNews_V1;
import com.netease.pushservice.util.Logger;
import com.netease.pushservice.util.PushUtil;

import java.util.Map;

public class PushServiceReconnectReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = Logger.getTag(PushServiceReconnectReceiver.class);

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(LOG_TAG, "onReceive()...");

		// The outer catch of Throwable keeps any failure, such as a non-String stored value at the
		// timestamp cast, from escaping onReceive.
		try {
			SharedPreferences preferences = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
			String timestampsCache = "";
			// Stays empty if the meta-data key is absent or the package lookup fails; the ':'
			// separators are still added after it below.
			String NETEASE_DOMAIN = "";
			
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
		                PackageManager.GET_META_DATA);
	
				if (appInfo.metaData != null) for (final String key : appInfo.metaData.keySet()) {
					if(key.equals("NETEASE_DOMAIN")) NETEASE_DOMAIN = (String) appInfo.metaData.get(key);
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				Logger.error(LOG_TAG, "failed to find package name --> namenotfound exception", e);
			}
			
			Intent serviceIntent = new Intent(context, PushServiceNews_V1.class);
			
			Map<String, ?> preferencesData = preferences.getAll();
			for(String key : preferencesData.keySet()) {
				// Each timestamp key adds one "topic:timestamp:signature;" entry. For example, the
				// prefix plus "news" holding "123" with signature "abc" gives "news:123:abc;". A
				// missing signature leaves the third field empty.
				if(key.startsWith("com.netase.pomelo.timestamp_G4")) {
					String topic = key.replaceFirst("com.netase.pomelo.timestamp_G4", "");
					timestampsCache += topic + ":" +
						(String)preferencesData.get(key) + ":" +
						preferences.getString("com.netase.pomelo.signature_G4" + topic, "") + ";";
				}
			}
			
			// drop the trailing separator
			if(!timestampsCache.equals(""))
				timestampsCache = timestampsCache.substring(0, timestampsCache.length() - 1);
			
			String uuid = PushUtil.generateUUID(context);
			
			// Timestamps never stored default to "0", so domain "d" with nothing saved sends "d:0"
			// for both the broadcast and the attachment field.
			serviceIntent.putExtra("pomelo_reconnect_message",
					PushUtil.transformJSONData(MessageType.reconnect2, null, null, uuid,
					NETEASE_DOMAIN + ":" + preferences.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0"),
					NETEASE_DOMAIN + ":" + preferences.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0"),
					timestampsCache));
			serviceIntent.putExtra("pomelo_reconnect_domain", NETEASE_DOMAIN);
			
			try {
				context.startService(serviceIntent);
			} catch (SecurityException e) {
				Logger.error(LOG_TAG, "start service error because of security Exception.");
			}
			catch (Exception e) {
				Logger.error(LOG_TAG, "start service error.");
			}
		}
		catch(Throwable e) {
			Logger.error(LOG_TAG, "error occurs.", e);
		}
	}
}
