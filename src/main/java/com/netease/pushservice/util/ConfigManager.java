/*
 * Constructing it saves the push server address, and the manifest product key if one is declared,
 * into shared preferences; getProperty reads any manifest meta-data value as a string.
 */
package com.netease.pushservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Settings of the push service. The server address given at init and the app's product key are
 * stored in the "NetEasePushService" preferences, where PushServiceNews_V1 reads them when it
 * starts; other properties are the app's manifest meta-data.
 */
public class ConfigManager {

	private static final String LOG_TAG = Logger.getTag(ConfigManager.class);

	private final Context context;

	public ConfigManager(String host, int port, Context context) {
		this.context = context;
		SharedPreferences.Editor editor = context.getSharedPreferences("NetEasePushService",
				Context.MODE_PRIVATE).edit();
		// Host and port are written on every construction, replacing what an earlier one stored.
		editor.putString("NETEASE_POMELO_HOST", host);
		editor.putInt("NETEASE_POMELO_PORT", port);
		String productKey = getProperty("NETEASE_PRODUCT_KEY");
		if (productKey != null) {
			editor.putString("NETEASE_SDK_KEY", productKey);
		}
		// commit writes synchronously, so the values are on disk before the constructor returns
		// and any reader started afterwards sees them.
		editor.commit();
	}

	/**
	 * The manifest meta-data value of key, or null when it is not declared.
	 */
	public String getProperty(String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null || info.metaData.get(key) == null) {
				return null;
			}
			// Meta-data may hold numbers or booleans; String.valueOf turns, for example, an
			// integer 123 into "123".
			return String.valueOf(info.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(LOG_TAG, "could not read meta-data " + key, e);
			return null;
		}
	}
}
