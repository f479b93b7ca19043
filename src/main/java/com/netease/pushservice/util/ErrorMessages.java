/*
 * Maps the service's fixed codes, 500 to 560, to short phrases; any other code, e.g. 404, becomes
 * "server error 404".
 */
package com.netease.pushservice.util;

/**
 * Readable reasons for the error codes the push service reports in its system messages.
 */
public class ErrorMessages {

	public static String getErrorReason(int code) {
		switch (code) {
		case 500:
			return "network is unavailable";
		case 510:
			return "connection to the server is lost";
		case 520:
			return "failed to connect to the server";
		case 530:
			return "not connected to the server";
		case 540:
			return "message persistence failed";
		case 550:
			return "illegal argument";
		case 560:
			return "MQTT error";
		default:
			return "server error " + code;
		}
	}
}
