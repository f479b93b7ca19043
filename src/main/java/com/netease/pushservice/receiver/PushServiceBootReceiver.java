/*
 * Starts the push service on any broadcast it receives, unless the default shared preferences hold
 * "autopost" set to false.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.pushservice.core.PushServiceNews_V1;
import com.netease.pushservice.util.Logger;

public class PushServiceBootReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = Logger.getTag(PushServiceBootReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(LOG_TAG, "onReceive()...");
		final Intent serviceIntent = PushServiceNews_V1.createIntent(context);
	    final SharedPreferences prefs = PreferenceManager
	            .getDefaultSharedPreferences(context);

	    // A missing "autopost" key counts as enabled, so the service is started until something
	    // stores false under that key.
	    boolean isServiceActive = prefs.getBoolean("autopost", true);

	    if (isServiceActive) {
	    	// Start failures are only logged, so a refused or failing start does not escape
	    	// onReceive.
	    	try {
				context.startService(serviceIntent);
			} catch (SecurityException e) {
				Logger.error(LOG_TAG, "start service error because of security Exception.");
			}
			catch (Exception e) {
				Logger.error(LOG_TAG, "start service error.");
			}
	    }
	}
}
