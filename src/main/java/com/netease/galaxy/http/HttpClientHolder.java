/*
 * Holds one OkHttpClient, built when the class loads with 15-second connect, write and read
 * timeouts, and returns it to every caller.
 */
package com.netease.galaxy.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
	private OkHttpClient client;
	private static HttpClientHolder instance = new HttpClientHolder();

	private HttpClientHolder() {
		client = new OkHttpClient.Builder().connectTimeout(15000L, TimeUnit.MILLISECONDS).writeTimeout(15000L, TimeUnit.MILLISECONDS)
				.readTimeout(15000L, TimeUnit.MILLISECONDS).build();
	}

	public static OkHttpClient getClient() {
		return instance.client;
	}
}
