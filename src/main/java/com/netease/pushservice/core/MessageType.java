package com.netease.pushservice.core;

/**
 * Adding or reordering constants shifts later ordinal() values, and renaming one changes its
 * name() string.
 */
public enum MessageType {

	register, //注册
	reg_bind,
	bind, //绑定
	cancel_bind,//解绑
	ordinary, //普通消息
	reportInfo,//上报信息
	reconnect,//重连
	reconnect2,//重连
	reconnect2_ack,//重连回执
	uninstall,
	verify, //身份认证
	ack, //消息回执
	
	registerack, //注册回执
	bindack, //绑定回执
	cancel_bindack,//解绑回执
	uninstallack, 
	reportInfoack,
	broadcast,//广播
	specify,//定向消息
	attachment,//附加数据
	offline, //离线
	
	ping,
	pong,
	
	service_connect,
	service_connect_failed,
	service_disconnect,
	service_send_failed,
	service_heartbeat_failed

}
