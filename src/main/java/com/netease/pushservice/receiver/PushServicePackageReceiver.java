/*
 * Reacts to package removal and installation broadcasts for apps that registered a push domain in
 * register_domain.dat. On removal, and only when checkIfRunning finds a task of this app, it waits
 * a random delay and then starts the push message service. The service receives either the number
 * of service apps or the removed package's domain. On installation, it drops the added package's
 * domain from the uninstall.dat set and deletes the file once the set is empty. Every error in
 * onReceive is caught and logged.
 */
package com.netease.pushservice.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.netease.pushservice.util.DataStore;
import com.netease.pushservice.util.Logger;
import com.netease.pushservice.util.PushUtil;

import java.util.List;
import java.util.Set;

public class PushServicePackageReceiver extends BroadcastReceiver {
	private static final String TAG = Logger.getTag(PushServicePackageReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(TAG, "onReceive()...");

		try {
			if (intent == null || intent.getAction() == null
					|| intent.getDataString() == null) {
				return;
			}

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

				Logger.debug(TAG, "receive remove application broadcast");
				// substring(8) strips the leading package: scheme from a data string such as
				// package:com.example.app, leaving com.example.app.
				String removedPackageName = intent.getDataString()
						.substring(8);
				Set<String> domains = PushUtil.getRegisteredDomains();
				String removedDomain = DataStore.getValue("register_domain.dat",
								removedPackageName);
				boolean isRunning = checkIfRunning(context);
				if (!isRunning) {
					Logger.debug(TAG, "there is no running application.");
					return;
				}

				// Nothing is sent when the removed package had no stored domain, when no domains
				// are registered, or when exactly one domain is registered.
				if (removedDomain == null || domains == null
						|| domains.size() == 1) {
					return;
				}

				String uninstall = DataStore.getValue(
						"register_domain.dat", removedPackageName);

				int appCount = PushUtil.getServiceAppCount(context);
				Intent service = new Intent();
				service.setAction("netease.pomelo.push.dl.new.messageservice_V1");

				// The service goes to the package from getServicePackage when it returns one, otherwise to this
				// app.
				if (PushUtil.getServicePackage(context) != null) {
					service.setPackage(PushUtil.getServicePackage(context));
				} else {
					service.setPackage(context.getPackageName());
				}
				if (appCount > 1) {
					service.putExtra("pomelo_has_service", appCount);
				} else {
					service.putExtra("pomelo_uninstall", uninstall);
				}
				// Blocks the broadcast thread for the delay from PushUtil.randomWaitTime(3000) before starting the
				// service.
				SystemClock.sleep(PushUtil.randomWaitTime(3000));
				try {
					context.startService(service);
				} catch (SecurityException e1) {
					Logger.error(TAG, "start service error because of security Exception.");
				} catch (Exception e1) {
					Logger.error(TAG, "start service error.");
				}

			} else if (intent.getAction().equals(
					Intent.ACTION_PACKAGE_ADDED)) {
				
				Logger.debug(TAG, "receive add application broadcast");
				String addedPackageName = intent.getDataString().substring(8);
				String addedDomain = DataStore.getValue("register_domain.dat", addedPackageName);
				if(addedDomain == null){
					return;
				}
				Set<String> uninstallDomains = DataStore.getValues("uninstall.dat");
				if(uninstallDomains != null){
					boolean existInUninstall = false;
					for(String domain : uninstallDomains){
						if(addedDomain.equals(domain)){
							existInUninstall = true;
							break;
						}
					}
					
					// Only a domain found in the uninstall set is removed, and the file is
					// rewritten or deleted only in that case.
					if(existInUninstall == true){
						uninstallDomains.remove(addedDomain);
						
						if(uninstallDomains.size() == 0){
							DataStore.deleteFile("uninstall.dat");
						}else{
							DataStore.writeValues("uninstall.dat", uninstallDomains);
						}
					}
				}
			}

		} catch (Throwable e) {
			Logger.error(TAG, "error occurs.", e);
		}
	}

	/**
	 * Returns true when any of up to 100 running tasks has both its top and base activity in this
	 * app's package. If the package lookup fails, the name stays empty and no task matches. On
	 * newer Android versions getRunningTasks is restricted and may report only the caller's own
	 * tasks.
	 */
	private boolean checkIfRunning(Context context) {
		Logger.debug(TAG, "checkIfRunning()...");
		boolean result = false;
		String myPackageName = "";
		try {
			myPackageName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException ex) {
			Logger.debug(TAG, "could not find package name --> NameNotFound exception", ex);
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(myPackageName)
					&& info.baseActivity.getPackageName().equals(myPackageName)) {
				result = true;
			}
		}
		return result;
	}
}
