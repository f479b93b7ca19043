/*
 * Names the event kinds given to listeners: request outcomes first, then service state changes and
 * failures.
 */
package com.netease.pushservice.event;

/**
 * Kinds of events handed to an EventListener. The SERVICE_* names equal their MessageType names
 * ignoring case, which SystemMessageReceiver relies on.
 */
public enum EventType {
	REGISTER,
	BIND_ACCOUNT,
	CANCEL_BIND_ACCOUNT,
	REPORT_INFORMATION,
	SEND_MESSAGE,
	OFFLINE_MESSAGE,
	SERVICE_BIND,
	SERVICE_UNBOUND,
	SERVICE_CONNECT,
	SERVICE_DISCONNECT,
	SERVICE_CONNECT_FAILED,
	SERVICE_SEND_FAILED,
	SERVICE_HEARTBEAT_FAILED
}
