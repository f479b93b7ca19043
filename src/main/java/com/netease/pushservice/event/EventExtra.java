/*
 * Carries a numeric code and a text detail, each set through its own setter.
 */
package com.netease.pushservice.event;

public class EventExtra {
	private int code;
	private String detail;
	
	public void setCode(int code_) {
		code = code_;
	}
	
	public void setDetail(String detail_) {
		detail = detail_;
	}
}
