/*
 * Callback receiving a main reminder title and text plus an unread count.
 */
package com.zendeza.ccbad.impl;

/**
 * 安全预警相关提示信息监听器
 */
public interface OnRemindChangedListener {
	public void onRemindChanged(String mainRemindTitle, String mainRemindTxt, int unreadCount);
}
