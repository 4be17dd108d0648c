/*
 * Contract for a push task run by PushTaskManager; returning true means done.
 */
package com.zendeza.ccbad.baidu.push.task;

import com.zendeza.ccbad.baidu.push.PushMessage;

public interface VirtualPushTask {
	boolean doTask(PushMessage pmsg);
}
