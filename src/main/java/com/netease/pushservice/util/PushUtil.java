/*
 * Static helpers for the push client: they build topic strings, JSON payloads and message ids,
 * turn server acknowledgement JSON into Event objects, and pass events to listeners kept in a
 * caller-owned map keyed by Context. They also derive a device identifier, look at running and
 * installable push services through ActivityManager and PackageManager, fetch an HTTP body, and
 * hand out a lazily created shared thread pool. Two pieces of static state are shared across
 * calls: the msgId counter behind generateMsgId and the pool behind getThreadPool.
 * transformJSONData reads its varargs by position, so callers must pass them in the order each
 * message type expects.
 */
package com.netease.pushservice.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventExtra;
import com.netease.pushservice.event.EventListener;
import com.netease.pushservice.event.EventType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a main class which provide some common functions
 */
public class PushUtil {

	private static final String TAG = Logger.getTag(PushUtil.class);

	/**
	 * Transform the topic to append message type
	 */
	public static String transformTopic(MessageType messageType, String topic) {
		Logger.debug(TAG, "transformTopic()...");

		// The result is the topic, a slash, then the type's string form; for example, topic "news"
		// with a type whose string is "ordinary" gives "news/ordinary".
		StringBuffer temp = new StringBuffer();
		temp.append(topic).append("/").append(messageType.toString());
		return temp.toString();
	}

	/**
	 * Transform the ACK message to event which can be processed by client
	 */
	public static Event transformEvent(MessageType messageType, String json) {
		Logger.debug(TAG, "transformEvent()...");
		Event event = new Event();

		int code;
		try {
			// A parse error, or a missing or non-integer "code" field, lands in the catch and
			// returns null, so callers must handle a null event.
			JSONObject jsonObject = new JSONObject(json);
			event.setPayload(jsonObject);
			code = jsonObject.getInt("code");
		} catch (JSONException e) {
			Logger.error(TAG, "new JSONObject failed --> JSON exception ", e);
			return null;
		}

		// Only code 200 sets handled to true; any other code leaves handled unset and attaches the
		// code with a reason looked up from ErrorMessages.
		if (code == 200) {
			event.setHandled(true);
			event.setExtra(null);
		} else {
			EventExtra eventExtra = new EventExtra();
			eventExtra.setCode(code);
			eventExtra.setDetail(ErrorMessages.getErrorReason(code));
			event.setExtra(eventExtra);
		}
		// Types without a mapping here return null even though payload and extra were already
		// filled in, so only the ack and service_* types produce an event.
		switch (messageType) {
		case registerack:
			event.setType(EventType.REGISTER);
			break;
		case bindack:
			event.setType(EventType.BIND_ACCOUNT);
			break;
		case cancel_bindack:
			event.setType(EventType.CANCEL_BIND_ACCOUNT);
			break;
		case reportInfoack:
			event.setType(EventType.REPORT_INFORMATION);
			break;
		case service_connect:
			event.setType(EventType.SERVICE_CONNECT);
			break;
		case service_disconnect:
			event.setType(EventType.SERVICE_DISCONNECT);
			break;
		case service_connect_failed:
			event.setType(EventType.SERVICE_CONNECT_FAILED);
			break;
		case service_send_failed:
			event.setType(EventType.SERVICE_SEND_FAILED);
			break;
		case service_heartbeat_failed:
			event.setType(EventType.SERVICE_HEARTBEAT_FAILED);
			break;
		default:
			Logger.error(TAG, "error system message type");
			return null;
		}

		Logger.debug(TAG, "event success is : " + event.isHandled()
				+ " event type: " + event.getType().toString());
		return event;
	}

	/**
	 * Build the JSON payload for the given message type
	 * 
	 * @return JSON string; the expected parameters differ per message type
	 */
	public static String transformJSONData(MessageType messageType,
			Map<String, String> clientData, Set<String> set, String... parameters) {
		Logger.debug(TAG, "transformJSONData()...");

		// Client data goes in first, so a later put with the same key, such as msgId, replaces the
		// client's value.
		JSONObject jsonObject = new JSONObject();
		// first put client's extra data to JSON object
		if (clientData != null) {
			Set<Map.Entry<String, String>> entries = clientData.entrySet();
			for (Map.Entry<String, String> entry : entries) {
				try {
					// Entries with null values are skipped instead of stored.
					if (entry.getValue() != null) {
						jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// get topic domains
		String[] topics = null;
		String domains = "";
		// The set is joined with ';', so a set holding a and b gives "a;b" in the set's iteration
		// order. A null set leaves topics null and domains empty, and an empty set gives an empty
		// array and empty domains.
		if(set != null) {
			topics = set.toArray(new String[set.size()]);
			
			for (int i = 0; i < topics.length; i++) {
				if (i != (topics.length - 1)) {
					domains += topics[i] + ";";
				} else {
					// the last topic need not plus ';'
					domains += topics[i];
				}
			}
		}
		
		// Each case reads fixed positions, so the array needs at least as many entries as the
		// case's highest index. A shorter one throws ArrayIndexOutOfBoundsException, which the
		// JSONException catches do not handle.
		switch (messageType) {
		case service_connect:
		case service_disconnect:
		case service_connect_failed:
		case service_send_failed:
		case service_heartbeat_failed:
			try {
				jsonObject.put("code", parameters[0]);
			} catch (JSONException e) {
				Logger.error(TAG, "add service_event message failed --> JSON exception ", e);
			}
			break;
		// register needs parameters 0 to 6; bind needs those plus 7 to 11 for user, timestamp,
		// signature, nonce and expire_time.
		case register:
		case bind:
			try {
				jsonObject.put("deviceId", parameters[0]);
				jsonObject.put("deviceModel", parameters[1]);
				jsonObject.put("osVersion", parameters[2]);
				jsonObject.put("sdkVersion", parameters[3]);
				jsonObject.put("productVersion", parameters[4]);
				jsonObject.put("productKey", parameters[5]);
				jsonObject.put("msgId", parameters[6]);
				if (messageType == MessageType.bind) {
					jsonObject.put("user", parameters[7]);
					jsonObject.put("timestamp", parameters[8]);
					jsonObject.put("signature", parameters[9]);
					jsonObject.put("nonce", parameters[10]);
					jsonObject.put("expire_time", parameters[11]);
				}
			} catch (JSONException e) {
				Logger.error(TAG,
						"add register|bind message failed--> JSON exception ", e);
			}
			break;
		// Here parameters[0] is a flag, not a field: when it is "yes", the nonce taken from
		// parameters[7] is removed again, so nine entries are still required.
		case reg_bind:
			try {
				jsonObject.put("user", parameters[1]);
				jsonObject.put("deviceId", parameters[2]);
				jsonObject.put("timestamp", parameters[3]);
				jsonObject.put("msgId", parameters[4]);
				jsonObject.put("signature", parameters[5]);
				jsonObject.put("productKey", parameters[6]);
				jsonObject.put("nonce", parameters[7]);
				jsonObject.put("expire_time", parameters[8]);
				if (parameters[0].equals("yes") && jsonObject.has("nonce")) {
					jsonObject.remove("nonce");
				}
			} catch (JSONException e) {
				Logger.error(TAG,
						"add reg_bind message failed--> JSON exception ", e);
			}
			break;
		case cancel_bind:
			try {
				jsonObject.put("user", parameters[0]);
				jsonObject.put("msgId", parameters[1]);
				jsonObject.put("deviceId", parameters[2]);
			} catch (JSONException e) {
				Logger.error(TAG, "add cancel_bind message failed --> JSON exception ",
						e);
			}
			break;
		// users is added only when a set was passed, and it holds the ';'-joined set even when
		// that set is empty.
		case reconnect:
			try {
				jsonObject.put("deviceId", parameters[0]);
				jsonObject.put("broadcast", parameters[1]);
				jsonObject.put("attachment", parameters[2]);
				if (topics != null) {
					jsonObject.put("users", domains);
				}
			} catch (JSONException e) {
				Logger.error(TAG, "add reconnect message failed --> JSON exception ", e);
			}
			break;
		// Unlike reconnect, users comes from parameters[3], and broadcast, attachment and users
		// are each left out when passed as an empty string; these three entries must be non-null
		// for the equals checks.
		case reconnect2:
			try {
				jsonObject.put("deviceId", parameters[0]);
				if (!parameters[1].equals("")) {
					jsonObject.put("broadcast", parameters[1]);
				}
				if (!parameters[2].equals("")) {
					jsonObject.put("attachment", parameters[2]);
				}
				if (!parameters[3].equals("")) {
					jsonObject.put("users", parameters[3]);
				}
			} catch (JSONException e) {
				Logger.error(TAG, "add reconnect2 message failed --> JSON exception ", e);
			}
			break;
		case offline:
			try {
				jsonObject.put("deviceId", parameters[0]);
				jsonObject.put("broadcast", parameters[1]);
				jsonObject.put("attachment", parameters[2]);
				if (topics != null) {
					jsonObject.put("users", domains);
				}
			} catch (JSONException e) {
				Logger.error(TAG, "add offline message failed --> JSON exception ", e);
			}
			break;
		// domains is always added here, as an empty string when no set was passed.
		case uninstall:
			 try {
				 jsonObject.put("deviceId", parameters[0]);
				 jsonObject.put("domains", domains);
			 } catch (JSONException e) {
				 Logger.error(TAG, "add uninstall message failed --> JSON exception ", e);
			 }
			 break;
		// For ack the set supplies message ids, joined with ';' into msgIds, while parameters[1]
		// gives the types.
		case ack:
			try {
				jsonObject.put("user", parameters[0]);
				jsonObject.put("msgIds", domains);
				jsonObject.put("types", parameters[1]);
			} catch (JSONException e) {
				Logger.error(TAG, "add ack message failed --> JSON exception ", e);
			}
			break;
		case verify:
			try {
				jsonObject.put("key", parameters[0]);
				jsonObject.put("platform", parameters[1]);
			} catch (JSONException e) {
				Logger.error(TAG,
						"add verify message failed --> JSON exception ", e);
			}
			break;
		case ordinary:
			try {
				jsonObject.put("msgId", parameters[0]);
				jsonObject.put("domain", parameters[1]);
				jsonObject.put("deviceId", parameters[2]);
			} catch (JSONException e) {
				Logger.error(TAG, "add ordinary message failed --> JSON exception ",
						e);
			}
			break;
		case reportInfo:
			try {
				jsonObject.put("msgId", parameters[0]);
				jsonObject.put("domain", parameters[1]);
				jsonObject.put("deviceId", parameters[2]);
			} catch (JSONException e) {
				Logger.error(TAG,
						"add report information message failed --> JSON exception ",
						e);
			}
			break;
		// An unhandled type still returns JSON, holding only the client data.
		default:
			Logger.debug(TAG, "error message type");
			break;
		}
		return jsonObject.toString();
	}

	/**
	 * Create a random number between waitTime * 0.5 and waitTime
	 */
	public static int randomWaitTime(int waitTime) {
		Logger.debug(TAG, "randomWaitTime()...");
		
		// nextDouble lies in [0,1), and values below 0.5 are raised by 0.5, so d lies in [0.5,1)
		// and the result in [waitTime/2, waitTime) before truncation; for example, waitTime 1000
		// with d 0.3 becomes 0.8 and returns 800.
		Random random = new Random();
		double d = random.nextDouble();
		if (d < 0.5) {
			d += 0.5;
		}
		double result = waitTime * d;
		Logger.debug(TAG, "generate a random long number : " + (int)result);
		return (int)result;
	}

	/**
	 * Notify every registered listener of the given event type
	 */
	public static void processEvent(Map<Context, List<EventListener>> mapEventListeners, EventType event) {
		Logger.debug(TAG, "processEvent()...");
		
		// Each listener gets its own new Event, marked handled with no extra, so a listener that
		// changes its event does not affect the others.
		for (Map.Entry<Context, List<EventListener>> entry : mapEventListeners.entrySet()) {
			List<EventListener> listeners = entry.getValue();
			if(listeners != null) {
				for (EventListener listener : listeners) {
					Event e = new Event();
					e.setHandled(true);
					e.setType(event);
					e.setExtra(null);
					listener.onEvent(e);
				}
			}
		}
	}

	/**
	 * Register a listener for the given context
	 */
	public static void addEvent(Map<Context, List<EventListener>> mapEventListeners, Context context, EventListener listener) {
		Logger.debug(TAG, "addEvent()...");
		
		List<EventListener> listeners;
		// A context mapped to null is treated like an absent one. Putting the list back stores a
		// new list and is harmless for an existing one. Duplicates are not checked, so adding one
		// listener twice makes it receive each event twice.
		if (!mapEventListeners.containsKey(context)) {
			listeners = new ArrayList<EventListener>();
		} else {
			listeners = mapEventListeners.get(context);
			if (listeners == null) {
				listeners = new ArrayList<EventListener>();
			}
		}
		listeners.add(listener);
		mapEventListeners.put(context, listeners);
	}
	
	/**
	 * One counter serves every message type, so ids do not repeat across prefixes during a process
	 * run.
	 */
	private static long msgId = 0;
	/**
	 * Generate message id according to message type
	 */
	public static String generateMsgId(MessageType messageType) {
		Logger.debug(TAG, "generateMsgId()...");
		// The reset comes before use, so Long.MAX_VALUE itself is never emitted and the id after
		// it uses 0.
		if (msgId == Long.MAX_VALUE) {
			msgId = 0;
		}
		String id;
		// The prefix marks the type; for example, with the counter at 5 a bind call returns "b5"
		// and leaves the counter at 6. Unmapped types return null and do not advance the counter.
		switch (messageType) {
		case register:
			// register message ID add 'r'
			id = "r" + msgId++;
			break;
		case bind:
			// bind message ID add 'b'
			id = "b" + msgId++;
			break;
		case cancel_bind:
			// unbind message ID add 'c'
			id = "c" + msgId++;
			break;
		case ordinary:
			// ordinary message ID add 's'
			id = "s" + msgId++;
			break;
		case reportInfo:
			id = "i" + msgId++;
			break;
		default:
			Logger.debug(TAG, "error message type to generate message id.");
			id = null;
			break;
		}
		return id;
	}

	/**
	* Get the newest started service version from PushService class name
	* For example: "com.netease.pushservice.core.PushServiceNews_V<version>"
	*/
	public static int getServiceVersion(Context context) {
		Logger.debug(TAG, "getServiceVersion()...");
	
		List<ActivityManager.RunningServiceInfo> services;
		
	    // Any failure reaching ActivityManager, or an empty service list, returns -1, the same
	    // value as finding no match.
	    try
	    {
	        ActivityManager activityManager = (ActivityManager) 
	        		context.getSystemService(Context.ACTIVITY_SERVICE);
	        // may cause performance problem
	        services = activityManager.getRunningServices(Integer
	        		.MAX_VALUE);
	  	} catch (Exception e) {
	  		return -1;
	  	}
	    if (services == null || services.size() == 0) {
	    	return -1;
	    }

		int serviceVersion = -1;
		final String className = "com.netease.pushservice.core.PushServiceNews_V";
		for (int i = 0; i < services.size(); i++) {
			ActivityManager.RunningServiceInfo service = services.get(i);
			ComponentName compn = service.service;

			Logger.info(TAG, "hasService() --> System service: " + compn.getClassName());
			
			// For a started service whose class name contains the prefix, the text after the
			// prefix's length is parsed as its version, and the highest one found wins. A suffix
			// that is not a plain integer makes parseInt throw NumberFormatException out of this
			// method.
			if (compn.getClassName().contains(className)
					&& service.started) {
				// hit in the service
				int version = Integer.parseInt(compn.getClassName().substring(
						className.length()));
				if (version > serviceVersion) {
					serviceVersion = version;
				}
			}
		}
		return serviceVersion;
	}
	
	/**
	 * Generate uuid according to IMEI
	 * @return uuid
	 */
	public static String generateUUID(final Context context) {
		Logger.debug(TAG, "generateUUID()...");
		String uuid = null;
		// Emulators use ANDROID_ID. Before Android M the IMEI is tried first, with ANDROID_ID as
		// fallback. From M on the id is Build.SERIAL followed by ANDROID_ID. The fixed suffix is
		// then appended in every branch.
		if (isEmulator(context)) {
			uuid = android.provider.Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			try {
				uuid = getPhoneIMEI(context);
				if (TextUtils.isEmpty(uuid))
				{
					uuid = android.provider.Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
			} catch (Exception e) {
				Logger.error(TAG, "get wifi mac address failed", e);
			}

			// A null on this path becomes an empty string, so the returned id is then just the
			// suffix.
			if (uuid == null) {
				uuid = "";
			}
		} else {
			uuid = android.os.Build.SERIAL + android.provider.Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		uuid += "_G4";
		Logger.debug("uuid is :", uuid);
		return uuid;
	}

	/**
	 * Judge whether the software is run in emulator
	 */
	private static boolean isEmulator(Context context) {
		Logger.debug(TAG, "isEmulator()...");

		// The IMEI check runs only before Android M; from M on only the build model and brand
		// decide.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			String imei = "";
			try {
				imei = getPhoneIMEI(context);
			} catch (Exception e) {
				Logger.error(TAG, "isEmulator() cannot get imei...");
			}

			// If reading fails, imei stays empty, and a null IMEI also fails this equals, so
			// detection falls through to the Build checks.
			if ("000000000000000".equals(imei)) {
				return true;
			}
		}

		return Build.MODEL.equalsIgnoreCase("sdk")
				|| Build.MODEL.equalsIgnoreCase("google_sdk")
				|| Build.BRAND.equalsIgnoreCase("generic");
	}

	/**
	 * Get phone IMEI
	 */
	private static String getPhoneIMEI(Context context) {
		Logger.debug(TAG, "getPhoneIMEI()...");

		// Callers wrap this in try/catch, since reading the device id can throw, for example when
		// the phone-state permission is missing.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * Get HTTP response body of a GET request
	 */
	public static String getHttpResponse(String urlStr) {
		Logger.debug(TAG, "getHttpResponse()...");
		String result = "";
		// Any error is logged and returns whatever text was read so far, often the empty string;
		// HttpURLConnection's getInputStream throws for error status codes, so those end up here
		// too.
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			//设置连接超时为5秒
			conn.setConnectTimeout(5000);
			//设置读取超时为3秒
			conn.setReadTimeout(3000);
			// 设置请求方式
			conn.setRequestMethod("GET");
			//读取返回值
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// Lines are joined without their line breaks.
			String line;
			while ((line = br.readLine()) != null) {
				result += line;
			}
			br.close();
		} catch (Exception e) {
			Logger.error(TAG, "http request error", e);
		} finally {
			// disconnect sits in finally, so the connection is released on both success and error.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * The domains registered by the apps on this device (the values of register_domain.dat), or
	 * null when there are none.
	 */
	public static Set<String> getRegisteredDomains() {
		// The set from getValues is iterated as package names, and each one's stored domain is
		// looked up. Because the result is a set, two packages with the same domain give one
		// entry.
		Set<String> packages = DataStore.getValues("register_domain.dat");
		if (packages == null) {
			return null;
		}
		Set<String> domains = new HashSet<String>();
		for (String packageName : packages) {
			domains.add(DataStore.getValue("register_domain.dat", packageName));
		}
		return domains;
	}

	/**
	 * How many installed apps carry the push service.
	 */
	public static int getServiceAppCount(Context context) {
		Intent intent = new Intent("netease.pomelo.push.dl.new.messageservice_V1");
		// Counts the services that resolve this action, with flags 0, and a null list counts as
		// zero.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		return services == null ? 0 : services.size();
	}

	/**
	 * The package whose push service is running, or null when none runs.
	 */
	public static String getServicePackage(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Unlike getServiceVersion, this matches by prefix and returns the first started
			// match, not the highest version; any exception gives null.
			for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
				if (service.started && service.service.getClassName().startsWith("com.netease.pushservice.core.PushServiceNews_V")) {
					return service.service.getPackageName();
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "get running services failed", e);
		}
		return null;
	}

	/**
	 * Created on first use by getThreadPool and then shared by every caller.
	 */
	private static ExecutorService threadPool = null;

	/**
	 * Returns a value in [0, base); base must be positive, or nextInt throws
	 * IllegalArgumentException.
	 */
	public static int randomInt(int base) {
		Random random = new Random();
		return random.nextInt(base);
	}

	/**
	 * The first call creates a pool of ten fixed threads, and later calls return that same
	 * instance.
	 */
	public static ExecutorService getThreadPool() {
		if (threadPool == null) {
			threadPool = Executors.newFixedThreadPool(10);
		}
		return threadPool;
	}
}
