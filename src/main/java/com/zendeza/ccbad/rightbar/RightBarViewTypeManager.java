/*
 * Singleton that records which right-bar panel type is current, starting at `UpdateObdDevice`. It
 * forwards each `setType` call to one listener on the UI thread. The call runs only when both a
 * listener and a context have been set, and the context must be an `Activity` because it is cast
 * to one. Panels call `setType` when they become visible or want to switch. The listener receives
 * the current type, the requested next type and an opaque param. All accessors synchronize on the
 * instance.
 */
package com.zendeza.ccbad.rightbar;

import android.app.Activity;
import android.content.Context;

import com.zendeza.ccbad.api.Log;

/**
 * 功能：右侧导航栏管理类。 该类为单例模式
 */
public class RightBarViewTypeManager {

	/**
	 * 当前右侧导航栏显示的界面类型
	 */
	private RightBarViewType type;

	/**
	 * 当前右侧导航界面改变事件
	 */
	private OnRightBarViewTypeChangedListener listener;

	/**
	 * 全局上下文
	 */
	private Context mContext;

	/**
	 * 单例模式
	 */
	public static RightBarViewTypeManager Instance = new RightBarViewTypeManager();

	/**
	 * 构造方法
	 */
	private RightBarViewTypeManager() {
		type = RightBarViewType.UpdateObdDevice;
	}

	public synchronized void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * 功能：设置右侧导航栏界面改变监听器
	 * 
	 * @param listener
	 *            界面改变的监听器
	 */
	public synchronized void setOnRightBarViewTypeChangedListener(
			OnRightBarViewTypeChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 功能：获取当前右侧导航栏的类型
	 * 
	 * @return 当前右侧导航栏的类型
	 */
	public synchronized RightBarViewType getType() {
		return type;
	}

	/**
	 * 功能：设置右侧导航栏界面 当右侧导航栏切换时，会去激活对应的接听设置的类型
	 * 
	 * @param currentType
	 *            当前右侧导航栏类型
	 * @param nextType
	 *            下一个导航栏类型
	 * @param param
	 *            参数
	 */
	public synchronized void setType(final RightBarViewType currentType,
			final RightBarViewType nextType, final Object param) {
		// Only `currentType` is stored, so `getType` never returns `nextType`; the next type and
		// param reach only the listener.
		this.type = currentType;

		Log.e("error", "设置右侧栏界面，current view：+" + currentType
				+ "; next view:" + nextType + "; param:" + param);
		if (this.listener != null && this.mContext != null) {
			// A context that is not an `Activity` throws `ClassCastException` here.
			final Activity activity = (Activity) mContext;
			if (activity != null) {
				// 在UI线程中通知监听器
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// `listener` is read at run time on the UI thread. The listener's
							// exceptions are caught and printed, so they never reach the posting
							// thread.
							listener.onRightBarViewTypeChanged(currentType,
									nextType, param);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		}
	}
}
