package com.netease.pushservice.event;

/**
 * <p>事件监听器</p>
 */
public interface EventListener {

	/**
	 * 事件处理函数
	 * @param event 事件
	 */
	public void onEvent(Event event);
}
