/*
 * Sends a caller-supplied body through GalaxyProvider and reduces the reply to a flag.
 */
package com.netease.galaxy.request;

import com.netease.galaxy.GalaxyProvider;
import com.netease.galaxy.http.RequestInfo;

/**
 * Request server and parse string result
 *
 */
public class StringRequester extends AbstractGalaxyRequester<String>{

	private String body;

	public StringRequester(String body) {
		this.body = body;
	}
	
	String defaultValue() {
		return null;
	}

	@Override
	String getDefault() {
		return defaultValue();
	}

	@Override
	String parseResponse(int responseCode, String responseStr) {
		return buildResult(responseCode, responseStr);
	}

	String buildResult(int responseCode, String responseStr) {
		String result = defaultValue();
		
		if(responseCode != 200){
			return result;
		}

		// The body is never read: any 200 reply gives "1", and every other status gives null.
		return "1";
	}

	@Override
	RequestInfo getRequestInfo() {
		// If GalaxyProvider returns null here, execute returns the default without sending a
		// request.
		return GalaxyProvider.createRequest(body, true);
	}

}
