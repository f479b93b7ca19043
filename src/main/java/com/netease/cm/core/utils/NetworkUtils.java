/*
 * Reports whether the active network, read from the connectivity service of the context held by
 * CoreManager, is currently connected.
 */
package com.netease.cm.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.netease.cm.core.CoreManager;

public class NetworkUtils {

	public static boolean isNetworkConnected() {
		boolean isConnected = false;
		// Any exception from the lookup is printed and leaves the result false.
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) CoreManager.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network means there is no network, so the method returns false.
			if (connectivityManager.getActiveNetworkInfo() != null) {
				isConnected = connectivityManager.getActiveNetworkInfo().isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

}
