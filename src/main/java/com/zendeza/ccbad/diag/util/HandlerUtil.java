/*
 * Clears every pending message and callback of a handler; passing null does nothing.
 */
package com.zendeza.ccbad.diag.util;

import android.os.Handler;

/**
 * Handler管理工具类
 */
public class HandlerUtil {
	/**
	 * 安全删除handler的消息，以及callback
	 * 
	 * @param handler
	 */
	public static final void remove(Handler handler) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
