package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push service's PushManager (not served by any registry). Plain: startWork
 * and stopWork are accepted; no push message ever arrives from outside, only what a test itself
 * sends to the app.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		// no push channel to open
	}

	public static void stopWork(Context context) {
		// no push channel to close
	}
}
