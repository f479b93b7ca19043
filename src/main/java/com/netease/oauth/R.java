package com.netease.oauth;

public final class R {
	private R() {
		// cannot be instantiated
	}
}
