/*
 * Runs a background push service that holds one MQTT connection to a push server, turns arriving
 * messages into app broadcasts, and takes register, bind and report calls from apps through a
 * bound AIDL stub. onCreate reads the stored host, port and key, may pick a server address on a
 * worker thread, and builds the client. onStart and onStartCommand send every intent through
 * prepareStart, which acts on marker extras put there by other apps or by the service's own
 * one-shot alarms. Connecting, heartbeats and reconnect backoff all run on those alarms.
 * Per-domain registration status and reconnect data are kept in shared maps and replayed to the
 * server after each successful connect.
 */
package com.netease.pushservice.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.netease.pushservice.util.DataStore;
import com.netease.pushservice.util.Logger;
import com.netease.pushservice.util.PushUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceNews_V1 extends Service implements MqttSimpleCallback {
	private static final String logTag = Logger.getTag(PushServiceNews_V1.class);

	private SharedPreferences defaultPrefs;
	private SharedPreferences reconnectPrefs;
	/**
	 * Read from the default preferences under "autopost" and true when missing. When false,
	 * tryToConnect returns before connecting and schedules no retry.
	 */
	private boolean autoPost;
	private String host;
	private int port;
	private String deviceToken;
	/**
	 * Known server addresses. saveLocalIP loads them from "local_ip.dat" and ServerHostFetcher may
	 * replace them. checkDomain compares resolved host addresses against this list.
	 */
	private String[] serverIps;
	/**
	 * Leading number of Build.VERSION.RELEASE, for example "2.3.6" gives 2, and 4 when parsing
	 * fails. Below 4 the service starts itself in onCreate and ignores start intents that carry no
	 * control extra.
	 */
	private int osMajorVersion;
	private String clientId;
	private String appKey;
	private String sdkVersion;
	private PowerManager.WakeLock wakeLock = null;
	private long lastBroadcastTimestamp;
	private long lastAttachmentTimestamp;
	private long lastSpecifyTimestamp;
	/**
	 * Cache of recently delivered messages used to drop duplicates. addReceivedMessageToStore
	 * removes the oldest entry once the size passes 100, so the cache stays near that size.
	 */
	private ConcurrentLinkedQueue<JsonMessage> receivedMessages = new ConcurrentLinkedQueue<JsonMessage>();
	/**
	 * When set, a plain start intent re-runs onCreate before connecting again.
	 */
	private boolean pendingRestart;
	private int reconnectDelay;
	/**
	 * Incremented by each reconnect alarm and reset to 0 after a successful connect, so the
	 * backoff in tryToReconnect grows with failed attempts.
	 */
	private int reconnectCount;
	/**
	 * Guards against scheduling two reconnect chains at once. It is set before a reconnect is
	 * scheduled and cleared by a successful connect or by doConnectionLostWork.
	 */
	private boolean reconnecting;
	private boolean started;
	/**
	 * Set once the first plain start has issued connect, so later plain starts do not connect
	 * again. disconnectFromBroker clears it.
	 */
	private boolean localServiceStarted;
	/**
	 * Heartbeats sent since the interval was last doubled. sendHeartBeat doubles the interval when
	 * this reaches 5.
	 */
	private int heartbeatRounds;

	/**
	 * Static heartbeat period in ms, 60000 at the start. sendHeartBeat doubles it up to 600000,
	 * NetworkReceiver sets 120000 on Wi-Fi or 60000 otherwise, and doConnectionLostWork resets it
	 * to 60000.
	 */
	private static long heartbeatInterval = 1000 * 60;
	/**
	 * Per-domain status: 0 not connected, 1 connected but not registered, 2 registration refused,
	 * 3 registered. register only sends for 1 or 2, and doConnectionLostWork clears the whole
	 * table.
	 */
	private static Hashtable<String, Integer> registeredStatus = new Hashtable<String, Integer>();
	private IMqttClient mqttClient;
	/**
	 * Domain to PushParams, created lazily. While it is null, tryToConnect asks other services for
	 * reconnect data instead of sending reconnect2 itself.
	 */
	private Map<String, PushParams> reconnectData = null;
	private Set<String> uninstallDomains;
	/**
	 * Registered once by start and unregistered by disconnectFromBroker, which nulls it so a later
	 * start registers it again.
	 */
	private NetworkReceiver networkReceiver;

	/**
	 * Sets up configuration and the client. saveLocalIP must run before the host lookup because
	 * checkDomain reads serverIps.
	 */
	@Override
	public void onCreate() {
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		autoPost = defaultPrefs.getBoolean("autopost", true);

		reconnectPrefs = getSharedPreferences("NetEasePushService",
				Context.MODE_PRIVATE);

		host = reconnectPrefs.getString("NETEASE_POMELO_HOST",
				"push-host.example");
		port = reconnectPrefs.getInt("NETEASE_POMELO_PORT",
				6005);
		sdkVersion = reconnectPrefs.getString(
				"NETEASE_SDK_VERSION", "0.1.0");
		appKey = reconnectPrefs.getString("NETEASE_SDK_KEY",
				"error");

		saveLocalIP();
		generateClientId();

		// The device token goes into register, bind, cancel, report, uninstall and reconnect
		// payloads.
		deviceToken = PushUtil.generateUUID(this);

		// if host is default, create new thread to get the optimal server
		if (host.equals("push-host.example")) {
			ServerHostFetcher future = new ServerHostFetcher();
			FutureTask<String> task = new FutureTask<String>(future);
			PushUtil.getThreadPool().execute(task);
			try {
				host = task.get(3000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Logger.info(logTag, "Http get request thread failed --> iterrupted exception", e);
			} catch (ExecutionException e) {
				Logger.info(logTag, "Http get request thread failed --> excution exception", e);
			} catch (TimeoutException e) {
				Logger.info(logTag, "Http get request thread failed --> timeout exception", e);
			}
		}
		// Built only after the host is settled. A creation failure leaves mqttClient null, and
		// start, tryToConnect and send then shut the service down.
		createClient(host, port);

		try {
			osMajorVersion = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
		} catch (Exception e) {
			osMajorVersion = 4;
		}

		// Older releases start the connection right away. prepareStart is given a null intent and
		// builds a default one.
		if (osMajorVersion < 4 && !started) {
			prepareStart(null, 1);
		}
	}

	/**
	 * Older releases already started in onCreate, so a null intent or one without any control
	 * extra is ignored. Any other intent goes to prepareStart.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.debug(logTag, "onStart()...");
		if (osMajorVersion < 4) {
			if (intent == null) {
				return;
			}
			if (!(intent.hasExtra("pomelo_uninstall")
					|| intent.hasExtra("pomelo_ack_message")
					|| intent.hasExtra("pomelo_reconnect_message")
					|| intent.hasExtra("com.netease.pomelo.cancle_bind_G4")
					|| intent.hasExtra("com.netease.pomelo.heartbeat_G4") 
					|| intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G4")
					|| intent.hasExtra("com.netease.pomelo.reconnect_G4"))) {
				return;
			}
		}
		prepareStart(intent, startId);
	}

	/**
	 * Same filter as onStart. START_STICKY asks the system to recreate the service after it kills
	 * the process.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(logTag, "onStartCommand()...");
		if (osMajorVersion < 4) {
			if (intent == null) {
				return START_STICKY;
			}
			if (!(intent.hasExtra("pomelo_uninstall")
					|| intent.hasExtra("pomelo_ack_message")
					|| intent.hasExtra("pomelo_reconnect_message")
					|| intent.hasExtra("com.netease.pomelo.cancle_bind_G4")
					|| intent.hasExtra("com.netease.pomelo.heartbeat_G4") 
					|| intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G4")
					|| intent.hasExtra("com.netease.pomelo.reconnect_G4"))) {
				return START_STICKY;
			}
		}
		prepareStart(intent, startId);
		return START_STICKY;
	}

	/**
	 * Acts on at most one control extra per intent, checked in a fixed order: ack, reconnect data,
	 * cancel bind, heartbeat, heartbeat timeout, reconnect alarm. An intent with none of these
	 * falls to the restart or first-start branch. An uninstall extra is handled first and on its
	 * own, whatever else the intent carries.
	 */
	private void prepareStart(final Intent intent, final int startId) {
		Logger.debug(logTag, "prepareStart()...");
		started = true;
		// A null intent becomes an explicit intent with no extras, which reaches the first-start
		// branch.
		Intent mIntent = (intent == null) ? createIntent(this) : intent;
		if (mIntent.hasExtra("logLevel")) {
			Logger.setLogLevel(mIntent.getIntExtra("logLevel", Log.DEBUG));
		}
		// Another service is present and this one has not connected yet. onDestroy disconnects and
		// ends the process.
		if (mIntent.hasExtra("pomelo_has_service") && !localServiceStarted) {
			Logger.debug(logTag,"device has another larger version service, no need this service");
			onDestroy();
			stopSelf();
			return;
		}
		// The domain's reconnect data is dropped and the domain is saved to "uninstall.dat".
		// tryToConnect reads that file after each connect and sends the uninstall notice. The file
		// is deleted only when an uninstallack arrives, so an unanswered notice is sent again.
		if (mIntent.hasExtra("pomelo_uninstall")) {
			Logger.debug(logTag, "receive uninstall message");
			String domain = mIntent.getStringExtra("pomelo_uninstall");
			setReconnectData(domain, MessageType.uninstall, null, null);
			DataStore.writeValue("uninstall.dat", domain);
		}
		// Both extras must be present. ackMessage drops duplicates, sends the ack and records the
		// specify timestamp.
		if (mIntent.hasExtra("pomelo_ack_domain")
				&& mIntent.hasExtra("pomelo_ack_message")) {
			Logger.debug(logTag, "receive ack message extra");
			String domain = mIntent.getStringExtra("pomelo_ack_domain");
			String message = mIntent.getStringExtra("pomelo_ack_message");
			ackMessage(domain, message);
		} else if (mIntent.hasExtra("pomelo_reconnect_message")
				&& mIntent.hasExtra("pomelo_reconnect_domain")) {
			Logger.debug(logTag, "receive reconnect message");
			String domain = mIntent.getStringExtra("pomelo_reconnect_domain");
			String message = mIntent.getStringExtra("pomelo_reconnect_message");
			transformDataToReconnectMap(domain, message);
			final String reconnectMessage = mIntent.getStringExtra("pomelo_reconnect_message");
			PushUtil.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					send(MessageType.reconnect2, null, reconnectMessage);
				}
			});
		} else if (mIntent.hasExtra("com.netease.pomelo.cancle_bind_G4")) {
			Logger.debug(logTag, "receive cancel bind message");
			String aliasLog = mIntent.getStringExtra("com.netease.pomelo.cancle_bind_G4");
			// The extra has the form "domain:alias", for example "d:u" gives domain "d" and alias
			// "u". A value without a colon is ignored. The alias is stored through the bind path
			// with an empty signature.
			if (!aliasLog.contains(":")) {
				return;
			}
			String domain = aliasLog.split(":")[0];
			String alias = aliasLog.split(":")[1];
			setReconnectData(domain, MessageType.bind, alias, "");
		} else if (mIntent.hasExtra("com.netease.pomelo.heartbeat_G4")) {
			Logger.debug(logTag, "Heartbeat receiver is running...");
			PushUtil.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					sendHeartBeat();
				}
			});
		} else if (mIntent.hasExtra("com.netease.pomelo.heartbeat.timeout_G4")) {
			Logger.debug(logTag, "Heartbeat timeout task is running...");
			PushUtil.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					doConnectionLostWork();
				}
			});
			if (!reconnecting) {
				Logger.debug(logTag, "heart beat is timeout and try to reconnect");
				reconnecting = true;
				tryToReconnect();
			}
		} else if (mIntent.hasExtra("com.netease.pomelo.reconnect_G4")) {
			Logger.debug(logTag, "Reconnect time receiver is running...");
			reconnectCount++;
			if (!isConnected()) {
				PushUtil.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						Logger.info(logTag, "try to connect.");
						tryToConnect();
					}
				});
			}
		} else if (pendingRestart) {
			onCreate();
			connect(mIntent, startId);
		} else {
			// On first start this instance connects only when PushUtil.getServiceVersion reports 1
			// or less. Otherwise it stays idle.
			if (!localServiceStarted) {
				if (PushUtil.getServiceVersion(this) > 1) {
					return;
				} else {
					connect(mIntent, startId);
					localServiceStarted = true;
				}
			}
		}
	}

	/**
	 * Seeds an unseen domain with 1 if connected and 0 if not, and raises a stored 0 to 1 once
	 * connected. Other values are returned unchanged. For example, a domain first seen while
	 * offline is stored as 0 and becomes 1 on the first call after connecting.
	 */
	private Integer getStatus(String domain) {
		Logger.debug(logTag, "getStatus()...");
		Integer status = 0;
		if (!registeredStatus.containsKey(domain)) {
			if (isConnected()) {
				status = 1;
			} else {
				status = 0;
			}
			registeredStatus.put(domain, status);
		} else {
			status = registeredStatus.get(domain);
			if (status == 0 && isConnected()) {
				status = 1;
				registeredStatus.put(domain, status);
			}
		}
		return status;
	}

	public static Intent createIntent(Context context) {
		Logger.debug(logTag, "getIntent()...");
		return new Intent(context, PushServiceNews_V1.class);
	}
	
	/**
	 * MQTT callback. With no network it only reports code 500 and leaves reconnecting to
	 * NetworkReceiver. With a network but no connection it resets state, reports 510 and schedules
	 * a reconnect. If the client still reports connected, nothing is done.
	 */
	@Override
	public void connectionLost() throws Exception {
		Logger.debug(logTag, "connectionLost()...");
		if (!isNetworkOpened()) {
			Logger.info(logTag, "network is not available now, service will wait.");
			broadcastSystemInfo(MessageType.service_disconnect, 500);
		} else if (!isConnected()) {
			doConnectionLostWork();
			broadcastSystemInfo(MessageType.service_disconnect, 510);
			if (!reconnecting) {
				Logger.debug(logTag, "connection is lost and try to reconnect");
				reconnecting = true;
				tryToReconnect();
			}
		}
	}

	/**
	 * Topics without a slash are server replies named after a MessageType. MessageType.valueOf
	 * throws IllegalArgumentException for a name it does not know.
	 */
	@Override
	public void publishArrived(String topic, byte[] payload, int qos, boolean retained) {
		Logger.debug(logTag, "publishArrived()...");
		String message = new String(payload);
		Logger.debug(logTag, "topic : " + topic + " message: " + message);

		// heartbeat response from server
		if (!topic.contains("/")) {
			MessageType type = MessageType.valueOf(topic);
			switch (type) {
				case pong:
					Logger.debug(logTag, "it is a heartbeat ack message");
					// Request code 1 must match the one sendHeartBeat used to arm the timeout, or
					// the timeout alarm would still fire.
					cancelAlarm("com.netease.pomelo.heartbeat.timeout_G4", 1);
					break;
				case uninstallack:
					Logger.debug(logTag, "it is a uninstallack message.");
					DataStore.deleteFile("uninstall.dat");
					break;
				default:
					break;
			}
			return;
		}

		String domain;
		String msgType;
		MessageType type;

		// Domain topics must be exactly "domain/type", for example "d/broadcast" gives domain "d"
		// and type broadcast. Any other number of segments is dropped.
		String[] topicParts = topic.split("/");
		if (topicParts.length != 2) {
			Logger.info(logTag, "message arrived is missing information.");
			return;
		}

		domain = topicParts[0];
		msgType = topicParts[1];
		Logger.debug(logTag, "domain: " + domain + " type: " + msgType);

		type = MessageType.valueOf(msgType);

		Logger.debug(logTag, "it is a " + type + " message.");

		switch (type) {
			// Both ack types fall through to the break below, so they also reach the final
			// broadcast. A registerack with code 200 sets status 3. Any other code sets 2, which
			// still lets register resend. A successful cancel_bindack removes the alias from the
			// reconnect data and tells other services on the "_S4" action.
			case registerack:
			case cancel_bindack:
				if (isSuccess(message, 200)) {
					if (type == MessageType.registerack) {
						registeredStatus.put(domain, 3);
					} else if (type == MessageType.cancel_bindack) {
						String alias = extractUser(message);
						setReconnectData(domain, MessageType.cancel_bindack, alias,null);
						broadcastServiceMessage(domain, MessageType.cancel_bindack.toString(), domain + ":" + alias, 
								"_S4");
					}
				} else {
					if (type == MessageType.registerack) {
						registeredStatus.put(domain, 2);
					}
				}
			case bindack:
			case reportInfoack:
				break;
			// Only messages not seen before are kept. Specify messages are not added to the cache
			// here; ackMessage adds them when the app's ack intent arrives. An empty result means
			// every item was a duplicate and nothing is broadcast.
			case attachment:
			case broadcast:
			case specify:
				JSONArray jsonMessages;
				if (type == MessageType.specify) {
					jsonMessages = addReceivedMessageToStore(topic, message, true);
				} else {
					jsonMessages = addReceivedMessageToStore(topic, message, false);
				}
				if (jsonMessages.length() == 0) {
					return;
				}
				// The filtered array replaces the raw payload, so receivers never get the
				// duplicate items.
				broadcastReceivedMessage(type, domain, topic, jsonMessages.toString());
				return;
			default:
				Logger.info(logTag, "the message is error format.");
				return;
		}

		// Only the ack types reach this line.
		broadcastReceivedMessage(type, domain, topic, message);
	}

	/**
	 * A message that cannot be parsed, or has no integer "code", counts as code 0, so it never
	 * equals 200.
	 */
	private boolean isSuccess(String message, int success) {
		Logger.debug(logTag, "isSuccess()...");
		int code = 0;
		try {
			JSONObject obj = new JSONObject(message);
			code = obj.getInt("code");
		} catch (JSONException e) {
			Logger.debug(logTag, "get message code failed --> JSON exception", e);
		}
		return code == success;
	}

	/**
	 * Returns null when the message cannot be parsed or has no "user".
	 */
	private String extractUser(String message) {
		Logger.debug(logTag, "extractUser()...");
		String user = null;
		try {
			JSONObject obj = new JSONObject(message);
			user = obj.getString("user");
		} catch (JSONException e) {
			Logger.debug(logTag, "get message user failed --> JSON exception", e);
		}
		return user;
	}

	private void createClient(String host, int port) {
		String uri = "tcp://" + host + "@" + port;
		try {
			mqttClient = MqttClient.createMqttClient(uri, null);
			mqttClient.registerSimpleHandler(this);
		} catch (MqttException e) {
			mqttClient = null;
			Logger.info(logTag, "create client failed --> mqtt exception", e);
		}
	}
	
	/**
	 * The connect work runs on the shared pool, which keeps network calls off the thread that
	 * delivered the intent.
	 */
	private void connect(final Intent intent, final int startId) {
		Logger.debug(logTag, "connect()...");
		Logger.debug(logTag, "client is connect to host: " + host + ", port: " + port);
		PushUtil.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Logger.info(logTag, "start to connect the server.");
				start(intent, startId);
			}
		});
	}
	
	/**
	 * Synchronized with send, so connecting and publishing do not run at the same time. It
	 * announces the start, connects only when a network is up, and registers the connectivity
	 * listener once. The listener then handles later network changes.
	 */
	synchronized void start(Intent intent, int startId) {
		Logger.debug(logTag, "start()...");
		if (mqttClient == null) {
			Logger.info(logTag, "client is null, stop service.");
			onDestroy();
			stopSelf();
			return;
		}
		broadcastServiceAction("com.netease.pomelo.startservice_G4");
		if (isNetworkOpened()) {
			tryToConnect();
		}
		if (networkReceiver == null) {
			Logger.info(logTag, "register network listener.");
			networkReceiver = new NetworkReceiver();
			registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
	
	private void broadcastServiceAction(String action) {
		Logger.debug(logTag, "broadcastServiceAction()...");
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

	/**
	 * With a null domain the topic is the bare type name, otherwise PushUtil.transformTopic builds
	 * it. Messages go out at QoS 1, not retained. Each failure reports its own code from 530 to
	 * 560, and the wake lock is released in every case.
	 */
	synchronized void send(MessageType type, String domain, String message) {
		Logger.debug(logTag, "send()...");
		String topic = (domain == null) ? type.toString() : PushUtil.transformTopic(type, domain);
		Logger.debug(logTag, "send topic: " + topic + " domain: " + domain + " message : " + message);
		try {
			if (mqttClient != null) {
				acquireWakeLock();
				mqttClient.publish(topic, message.getBytes(), 1, false);
			} else {
				onDestroy();
			}
		} catch (MqttNotConnectedException e) {
			Logger.info(logTag, "send message failed --> connection is broken ", e);
			broadcastSystemInfo(MessageType.service_send_failed, 530);
		} catch (MqttPersistenceException e) {
			Logger.info(logTag, "send message failed --> persistence exception ", e);
			broadcastSystemInfo(MessageType.service_send_failed, 540);
		} catch (IllegalArgumentException e) {
			Logger.info(logTag, "send message failed --> illegalArgument exception ", e);
			broadcastSystemInfo(MessageType.service_send_failed, 550);
		} catch (MqttException e) {
			Logger.info(logTag, "send message failed --> mqtt exception ", e);
			broadcastSystemInfo(MessageType.service_send_failed, 560);
		} finally {
			releaseWakeLock();
		}
	}

	/**
	 * Ack types go to the domain's "/sys" action. For content messages the last array element
	 * gives the target package, receiver and timestamp. A missing packageName falls back to a
	 * fixed package and receiver class.
	 */
	private void broadcastReceivedMessage(MessageType type, String domain, String topic, String payload) {
		Logger.debug(logTag, "broadcastReceivedMessage()...");
		switch (type) {
		case registerack:
		case cancel_bindack:
		case bindack:
		case reportInfoack:
			broadcastServiceMessage(domain + 
					"/sys", topic, payload, "_G4");
			break;
		case attachment:
		case broadcast:
		case specify:
			String packageName = "";
			String receiverClass = "";
			try {
				JSONArray arr = new JSONArray(payload);
				JSONObject messageInfo = arr.getJSONObject(arr.length() - 1);
				if (messageInfo.has("packageName")) {
					packageName = messageInfo.getString("packageName");
				}
				if (messageInfo.has("receiverClass")) {
					receiverClass = messageInfo.getString("receiverClass");
				}
				if (packageName == null || packageName.isEmpty()) {
					packageName = "com.netease.newsreader.activity";
					receiverClass = "com.netease.newsreader.support.push.hy.PushHYReceiver";
				}
				// Only broadcast and attachment timestamps are recorded here. ackMessage records
				// specify timestamps.
				if (type == MessageType.broadcast) {
					lastBroadcastTimestamp = messageInfo.getLong("timestamp");
					setReconnectData(domain, MessageType.broadcast, null, String.valueOf(lastBroadcastTimestamp));
					broadcastServiceMessage(domain, MessageType.broadcast.toString(), 
							String.valueOf(lastBroadcastTimestamp), "_S4");
				} else if (type == MessageType.attachment) {
					lastAttachmentTimestamp = messageInfo.getLong("timestamp");
					setReconnectData(domain, MessageType.attachment, null, String.valueOf(lastAttachmentTimestamp));
					broadcastServiceMessage(domain, MessageType.attachment.toString(), 
							String.valueOf(lastAttachmentTimestamp), "_S4");
				}
			} catch (JSONException e) {
				Logger.info(logTag, "new JSONObject failed --> JSON exception ", e);
			}
			broadcastAppMessage(domain, topic, payload, 
					"_G4", packageName, receiverClass);
			break;
		default:
			Logger.error(logTag, "broadcast message is error format --> Message is error.");
			return;
		}
	}

	protected boolean isConnected() {
		Logger.debug(logTag, "isConnected()...");
		if (mqttClient != null && mqttClient.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * True only when an active network exists and is both available and connected. Any exception
	 * reads as no network.
	 */
	private boolean isNetworkOpened() {
		Logger.debug(logTag, "isNetworkOpened()...");
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (connManager != null
					&& connManager.getActiveNetworkInfo() != null
					&& connManager.getActiveNetworkInfo().isAvailable()
					&& connManager.getActiveNetworkInfo().isConnected()) {
				Logger.debug(logTag, "network is available.");
				return true;
			}
		} catch (Throwable e) {
			return false;
		}
		Logger.debug(logTag, "network is unavailable.");
		return false;
	}

	/**
	 * Connects with cleanStart false and the maximum short keep-alive. The verify payload is
	 * passed in the will-message slot with topic "verify" at QoS 1. After success it arms the
	 * heartbeat, clears the reconnect state, replays reconnect data, sends any pending uninstall
	 * and reports 200.
	 */
	private boolean tryToConnect() {
		Logger.debug(logTag, "tryToConnect()...");
		try {
			String payload = PushUtil.transformJSONData(MessageType.verify, null, null, appKey, String.valueOf(6005));
			if (mqttClient == null) {
				onDestroy();
				stopSelf();
				return false;
			}
			// Returns false without scheduling a retry, so no reconnect chain starts while
			// autoPost is off.
			if (!autoPost) {
				return false;
			}
			acquireWakeLock();
			mqttClient.connect(clientId, false, (short) 32767, 
							   MessageType.verify.toString(), 1, payload, false);
			setAlarm("com.netease.pomelo.heartbeat_G4", 0, heartbeatInterval);
			reconnecting = false;
			reconnectCount = 0;
			// With no local reconnect data, other services listening on the reconnect action are
			// asked to push theirs back through the "pomelo_reconnect_message" extra.
			if (reconnectData == null) {
				broadcastServiceMessage("com.netease.pomelo.pushservice.reconnect", MessageType.reconnect.toString(), 
						"","_S4");
			} else {
				String reconnectInfo = getReconnectData();
				send(MessageType.reconnect2, null, reconnectInfo);
			}
			if (DataStore.dataFileExists("uninstall.dat")) {
				uninstallDomains = DataStore.getValues("uninstall.dat");
				sendUninstallMessage();
			}
			broadcastSystemInfo(MessageType.service_connect, 200);
		} catch (MqttException e) {
			Logger.info(logTag, "connect to the server failed --> mqtt exception ", e);
			broadcastSystemInfo(MessageType.service_connect_failed, 520);
			PushUtil.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					doConnectionLostWork();
				}
			});
			tryToReconnect();
			return false;
		} finally {
			releaseWakeLock();
		}
		return true;
	}

	/**
	 * The 20 s timeout is armed before the ping, and a pong cancels it. The interval doubles on
	 * every sixth call, capped at 600000. Starting from 60000, calls 1 to 5 raise the round count
	 * to 5, call 6 doubles to 120000 and resets the count, and later doublings give 240000, 480000
	 * and then 600000.
	 */
	private void sendHeartBeat() {
		Logger.debug(logTag, "sendHeartBeat()...");
		Logger.debug(logTag, "send heat beat message to server.");
		if (mqttClient == null) {
			onDestroy();
			return;
		}
		setAlarm("com.netease.pomelo.heartbeat.timeout_G4", 1, 20000L);
		send(MessageType.ping, null, "{}");
		if (heartbeatRounds >= 5) {
			heartbeatInterval = heartbeatInterval * 2;
			if (heartbeatInterval > 600000L) {
				heartbeatInterval = 600000L;
			}
			Logger.info(logTag, "heart beat interval is now: " + heartbeatInterval + "ms");
			heartbeatRounds = 0;
		} else {
			heartbeatRounds++;
		}
		setAlarm("com.netease.pomelo.heartbeat_G4", 0, heartbeatInterval);
		Logger.debug(logTag, "heat beat has sent " + heartbeatRounds + " round normally, heartbeat interval is now: " + heartbeatInterval + "ms");
	}

	/**
	 * The first attempt waits PushUtil.randomWaitTime(30000). Retries 1 to 5 wait
	 * randomWaitTime(60000 * count), for example count 3 gives randomWaitTime(180000). After more
	 * than 5 retries the wait is a fixed 300000 ms. Request code 2 keeps this alarm apart from the
	 * heartbeat alarms.
	 */
	private void tryToReconnect() {
		Logger.debug(logTag, "tryToReconnect()...");
		if (reconnectCount == 0) {
			reconnectDelay = PushUtil.randomWaitTime(30000);
			Logger.debug(logTag, "first time to reconnect and sleep " + reconnectDelay + "ms");
		} else {
			Logger.debug(logTag, "now it has retried " + reconnectCount + " times to connect to the server");
			if (reconnectCount <= 5) {
				reconnectDelay = PushUtil.randomWaitTime(60000 * reconnectCount);
			}
			if (reconnectCount > 5) {
				reconnectDelay = 300000;
			}
			Logger.debug(logTag, "now wait " + reconnectDelay + "ms");
		}
		setAlarm("com.netease.pomelo.reconnect_G4", 2, reconnectDelay);
	}

	/**
	 * Joins the current epoch milliseconds, 13 digits today, with the device ANDROID_ID and cuts
	 * the result to 22 characters. Only about 9 characters of the ID remain. Java string
	 * concatenation turns a null ID into "null".
	 */
	private void generateClientId() {
		Logger.debug(logTag, "generateClientId()...");
		if (clientId == null) {
			String uuId = new Date().getTime() + "";
			clientId = uuId + Settings.System.getString(getContentResolver(), 
					android.provider.Settings.Secure.ANDROID_ID);
			if (clientId.length() > 22) {
				clientId = clientId.substring(0, 22);
			}
			Logger.info(logTag, "client id is: " + clientId);
		}
	}

	/**
	 * Wraps each array element with its topic and skips any already in the cache. The cache is
	 * trimmed before each new item is added. A JSON error returns whatever was collected up to
	 * that point. Specify items are returned but not cached.
	 */
	private JSONArray addReceivedMessageToStore(String topic, String strContent, boolean isSpecify) {
		Logger.debug(logTag, "addReceivedMessageToStore()...");
		JSONArray messages = new JSONArray();
		try {
			JSONArray jsonArray = new JSONArray(strContent);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				JsonMessage jsonMessage = new JsonMessage(topic, jsonObject);
				boolean isDuplicated = receivedMessages.contains(jsonMessage);
				if (isDuplicated) {
					Logger.debug(logTag, "message is duplicated and will be threw away.");
				}
				if (receivedMessages.size() > 100) {
					receivedMessages.poll();
				}
				if (isDuplicated) {
					continue;
				} else {
					if (!isSpecify) {
						Logger.debug(logTag, "it is not a specify message, so add into cache queue.");
						receivedMessages.add(jsonMessage);
					}
					messages.put(jsonMessage.getJson());
					Logger.info(logTag, "add message to cache queue and prepare to broadcast. Right now the queue size is " + receivedMessages.size());
				}
			}
		} catch (JSONException e) {
			Logger.info(logTag, "new JSONArray failed --> JSON exception", e);
		}
		return messages;
	}

	/**
	 * Only MqttPersistenceException is caught around disconnect. The finally block always nulls
	 * the client and clears both start flags, so a later start must create a new client.
	 */
	private void disconnectFromBroker() {
		Logger.debug(logTag, "disconnectFromBroker()...");
		try {
			if (networkReceiver != null) {
				Logger.info(logTag, "unregister NetworkConnectionIntentReceiver.");
				unregisterReceiver(networkReceiver);
				networkReceiver = null;
			}
		} catch (Exception e) {
			Logger.info(logTag, "unregister failed", e);
		}
		try {
			if (mqttClient != null) {
				Logger.info(logTag, "disconnect from server.");
				mqttClient.disconnect();
			}
		} catch (MqttPersistenceException e) {
			Logger.info(logTag, "disconnect failed --> persistence exception", e);
		} finally {
			mqttClient = null;
			localServiceStarted = false;
			started = false;
		}
	}

	/**
	 * Sends one message that lists every pending domain and removes their status entries. It does
	 * not delete "uninstall.dat"; publishArrived does that on uninstallack.
	 */
	private void sendUninstallMessage() {
		Logger.debug(logTag, "sendUninstallMessage()...");
		if (uninstallDomains != null && uninstallDomains.size() > 0) {
			String message = PushUtil.transformJSONData(MessageType.uninstall, null, uninstallDomains, deviceToken);
			for (String domain : uninstallDomains) {
				registeredStatus.remove(domain);
			}
			send(MessageType.uninstall, null, message);
			uninstallDomains = null;
		}
	}

	/**
	 * The action is the domain plus a suffix such as "_S4" or "_G4". Receivers must hold the named
	 * permission, and stopped packages are included.
	 */
	private void broadcastServiceMessage(String domain, String topic, String message, String ext) {
		Logger.debug(logTag, "broadcastServiceMessage()...");
		Intent broadcastIntent = new Intent();
		broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		broadcastIntent.setAction(domain + ext);
		broadcastIntent.putExtra("topic", topic);
		broadcastIntent.putExtra("message", message);
		sendBroadcast(broadcastIntent, "com.android.permission.SEND_NETEASE_POMELO_PUSH_SERVICE_NEWS");
	}

	/**
	 * From Android 8.0 on, with a known package and class, the intent is sent explicitly to that
	 * component, because the platform limits implicit broadcasts to manifest receivers there.
	 * Otherwise it is an implicit broadcast on the domain action.
	 */
	private void broadcastAppMessage(String domain, String topic, String message, String ext, String packageName, String className) {
		Logger.debug(logTag, "broadcastAppMessage()...");
		Intent broadcastIntent = new Intent();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || packageName == null ||
				packageName.isEmpty() || className == null || className.isEmpty()) {
			broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			broadcastIntent.setAction(domain + ext);
			broadcastIntent.putExtra("topic", topic);
			broadcastIntent.putExtra("message", message);
			sendBroadcast(broadcastIntent, "com.android.permission.SEND_NETEASE_POMELO_PUSH_SERVICE_NEWS");
		} else {
			broadcastIntent.setComponent(new ComponentName(packageName, className));
			broadcastIntent.putExtra("topic", topic);
			broadcastIntent.putExtra("message", message);
			sendBroadcast(broadcastIntent, "com.android.permission.SEND_NETEASE_POMELO_PUSH_SERVICE_NEWS");
		}
	}
	
	/**
	 * Codes used: 200 connected, 500 no network, 510 connection lost, 520 connect failed, and 530
	 * to 560 for send failures.
	 */
	private void broadcastSystemInfo(MessageType type, int code) {
		Logger.debug(logTag, "broadcastSystemInfo()...");
		String message = PushUtil.transformJSONData(type, null, null, String.valueOf(code));
		broadcastServiceMessage("com.netease.pushservice.core.PushServiceNews_V", type.toString(), message, 
				"_G4");
	}

	/**
	 * Resets the heartbeat and clears every registration status, so domains must register again
	 * after reconnecting. Both heartbeat alarms are cancelled with their request codes 1 and 0.
	 * The disconnect runs on the pool and the client object is kept for the next connect.
	 */
	private void doConnectionLostWork() {
		Logger.debug(logTag, "doConnectionLostWork()...");
		heartbeatRounds = 0;
		heartbeatInterval = 60000L;
		registeredStatus.clear();
		reconnecting = false;
		cancelAlarm("com.netease.pomelo.heartbeat.timeout_G4", 1);
		cancelAlarm("com.netease.pomelo.heartbeat_G4", 0);
		PushUtil.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (mqttClient != null) {
						acquireWakeLock();
						mqttClient.disconnect();
					}
				} catch (Exception e) {
					Logger.info(logTag, "disconnect failed --> persistence exception", e);
				} finally {
					releaseWakeLock();
				}
			}
		});
		Logger.info(logTag, "reset heart beat and now the heart beat interval is " + heartbeatInterval + "ms");
	}

	/**
	 * Listens for connectivity changes. On losing the network it tears down and reports 500. On
	 * regaining it while disconnected it sets the heartbeat for the network type and starts one
	 * connect unless a reconnect is already pending.
	 */
	private class NetworkReceiver extends BroadcastReceiver {
		private final String logTag = Logger.getTag(NetworkReceiver.class);

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug(logTag, "NetworkConnectionIntentReceiver onReceive()...");
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			if (connManager == null) {
				return;
			}
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (!isNetworkOpened()) {
				doConnectionLostWork();
				Logger.info(logTag, "network is not available now, service will wait.");
				broadcastSystemInfo(MessageType.service_disconnect, 500);
			} else if (isNetworkOpened() && !isConnected()) {
				Logger.debug(logTag, "network is ok and try to connect to the server.");
				if (networkInfo != null && networkInfo.isConnected()) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						heartbeatInterval = 120000L;
						Logger.debug(logTag,"wifi network is connected and set heart beat is " + heartbeatInterval + "ms");
					} else {
						heartbeatInterval = 60000L;
						Logger.debug(logTag,"mobile network is connected and set heart beat is " + heartbeatInterval + "ms");
					}
				}
				if (!reconnecting) {
					Logger.debug(logTag, "network is changed and try to connect");
					reconnecting = true;
					PushUtil.getThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							Logger.info(logTag, "try to connect.");
							tryToConnect();
						}
					});
				}
			}
		}
	}

	/**
	 * Gathers message ids into a set, so repeated ids collapse, and joins the types with ";". The
	 * separator is added after every element but the last, even one without a type, so types a,
	 * none and c give "a;;c". The user comes from the last element that parsed.
	 */
	private class AckThread extends Thread {
		private final String logTag = Logger.getTag(AckThread.class);
		private String domain;
		private JSONArray ackArray;

		public AckThread(String domain, JSONArray ackArray) {
			this.domain = domain;
			this.ackArray = ackArray;
		}

		@Override
		public void run() {
			Logger.debug(logTag, "AckThread run()...");
			Set<String> msgIds = new HashSet<String>();
			if (ackArray == null) {
				Logger.debug(logTag, "ack message is null.");
				return;
			}

			int len = ackArray.length();
			String user = null;
			String type = "";
			for (int i = 0; i < len; i++) {
				try {
					JSONObject jsonObject = ackArray.getJSONObject(i);
					user = jsonObject.getString("user");
					msgIds.add(jsonObject.getString("msgId"));
					if (jsonObject.has("type")) {
						type += jsonObject.getString("type");
					}
					if (i != len - 1) {
						type += ";";
					}
				} catch (JSONException e) {
					Logger.info(logTag, "resolve specify message failed --> JSON exception ", e);
				}
			}
			Logger.info(logTag, "ack user:" + user);
			String message = PushUtil.transformJSONData(MessageType.ack, null, msgIds, user, type);
			send(MessageType.ack, domain, message);
		}
	}

	/**
	 * Keeps the default host when it resolves to one of the known serverIps. Otherwise it fetches
	 * a public address list over HTTP, saves it joined with "&", and returns one entry chosen at
	 * random as the host.
	 */
	private class ServerHostFetcher implements Callable {
		String defaultHost = "push-host.example";

		@Override
		public Object call() throws Exception {
			return fetchHost();
		}

		public String fetchHost() throws Exception {
			Logger.debug(logTag, "begin future task...");
			if (!checkDomain(host)) {
				Logger.debug(logTag, "domain cannot be mapped to local ips");
				String resultStr = PushUtil.getHttpResponse("http://stats-host.example/dns/publicIps?domain=push-host.example");
				String ips = "";
				if (!resultStr.equals("") && resultStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(resultStr);
						JSONArray jsonArray = jsonObj.getJSONArray("publicIps");
						if (jsonArray.length() != 0) {
							serverIps = new String[jsonArray.length()];
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							serverIps[i] = jsonArray.getString(i);
							ips += jsonArray.getString(i);
							if (i != jsonArray.length() - 1) {
								ips += "&";
							}
						}
					} catch (JSONException e) {
						Logger.error(logTag, "public ips parse error --> JSON exception");
					}
					if (!ips.equals("")) {
						DataStore.writeProperty("local_ip.dat", "serverIP", ips);
					}
				}
				if (serverIps.length != 0) {
					String selectIP = serverIps[PushUtil.randomInt(serverIps.length)];
					defaultHost = selectIP;
				}
			}
			return defaultHost;
		}
	}

	/**
	 * Loads the "&"-separated address list, so "a&b" gives [a, b]. When nothing is stored, a fixed
	 * fallback address is written and used.
	 */
	private void saveLocalIP() {
		Logger.debug(logTag, "saveLocalIP()...");
		String str = DataStore.getValue("local_ip.dat", "serverIP");
		if (str != null) {
			if (str.indexOf("&") != -1) {
				serverIps = str.split("&");
			} else {
				serverIps = new String[1];
				serverIps[0] = str;
			}
		} else {
			final String value = "203.0.113.77";
			DataStore.writeProperty("local_ip.dat", "serverIP", value);
			serverIps = new String[1];
			serverIps[0] = value;
		}
	}

	/**
	 * True when any resolved address string equals a known server address. Failure to resolve
	 * gives false.
	 */
	private boolean checkDomain(String domain) {
		Logger.debug(logTag, "checkDomain()...");
		InetAddress[] addresses = null;
		try {
			addresses = InetAddress.getAllByName(domain);
		} catch (UnknownHostException e) {
			Logger.error(logTag, "get ip address error");
			addresses = null;
		}
		if (addresses != null && serverIps != null) {
			for (String serverIp : serverIps) {
				for (InetAddress addr : addresses) {
					if (serverIp.equals(addr.getHostAddress())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same "domain/specify" topic that publishArrived uses, so the cache can match a
	 * repeated ack. The ack is sent on its own thread. The last item's user and timestamp are
	 * stored and announced as "domain:alias/timestamp".
	 */
	private void ackMessage(String domain, String message) {
		Logger.debug(logTag, "ackMessage()...");
		try {
			Logger.debug(logTag, "receive ack message : " + message);
			JSONArray jsonArray = addReceivedMessageToStore(domain + "/" + MessageType.specify.toString(),
					message, false);
			if (jsonArray.length() == 0) {
				Logger.debug(logTag, "ack message is duplicated");
				return;
			}
			AckThread ackThread = new AckThread(domain, jsonArray);
			ackThread.start();

			JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
			String alias = jsonObject.getString("user");
			lastSpecifyTimestamp = jsonObject.getLong("timestamp");
			setReconnectData(domain, MessageType.specify, alias, String.valueOf(lastSpecifyTimestamp));
			broadcastServiceMessage(domain, MessageType.specify.toString(), domain + ":" + alias + "/" + 
					String.valueOf(lastSpecifyTimestamp), "_S4");
			Logger.info(logTag, "last received specify message timestamp: " + lastSpecifyTimestamp);
		} catch (JSONException e) {
			Logger.info(logTag, "ack message is error format.", e);
		}
	}

	/**
	 * Disconnects, resets the heartbeat and registration state, then ends the whole process with
	 * System.exit.
	 */
	@Override
	public void onDestroy() {
		Logger.debug(logTag, "onDestroy()...");
		disconnectFromBroker();
		doConnectionLostWork();
		System.exit(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(logTag, "onBind()...");
		return binder;
	}

	/**
	 * Returning false means onRebind is not requested.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug(logTag, "onUnBind()...");
		return false;
	}

	/**
	 * AIDL entry points, called on binder threads. Sends go through the synchronized send.
	 */
	private PushServiceAidl.PushServiceStub binder = new PushServiceAidl.PushServiceStub() {
		@Override
		public boolean isServiceAlive() throws RemoteException {
			Logger.debug(logTag, "isConnected()...");
			if (mqttClient != null && mqttClient.isConnected()) {
				return true;
			}
			return false;
		}

		// Sends only for status 1 or 2. Status 0 means not connected and 3 means already
		// registered. Registration is confirmed only when a registerack arrives.
		@Override
		public void register(final String msgId, final String domain, final String productKey, String productVersion, final Map tagMap) throws RemoteException {
			Logger.debug(logTag, "register()...");

			Integer status = getStatus(domain);
			if (status >= 1
					&& status <= 2) {
				final String message = PushUtil.transformJSONData(MessageType.register,
						tagMap, null, deviceToken, Build.MODEL, Build.VERSION.RELEASE, 
						sdkVersion, productVersion, productKey, msgId);
				PushUtil.getThreadPool().execute(new Runnable() {

					@Override
					public void run() {
						send(MessageType.register, domain, message);
					}
				});
				Logger.info(logTag, "send register message, domain is " + domain
						+ " data is : " + message);
			} else if (status == 0) {
				Logger.info(logTag, "service is not connected.");
			} else {
				Logger.info(logTag, domain + " has registered before.");
			}
		}

		// True only for status 3, which only a successful registerack sets.
		@Override
		public boolean isRegistered(String domain) throws RemoteException {
			Logger.debug(logTag, "isRegistered()...");
			Integer status = registeredStatus.get(domain);
			if (status != null && status == 3) {
				Logger.info(logTag, domain + " is registered before.");
				return true;
			} else {
				Logger.info(logTag, domain + " is not registered before.");
				return false;
			}
		}

		// Takes the alias's last specify timestamp from the reconnect data, or "0". The signature
		// is stored before sending so it is replayed on reconnect. Registered domains get a
		// reg_bind with a yes or no login flag; others get a bind carrying the full device
		// details.
		@Override
		public void bindAccount(final String msgId, final String alias,
				final String domain, final String productKey, String productVersion, 
				final String signature, String nonce, String expireTime, 
				final boolean isLogin, final Map extraMap)
				throws RemoteException {
			Logger.debug(logTag, "bindAccount()...");

			if (getStatus(domain) == 0) {
				Logger.info(logTag, "service is not connected.");
				return;
			}

			String aliasTimestamp = "0";
			if (reconnectData != null) {
				if (reconnectData.containsKey(domain)) {
					Map aliasMap = reconnectData.get(domain).getUserTimestamps();
					if (aliasMap != null) {
						if (aliasMap.containsKey(alias)) {
							aliasTimestamp = (String) aliasMap.get(alias);
						}
					}
				}
			}
			setReconnectData(domain, MessageType.bind, alias, signature);
			if (isRegistered(domain)) {
				Logger.info(logTag, domain + " is registered and is binding account: " + alias);
				String message = PushUtil.transformJSONData(MessageType.reg_bind, extraMap,
						null, isLogin ? "yes" : "no", alias, deviceToken, aliasTimestamp,
						msgId, signature, productKey, nonce, expireTime);
				send(MessageType.reg_bind, domain, message);
				Logger.info(logTag, "send a reg_bind message and domain is " + domain
						+ " account is " + alias);
			} else {
				Logger.info(logTag, domain + " is unregister and is binding account: " + alias);
				String message = PushUtil.transformJSONData(MessageType.bind, extraMap,
						null, deviceToken, Build.MODEL, Build.VERSION.RELEASE,
						sdkVersion, productVersion, productKey, msgId, alias, 
						aliasTimestamp, signature, nonce, expireTime);
				send(MessageType.bind, domain, message);
				Logger.info(logTag, "send a bind message and domain is " + domain 
						+ " account is " + alias);
			}
		}

		// The alias is removed from the reconnect data only when a successful cancel_bindack
		// arrives.
		@Override
		public void cancelBindAccount(String msgId, String domain, String alias) throws RemoteException {
			Logger.debug(logTag, "cancelBind()...");
			if (getStatus(domain) == 0) {
				Logger.info(logTag, "service is not connected.");
				return;
			}

			String payload = PushUtil.transformJSONData(MessageType.cancel_bind, null,
					null, alias, msgId, deviceToken);
			send(MessageType.cancel_bind, domain, payload);
			Logger.info(logTag, "send a cancel_bind message and domain is " + domain
					+ " account is " + alias);
		}

		// Only logs; nothing is sent.
		@Override
		public void sendMessage(String packageName, String domain, Map extraMap)
				throws RemoteException {
			Logger.error(logTag, "sendMessage()...");
		}

		@Override
		public void reportInfo(String msgId, String domain, Map extraMap)
				throws RemoteException {
			Logger.debug(logTag, "reportInfo()...");
			if (getStatus(domain) == 0) {
				Logger.info(logTag, "service is not connected.");
				return;
			}
			String payload = PushUtil.transformJSONData(MessageType.reportInfo,
					extraMap, null, msgId, domain, deviceToken);
			send(MessageType.reportInfo, domain, payload);
			Logger.info(logTag, "send an report information message and domain is " + domain);
		}
	};

	/**
	 * Creates the map lazily. Uninstall removes the domain and returns before the final put.
	 * Broadcast and attachment keep the larger value, so a stored "100" stays when "90" arrives.
	 * Bind stores the signature and seeds the alias timestamp with "0". Long.parseLong needs
	 * numeric timestamps on both sides.
	 */
	private void setReconnectData(String domain, MessageType type, 
			String alias, String aliasTimestamp) {
		Logger.debug(logTag, "setReconnectData()...");
		PushParams params = null;
		if (reconnectData == null) {
			reconnectData = new HashMap<String, PushParams>();
		}
		if (reconnectData.containsKey(domain)) {
			params = reconnectData.get(domain);
		} else {
			params = new PushParams();
		}

		if (type == MessageType.uninstall) {
			if (reconnectData.containsKey(domain)) {
				reconnectData.remove(domain);
			}
			return;
		}

		switch (type) {
		case cancel_bindack: {
			Map<String, String> signatures = params.getUserSignatures();
			if (signatures.containsKey(alias)) {
				signatures.remove(alias);
			}
			Map<String, String> timestamps = params.getUserTimestamps();
			if (timestamps.containsKey(alias)) {
				timestamps.remove(alias);
			}
			params.setUserTimestamps(timestamps);
			params.setUserSignatures(signatures);
			break;
		}
		case specify: {
			Map<String, String> timestamps = params.getUserTimestamps();
			timestamps.put(alias, aliasTimestamp);
			params.setUserTimestamps(timestamps);
			break;
		}
		case attachment:
			if (Long.parseLong(aliasTimestamp) > Long.parseLong(params.getAttachmentTimestamp())) {
				params.setAttachmentTimestamp(aliasTimestamp);
			}
			break;
		case broadcast:
			if (Long.parseLong(aliasTimestamp) > Long.parseLong(params.getBroadcastTimestamp())) {
				params.setBroadcastTimestamp(aliasTimestamp);
			}
			break;
		case bind: {
			Map<String, String> signatures = params.getUserSignatures();
			signatures.put(alias, aliasTimestamp);
			params.setUserSignatures(signatures);
			if (!params.getUserTimestamps().containsKey(alias)) {
				params.getUserTimestamps().put(alias, "0");
			}
			break;
		}
		default:
			break;
		}
		reconnectData.put(domain, params);
	}

	/**
	 * Produces users as "domain:alias:timestamp:signature" entries joined by ";", and broadcast
	 * and attachment as "domain:timestamp" entries, with trailing separators removed. For example,
	 * domain d, alias u, timestamp 5, signature s and broadcast 7 give users "d:u:5:s" and
	 * broadcast "d:7". Only aliases with a timestamp entry are listed, and reconnectData must not
	 * be null.
	 */
	private String getReconnectData() {
		Logger.debug(logTag, "getReconnectData()...");
		String users = "";
		String broadcastTimestamps = "";
		String attachmentTimestamps = "";
		for (String key : reconnectData.keySet()) {
			String domain = key;
			if (!reconnectData.containsKey(domain)) {
				Logger.debug(logTag, domain + " reconnect map is null.");
				continue;
			}
			PushParams params = reconnectData.get(domain);
			
			Map<String, String> timestamps = params.getUserTimestamps();
			Map<String, String> signatures = params.getUserSignatures();
			
			for(String alias : timestamps.keySet()){
				users += domain + ":" 
						+ alias + ":" 
						+ (timestamps.get(alias) == null ? "0" : timestamps.get(alias)) + ":"
						+ (signatures.get(alias) == null ? "" : signatures.get(alias)) + ";";
			}

			broadcastTimestamps += domain + ":" + params.getBroadcastTimestamp() + ";";
			attachmentTimestamps += domain + ":" + params.getAttachmentTimestamp() + ";";
		}
		if (!users.equals("")) {
			users = users.substring(0, users.length() - 1);
		}
		if (!broadcastTimestamps.equals("")) {
			broadcastTimestamps = broadcastTimestamps.substring(0, broadcastTimestamps.length() - 1);
		}
		if (!attachmentTimestamps.equals("")) {
			attachmentTimestamps = attachmentTimestamps.substring(0, attachmentTimestamps.length() - 1);
		}
		return PushUtil.transformJSONData(MessageType.reconnect2,
				null, null, deviceToken, broadcastTimestamps, attachmentTimestamps, users);
	}

	/**
	 * Reverses getReconnectData for one domain by removing its "domain:" prefix, so "d:7" becomes
	 * "7". Each user entry must then split into exactly alias, timestamp and signature.
	 * String.split drops a trailing empty field, so an empty signature gives two parts. A bad
	 * entry returns before the final put.
	 */
	private void transformDataToReconnectMap(String domain, String message) {
		Logger.debug(logTag, "transformDataToReconnectMap()...");
		if (reconnectData == null) {
			reconnectData = new HashMap<String, PushParams>();
		}
		PushParams params = null;
		if (reconnectData.containsKey(domain)) {
			params = reconnectData.get(domain);
		} else {
			params = new PushParams();
		}
		try {
			JSONObject obj = new JSONObject(message);
			if (obj.has("broadcast")) {
				String time = obj.getString("broadcast");
				if (time.contains(domain + ":")) {
					time = time.replace(domain + ":", "");
					params.setBroadcastTimestamp(time);
				}
			}
			if (obj.has("attachment")) {
				String time = obj.getString("attachment");
				if (time.contains(domain + ":")) {
					time = time.replace(domain + ":", "");
					params.setAttachmentTimestamp(time);
				}
			}
			if (obj.has("users")) {
				String users = obj.getString("users");
				String[] userEntries;
				if (users.contains(";")) {
					userEntries = users.split(";");
				} else {
					userEntries = new String[1];
					userEntries[0] = users;
				}
				for (String userEntry : userEntries) {
					if (userEntry.contains(domain + ":")) {
						userEntry = userEntry.replace(domain + ":", "");
					}
					String[] entryParts = null;
					if (userEntry.contains(":")) {
						entryParts = userEntry.split(":");
					}
					if (entryParts != null && entryParts.length == 3) {
						params.getUserTimestamps().put(entryParts[0], entryParts[1]);
						params.getUserSignatures().put(entryParts[0], entryParts[2]);
					} else {
						Logger.debug(logTag, "reconnect data is error format.");
						return;
					}
				}
			}
		} catch (JSONException e) {
			Logger.info(logTag, "transform data failed --> JSON exception", e);
		}
		reconnectData.put(domain, params);
	}
	
	/**
	 * A one-shot RTC alarm, which does not wake a sleeping device, sends the service an intent
	 * carrying the given extra set to true. All alarms share one action and PendingIntent matching
	 * ignores extras, so the request codes keep them apart: 0 heartbeat, 1 heartbeat timeout, 2
	 * reconnect.
	 */
	private void setAlarm(String action, int requestCode, long delayTime) {
		Logger.debug(logTag, "setAlarm()...");
        AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("netease.pomelo.news.push.messageservice_V1");
        intent.putExtra(action, true);
        PendingIntent sender = PendingIntent.getService(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime, sender);
	}
	
	/**
	 * Builds a matching PendingIntent with the same action and request code, which is what
	 * AlarmManager.cancel compares.
	 */
	private void cancelAlarm(String action, int requestCode) {
		Logger.debug(logTag, "cancelAlarm()...");
	    AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent("netease.pomelo.news.push.messageservice_V1");
	    intent.putExtra(action, true);
	    PendingIntent sender = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
	    manager.cancel(sender);
	}
	
	/**
	 * Takes a partial wake lock that is not reference-counted and times out after 5 s. While the
	 * field is non-null no new lock is taken, and exceptions are ignored.
	 */
	private void acquireWakeLock() {
		Logger.debug(logTag, "acquireWakeLock()...");
		try {
			if (wakeLock == null) {
				Logger.debug(logTag, "Acquiring wake lock");
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				if (pm != null) {
					wakeLock = pm.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
					if (wakeLock != null) {
						wakeLock.setReferenceCounted(false);
						wakeLock.acquire(5000);
					}
				}
			}
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Nulls the field after release so the next acquire creates a fresh lock.
	 */
	private void releaseWakeLock() {
		Logger.debug(logTag, "releaseWakeLock()...");
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Throwable e) {
		}
	}
}
