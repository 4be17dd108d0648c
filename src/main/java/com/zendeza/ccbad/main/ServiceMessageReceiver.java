/*
 * Turns three broadcast actions from the background service into Handler messages, with the Intent
 * as the message object: exit becomes 20, auto-login 19, and logout 22. A null intent, any other
 * action or a null handler sends nothing.
 */
package com.zendeza.ccbad.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zendeza.ccbad.api.Log;

/**
 * 接受来自后台服务发送的消息的广播接收器。
 */
public class ServiceMessageReceiver extends BroadcastReceiver {

	/**
	 * 消息处理句柄。
	 */
	private final Handler handler;

	/**
	 * 构造函数。
	 * 
	 * @param handler
	 *            消息处理句柄，在主线程创建。
	 */
	public ServiceMessageReceiver(Handler handler) {
		super();
		this.handler = handler;
	}

	/**
	 * 重载Receiver父类onReceive方法，拦截消息。
	 * 
	 * @param context
	 *            上下文。
	 * @param intent
	 *            意图，可通过intent获得消息内容。
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// 关闭整个APP。
			if ("com.zendeza.ccbad.main.action.EXIT_APP".equals(action)) {
				// 退出程序消息。
				if (this.handler != null) {
					Log.d("debug","收到退出APP消息");
					// sendToTarget queues the message to the handler's own thread, so the work
					// runs there rather than in onReceive.
					this.handler.obtainMessage(20, intent).sendToTarget();
				}
			} else if ("com.zendeza.ccbad.impl.rotationservice.action.AUTO_LOGIN".equals(action)) {
				if (this.handler != null) {
					//再次登录消息
					this.handler.obtainMessage(19, intent).sendToTarget();
				}
			}else if("com.zendeza.ccbad.main.action.logout".equals(action)){
				if (this.handler != null) {
					Log.d("debug","收到注销消息");
					this.handler.obtainMessage(22, intent).sendToTarget();					
				}				
			}
		}
	}

}
