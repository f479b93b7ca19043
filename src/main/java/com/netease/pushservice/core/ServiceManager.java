/*
 * Client-side singleton that starts or binds the push service and routes API calls to it through
 * the PushServiceAidl binder. init must run first, because every public path checks the inited
 * flag and reads config. startService binds at once when PushUtil reports a service version of 1
 * or more; otherwise it starts the service and binds later, on a SERVICE_CONNECT broadcast. Calls
 * such as register go through processHandler, which either invokes the binder at once or queues
 * the call on a bind or connect listener, and then registers a broadcast receiver that waits for
 * the reply carrying the call's msgId. Listener maps and receivers are keyed by Context and
 * dropped by removeEventHandler.
 */
package com.netease.pushservice.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventListener;
import com.netease.pushservice.event.EventType;
import com.netease.pushservice.receiver.SystemMessageReceiver;
import com.netease.pushservice.util.ConfigManager;
import com.netease.pushservice.util.Logger;
import com.netease.pushservice.util.PushUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送消息服务管理类
 * 
 */
public class ServiceManager {

	private static final String LOG_TAG = Logger.getTag(ServiceManager.class);

	// 单例模式
	private static ServiceManager instance = new ServiceManager();

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; processHandler picks
	 * its path from this.
	 */
	private PushServiceAidl remoteService;

	/**
	 * Set by init. Until then startService and processHandler return without effect, and
	 * getProperty returns null.
	 */
	private boolean inited;
	private boolean bound;
	/**
	 * Set only by a disconnect, so processHandler rebinds on its own only after the connection
	 * has been lost once.
	 */
	private boolean unbound;

	/**
	 * Last version reported by getServiceVersion. With the value 1, processHandler waits for a
	 * connect broadcast instead of rebinding.
	 */
	private int serviceStatus = 1;
	/**
	 * Stays 0 unless enableDebug(true) sets Log.DEBUG, and it is passed to a newly started service
	 * as the logLevel intent extra.
	 */
	private static int logLevel;

	private ConfigManager config;

	/**
	 * One-shot listeners for the next bind: onServiceConnected fires all of them and then clears
	 * the map.
	 */
	private Map<Context, List<EventListener>> bindListeners;
	/**
	 * One-shot listeners for the next disconnect, fired and then cleared by onServiceDisconnected.
	 */
	private Map<Context, List<EventListener>> unbindListeners;
	/**
	 * Broadcast receivers registered per Context, kept so removeEventHandler can unregister them.
	 */
	private Map<Context, List<SystemMessageReceiver>> receivers;

	private ServiceManager() {
		Logger.debug(LOG_TAG, "ServiceManager()...");
		bindListeners = new HashMap<Context, List<EventListener>>();
		unbindListeners = new HashMap<Context, List<EventListener>>();
		receivers = new HashMap<Context, List<SystemMessageReceiver>>();
	}

	/**
	 * 返回一个唯一的服务管理对象
	 * 
	 * @return 服务管理类
	 */
	public static ServiceManager getInstance() {
		Logger.debug(LOG_TAG, "getInstance()...");

		// The instance is created when the class loads, so every caller shares one connection and
		// one set of listener maps.
		return instance;
	}

	/**
	 * 初始化推送服务管理类
	 * 
	 */
	public void init(String host, int port, Context context) {
		Logger.debug(LOG_TAG, "init()...");

		// Calling init again replaces only the config; listeners and the current binding stay as
		// they are.
		config = new ConfigManager(host, port, context);
		inited = true;
	}

	/**
	 * This single connection object is passed to every bindService call, so all connect and
	 * disconnect callbacks update the same singleton state.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.info(LOG_TAG,
					"onServiceConnected() --> Service is binded successfully.");

			// asInterface gives the stub object itself when the service runs in this process,
			// otherwise a proxy.
			remoteService = PushServiceAidl.PushServiceStub.asInterface(service);
			// Clearing unbound stops processHandler from rebinding on its own until the next
			// disconnect.
			unbound = false;

			// Listeners run after remoteService is set, so each queued rpcInvoke finds a binder to
			// call.
			PushUtil.processEvent(bindListeners, EventType.SERVICE_BIND);
			bindListeners.clear();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.info(LOG_TAG,
					"onServiceDisconnected() --> Service is disconnect.");

			// With remoteService null, later calls take processHandler's not-bound branch and wait
			// for the next bind.
			remoteService = null;
			unbound = true;

			PushUtil.processEvent(unbindListeners, EventType.SERVICE_UNBOUND);
			unbindListeners.clear();
		}

	};

	/**
	 * 启动远程推送消息服务
	 * 
	 * @param context
	 *            应用的Context
	 */
	public void startService(final Context context) {
		Logger.debug(LOG_TAG, "startService()...");

		if (!inited) {
			Logger.info(LOG_TAG, "service manager is not inited.");
			return;
		}
		
		// A reported version below 1 means no service is running, so one is started and then bound
		// once it broadcasts SERVICE_CONNECT.
		if (!hasService(context)) { // 如果服务不存在，直接创建服务

			// step 1: add event listener
			Logger.debug(LOG_TAG, "start service directly");
			// The connect receiver is registered before the start is queued, so the broadcast
			// cannot arrive before a receiver exists.
			addBindServiceListener(context);

			// step 2: start new service
			Logger.info(LOG_TAG,
					"startService() --> Create a new service.");
			
			// context.startService runs on a PushUtil pool thread, not on the caller's thread.
			PushUtil.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					Logger.debug(LOG_TAG,
							"startService() --> Start a push message service.");
					
					Intent intent = PushServiceNews_V1.createIntent(context);
					intent.putExtra("logLevel", logLevel);
					try {
						context.startService(intent);
					} catch (SecurityException e) {
						Logger.error(LOG_TAG,
								"start service error because of security Exception.");
					}catch(Exception e){
						Logger.error(LOG_TAG, "start service error.");
					}
				}
			});
		} else {
			Logger.debug(LOG_TAG, "bind service directly");
			// The service already runs, so it is bound directly; hasService has just stored its
			// version in serviceStatus.
			bindService(context);
		}
	}

	private void addBindServiceListener(final Context context) {
		Logger.debug(LOG_TAG, "addBindServiceListener()...");

		addEventHandler(context, EventType.SERVICE_CONNECT,
				new EventListener() {

					@Override
					public void onEvent(Event event) {
						Logger.info(LOG_TAG,
								"processEvent() --> Bind a push message service.");

						bindService(context);
					}

				});
	}

	private void bindService(Context context) {
		Logger.debug(LOG_TAG, "bindService()...");

		Intent intent = new Intent(context, PushServiceNews_V1.class);
		Logger.debug(LOG_TAG, "bind service is new service");

		// Binding through the application context ties the connection to the app instead of the
		// calling component. BIND_AUTO_CREATE creates the service if it is not running.
		context.getApplicationContext().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		bound = true;
	}

	/**
	 * 获取配置文件中的内容
	 * 
	 * @param key
	 *            需要获取内容的键值
	 * @return 获取参数值
	 */
	public String getProperty(String key) {
		Logger.debug(LOG_TAG, "getProperty()...");

		if (!inited) {
			Logger.info(LOG_TAG, "service manager is not inited.");
			return null;
		}

		return config.getProperty(key);
	}

	private boolean hasService(Context context) {
		Logger.debug(LOG_TAG, "hasService()...");

		// As a side effect, a version of 1 or more is stored in serviceStatus, which
		// processHandler reads right after this call.
		int version = PushUtil.getServiceVersion(context);
		if(version < 1){
			Logger.debug(LOG_TAG, "try to start new service");
			return false;
		}else{
			Logger.debug(LOG_TAG, "no need to start new service");
			serviceStatus = version;
			return true;
		} 
	}

	private void checkService(Context context) {

		Logger.debug(LOG_TAG, "checkService()...");

		int version = PushUtil.getServiceVersion(context);
		// Unlike hasService, this copies any version into serviceStatus, including values below 1.
		if (serviceStatus != version) {
			serviceStatus = version;
		}
	}

	public static void enableDebug(boolean enable) {
		if (enable) {
			Logger.setLogLevel(Log.DEBUG);
			ServiceManager.logLevel = Log.DEBUG;
		}
	}

	private void registerReceiver(Context context,
			SystemMessageReceiver receiver, boolean inter) {
		Logger.debug(LOG_TAG, "registerReceiver()...");

		// Only senders holding this permission reach the receiver. The action is a fixed name for
		// service-wide events (inter true), or the domain followed by /sys_G4 for per-message
		// replies.
		final String PERMISSION = "com.android.permission.SEND_NETEASE_POMELO_PUSH_SERVICE_NEWS";
		IntentFilter filter = new IntentFilter();
		if (inter) {
			filter.addAction("com.netease.pushservice.core.PushServiceNews_V_G4");
		} else {
			filter.addAction(getDomain() + "/sys_G4");
		}
		// A null receiver registers nothing.
		if (receiver != null) {
			context.registerReceiver(receiver, filter, PERMISSION, null);
		}
	}

	public String getDomain() {
		Logger.debug(LOG_TAG, "getDomain()...");

		return getProperty("NETEASE_DOMAIN");
	}

	/**
	 * 注册事件监听器
	 * 
	 * @param context
	 *            应用的Context
	 * @param type
	 *            监听器类型
	 * @param listener
	 *            事件监听器
	 */
	public void addEventHandler(Context context, EventType type,
			EventListener listener) {
		Logger.debug(LOG_TAG, "addEventHandler()...");
		
		try {
			// SERVICE_BIND and SERVICE_UNBOUND go into the in-memory one-shot maps. The five
			// service-state types become broadcast receivers that stay registered until
			// removeEventHandler. Any other type is logged and ignored.
			switch (type) {
			
			case SERVICE_BIND:
				PushUtil.addEvent(bindListeners, context, listener);
				break;

			case SERVICE_UNBOUND:
				PushUtil.addEvent(unbindListeners, context, listener);
				break;
				
			case SERVICE_CONNECT:
			case SERVICE_DISCONNECT:
			case SERVICE_CONNECT_FAILED:
			case SERVICE_SEND_FAILED:
			case SERVICE_HEARTBEAT_FAILED:	
				// The enum name is passed as the receiver's topic.
				generateReceiver(context, listener, true, type.toString());
				break;

			default:
				Logger.debug(LOG_TAG, "there is no such event type.");
				return;
			}
		} catch(Exception e){
			Logger.error(LOG_TAG, "error occurs when addEventHandler...");
		}
		
	}


	
	private void generateReceiver(Context context, EventListener listener,
			boolean inter, String specify) {
		Logger.debug(LOG_TAG, "generateReceiver()...");
		
		// A null listener creates no receiver, so callers may pass none to skip reply handling.
		if (listener == null) {
			return;
		}

		SystemMessageReceiver receiver = new SystemMessageReceiver();
		receiver.setListener(listener);
		
		// With inter false the receiver is keyed by msgId, for a reply; with inter true it is
		// keyed by topic, for a service event.
		if (inter == false) {
			receiver.setMsgId(specify);
		} else {
			receiver.setTopic(specify);
		}
		registerReceiver(context, receiver, inter);

		List<SystemMessageReceiver> list;
		// The receiver is appended to this Context's list, so removeEventHandler can later
		// unregister every receiver the Context holds.
		if (receivers.containsKey(context) == false) {
			list = new ArrayList<SystemMessageReceiver>();
		} else {
			list = receivers.get(context);
		}

		list.add(receiver);
		receivers.put(context, list);
	}

	/**
	 * 根据Context注销已注册的事件监听器
	 * 
	 * @param context
	 *            应用的Context
	 */
	public void removeEventHandler(Context context) {
		Logger.debug(LOG_TAG, "removeEventHandler()...");

		// The list is removed first, so a second call for the same Context finds nothing left to
		// unregister.
		List<SystemMessageReceiver> list = receivers.remove(context);
		if (list != null) {
			for (SystemMessageReceiver receiver : list) {
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception e) {
				}

			}
		}

		// Pending bind and unbind listeners for this Context are dropped, so calls queued on them
		// never run.
		bindListeners.remove(context);
		unbindListeners.remove(context);

	}
	
	/**
	 * 注册当前app
	 * 
	 * @param context
	 *            应用的Context
	 * @param domain
	 *            应用标识
	 * @param productKey
	 *            产品标识
	 * @param productVersion
	 *            产品版本
	 * @param params
	 *            额外扩展注册参数
	 * @param listener
	 *            register事件回执监听器
	 */
	public void register(Context context, String domain, String productKey,
			String productVersion, Map<String, String> params, EventListener listener) {
		Logger.debug(LOG_TAG, "register()...");
		
		// The new msgId becomes specify[0]. rpcInvoke passes it as register's first argument, and
		// the reply receiver matches on it.
		String msgId = PushUtil.generateMsgId(MessageType.register);
		try {
			processHandler(context, listener, EventType.REGISTER, params,
					false, msgId, domain, productKey, productVersion);
		} catch (RemoteException e) {
			Logger.error(LOG_TAG, "register failed --> remote exception");
		}
	}
	
	

	/**
	 * specify[0] is the msgId used for the reply receiver, so specify must not be empty unless
	 * type is OFFLINE_MESSAGE. normal is passed through unchanged to rpcInvoke.
	 */
	private void processHandler(Context context, EventListener listener,
			final EventType type, final Map<String, String> params,
			final boolean normal, final String... specify) throws RemoteException {

		Logger.debug(LOG_TAG, "processHandler()...");
		
		if (!inited) {
			Logger.info(LOG_TAG, "service manager is not inited.");
			return;
		}

		// isServiceAlive is called first whenever a binder is held, so even SEND_MESSAGE makes one
		// round trip before it is sent, and it is sent even when the service reports not alive.
		if (remoteService != null
				&& (remoteService.isServiceAlive() == true || type == EventType.SEND_MESSAGE)) {// remoteservice可用
			rpcInvoke(type, params, normal, specify);
		} else if (remoteService != null) {// remoteservice已绑定但不可用
			// hasService runs first and refreshes serviceStatus, so the != 1 test sees the current
			// version. For example, version 2 rebinds and replays the call on SERVICE_BIND, while
			// version 1 or 0 waits for a SERVICE_CONNECT broadcast.
			if (hasService(context) && serviceStatus != 1) { // 服务存在
				// step 1: add event listener
				addEventHandler(context, EventType.SERVICE_BIND,
						new EventListener() {

							@Override
							public void onEvent(Event event) {
								try {
									rpcInvoke(type, params, normal, specify);
								} catch (RemoteException e) {
									Logger.debug(
											LOG_TAG,
											"rpc invoke failed --> remote exception");
								}
							}

						});

				// step 2: bind service and send message later
				bindService(context);
			} else {//服务不存在或为旧版本
				// This listener becomes a broadcast receiver that stays registered until
				// removeEventHandler is called for this Context.
				addEventHandler(context, EventType.SERVICE_CONNECT,
						new EventListener() {//监听服务建立连接

							@Override
							public void onEvent(Event event) {
								try {
									rpcInvoke(type, params, normal, specify);
								} catch (RemoteException e) {
									Logger.debug(
											LOG_TAG,
											"rpc invoke failed --> remote exception");
								}
							}

						});
			}
		} else {// remoteservice尚未绑定
			// Not bound: the call is queued for the next bind. It rebinds here only after an
			// earlier disconnect; otherwise it waits for a bind started elsewhere, such as by
			// startService.
			addEventHandler(context, EventType.SERVICE_BIND, new EventListener() {

				@Override
				public void onEvent(Event event) {
					try {
						rpcInvoke(type, params, normal, specify);
					} catch (RemoteException e) {
						Logger.debug(LOG_TAG,
								"rpc invoke failed --> remote exception");
					}
				}

			});

			if (unbound == true) {
				// serviceStatus is refreshed before rebinding.
				checkService(context);
				bindService(context);
			}
		}
		// Except for offline messages, a receiver for the reply tagged with specify[0] is
		// registered whichever branch ran, even when the call itself is only queued.
		if (type != EventType.OFFLINE_MESSAGE) {
			generateReceiver(context, listener, false, specify[0]);
		}
	}

	private void rpcInvoke(EventType type, Map<String, String> params,
			boolean normal, String... specify) throws RemoteException {
		Logger.debug(LOG_TAG, "rpcInvoke()...");

		// Queued listeners can fire while no binder is held, for example on a SERVICE_CONNECT
		// broadcast after a disconnect; the call is then dropped.
		if (remoteService == null) {
			return;
		}
		try{
			switch (type) {
			// specify must hold 4 values for REGISTER, 8 for BIND_ACCOUNT, 3 for
			// CANCEL_BIND_ACCOUNT and 2 for the rest. normal becomes bindAccount's isLogin flag.
			case REGISTER:
				remoteService.register(specify[0], specify[1], specify[2], specify[3], params);
				break;
			case BIND_ACCOUNT:
				remoteService.bindAccount(specify[0], specify[1], specify[2], specify[3], specify[4], specify[5], specify[6], specify[7], normal, params);
				break;
				
			case CANCEL_BIND_ACCOUNT:
				remoteService.cancelBindAccount(specify[0], specify[1], specify[2]);
				break;
				
			case SEND_MESSAGE:
				remoteService.sendMessage(specify[0], specify[1], params);
				break;
			case REPORT_INFORMATION:
				remoteService.reportInfo(specify[0], specify[1], params);
				break;	
			// Any other type, such as OFFLINE_MESSAGE, makes no remote call.
			default:
				break;
			}
		}catch(Exception e){
			
		}
	}
}
