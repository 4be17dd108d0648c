/*
 * Wraps a BroadcastReceiver for the close-system-dialogs broadcast and maps its reason extra to
 * two callbacks. setOnHomePressedListener must come first because it creates the receiver; until
 * then startWatch and stopWatch do nothing. The same context registers and unregisters the
 * receiver.
 */
package com.zendeza.ccbad.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home 键监听：系统关闭对话框的广播（ACTION_CLOSE_SYSTEM_DIALOGS）带的 reason 为 "homekey" 时是按下
 * Home 键，为 "recentapps" 时是长按 Home 键（最近任务）。startWatch 注册广播，stopWatch 注销。
 */
public class HomeKeyListener {

	/**
	 * Extra key whose value tells why the system dialogs were closed.
	 */
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private final Context mContext;
	private final IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private HomeReceiver mReceiver;

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeKeyListener(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		// A new receiver is created on every call, so the listener should be set before
		// startWatch.
		mReceiver = new HomeReceiver();
	}

	/** 开始监听（注册广播） */
	public void startWatch() {
		if (mReceiver != null) {
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	/** 停止监听（注销广播） */
	public void stopWatch() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Inner class, so it reads the current mListener when a broadcast arrives rather than when it
	 * was created.
	 */
	private class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// A missing reason, any other reason, or no listener means the broadcast is
				// ignored.
				if (reason != null && mListener != null) {
					if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
						mListener.onHomePressed();
					} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
						mListener.onHomeLongPressed();
					}
				}
			}
		}
	}
}
