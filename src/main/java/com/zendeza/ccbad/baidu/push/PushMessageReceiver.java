/*
 * Stores the user id and channel id extras of every broadcast it receives into CommonData under
 * the BdUserId and BdChannelId keys, without checking the action; a missing extra is passed on as
 * null.
 */
package com.zendeza.ccbad.baidu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;

/**
 * 百度推送的接收器：推送服务绑定后把它给的 user id 和 channel id 存入CommonData，
 * 由UploadBaiduPushCloudTask上传（SC 1091）。
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CommonData.putString(Vars.BdUserId.name(), intent.getStringExtra(PushManager.EXTRA_USER_ID));
		CommonData.putString(Vars.BdChannelId.name(), intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID));
	}
}
