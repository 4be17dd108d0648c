package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

/**
 * Stand-in for the Baidu push service's PushManager (not served by any registry). Plain: startWork
 * binds at once and hands the bind result (a user id and a channel id it makes) to the app's
 * receiver as an ACTION_BIND broadcast; stopWork is accepted; no push message ever arrives from
 * outside, only what a test itself sends to the app.
 */
public class PushManager {

	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";

	private static final Random RANDOM = new Random();

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent bind = new Intent(ACTION_BIND);
		bind.setPackage(context.getPackageName());
		// These ids are random for each call rather than issued by Baidu's push service. Masking
		// with Long.MAX_VALUE keeps them non-negative.
		bind.putExtra(EXTRA_USER_ID, String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE));
		bind.putExtra(EXTRA_CHANNEL_ID, String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE));
		context.sendBroadcast(bind);
	}

	public static void stopWork(Context context) {
		// no push channel to close
	}
}
