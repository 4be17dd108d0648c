package com.zendeza.ccbad.pi;

/**
 *会话状态
 *
 */
public enum SessionState {
	/**
	 * SessionStateManager starts in Connected, not DisConnect.
	 */
	DisConnect,	// 断开连接
	Connecting, // 连接中
	Connected	// 已连接
}
