/*
 * Chooses the upload address and wraps a text payload into a RequestInfo aimed at it. getUrl
 * resolves the address once and caches it in a shared static field: the Tracker upload URL when it
 * passes URLUtil.isValidUrl, otherwise the built-in news endpoint. isIpHost reads that same cached
 * address to tell whether its host is an IPv4 or bracketed IPv6 literal, and GalaxyRequest uses
 * that answer to decide whether to send an explicit Host header.
 */
package com.netease.galaxy;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.galaxy.http.RequestInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class GalaxyProvider {
	public static String cachedUrl;
	static final String baseUrl = "https://stats-collector.example/";
	static final String newsUrl = baseUrl + "news/c";
	static final String feedbackUrl = baseUrl + "fb/feedback";
	static final String replyUrl = baseUrl + "fb/reply";
	static final String receiveUrl = baseUrl + "fb/receive";

	/**
	 * 构建RequestInfo
	 */
	public static RequestInfo createRequest(String body, boolean gzip) {
		// An empty payload or a missing application context yields null instead of a request.
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		if (Analytics.getContext() == null) {
			return null;
		}
		RequestInfo values = new RequestInfo();
		values.setUrl(getUrl());
		// The payload is sent as UTF-8 bytes with a 30000 ms timeout, which overrides the shared
		// client's 15 s timeouts for this request.
		values.setTimeout(30 * 1000);
		values.setGzip(gzip);
		values.setBody(body.getBytes(Charset.forName("UTF-8")));
		return values;
	}

	/**
	 * 发送地址
	 * 
	 * @return 发送接收地址
	 */
	public static String getUrl() {
		// Once cachedUrl is set, later upload URLs from Tracker are ignored until the field is
		// cleared.
		if (!TextUtils.isEmpty(cachedUrl)) {
			return cachedUrl;
		}
		cachedUrl = newsUrl;
		String url = Tracker.getUploadUrl();
		if (URLUtil.isValidUrl(url)) {
			cachedUrl = url;
			return cachedUrl;
		}
		return cachedUrl;
	}

	/**
	 * 是否ip地址
	 */
	public static boolean isIpHost() {
		String url = getUrl();
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			URL urlTmp = new URL(url);
			String host = urlTmp.getHost();
			String reg ="^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
			Pattern ipPattern = Pattern.compile(reg);
			if (ipPattern.matcher(host).matches()) {
				return true;
			}
			// URL.getHost keeps the square brackets around an IPv6 literal, so they are stripped
			// before the IPv6 checks.
			if (host.startsWith("[") && host.endsWith("]")) {
				String hostTmp = host.substring(1, host.lastIndexOf("]"));
				return isIpAddress(hostTmp);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isIpAddress(String host) {
		return isIpv6Full(host) || isIpv6Compressed(host);
	}

	public static boolean isIpv6Full(String ip) {
		String regex = "^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$";
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(ip).matches();
	}

	public static boolean isIpv6Compressed(String ip) {
		String regex = "^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$";
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(ip).matches();
	}

}
