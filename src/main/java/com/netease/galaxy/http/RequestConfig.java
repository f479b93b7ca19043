/*
 * Carries one response's status code, body text and header map in final fields set by the
 * constructor.
 */
package com.netease.galaxy.http;

import java.util.Map;

public class RequestConfig {
	public final int statusCode;
	public final String body;
	public final Map<String, String> headers;

	public RequestConfig(int statusCode, String body,
						 Map<String, String> headers) {
		this.statusCode = statusCode;
		this.body = body;
		this.headers = headers;
	}
}
