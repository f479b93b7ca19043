/*
 * Mutable settings for one outgoing request: address, raw body, form fields, GET and gzip flags,
 * and timeout in milliseconds.
 */
package com.netease.galaxy.http;

import java.util.Map;

public class RequestInfo {
	//是否使用GET发送
	private boolean useGet = false;
	//是否使用压缩发送
	private boolean useGzip = false;
	//超时时间
	private int timeout;
	/*
	* 发送地址
	*/
	private String url;
	/*
	* Body
	*/
	private byte[] body;
	/*
	* Headers
	*/
	private Map<String, String> headers;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public boolean isGet() {
		return useGet;
	}

	public boolean isGzip() {
		return useGzip;
	}

	public void setGzip(boolean gzip) {
		this.useGzip = gzip;
	}

	/**
	 * The default of zero leaves the shared client's own timeouts in place when GalaxyRequest
	 * runs.
	 */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
