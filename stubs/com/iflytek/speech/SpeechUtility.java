package com.iflytek.speech;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's utility (not served by any registry): keeps the app id it
 * is given; no speech service is contacted.
 */
public class SpeechUtility {

	private static SpeechUtility utility;
	private String appId;

	public static synchronized SpeechUtility getUtility(Context context) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	public void setAppid(String appId) {
		this.appId = appId;
	}
}
