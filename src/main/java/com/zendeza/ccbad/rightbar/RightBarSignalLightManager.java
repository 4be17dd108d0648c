/*
 * Singleton that holds the right bar's signal-light state, which starts as `NotShine`, plus one
 * listener and a context. `setLight` stores the new value and, only when both the listener and the
 * context are set, posts the listener call to the UI thread. It casts the context to `Activity` to
 * do this. Every accessor is synchronized on the single instance.
 */
package com.zendeza.ccbad.rightbar;

import android.app.Activity;
import android.content.Context;

import com.zendeza.ccbad.api.Log;

/**
 * 功能：右侧导航栏信号灯管理器 该类为单例模式
 * 
 */
public class RightBarSignalLightManager {

	/**
	 * 监听器
	 */
	private OnRightBarSignalLightChangedListener listener;

	/**
	 * 当前右侧导航栏的信号灯
	 */
	private RightBarSignalLight light;

	/**
	 * 全局上下文
	 */
	private Context mContext;

	/**
	 * 单例模式
	 */
	public static RightBarSignalLightManager instance = new RightBarSignalLightManager();

	/**
	 * 构造方法
	 */
	private RightBarSignalLightManager() {
		light = RightBarSignalLight.NotShine;
	}

	@Override
	public void finalize() throws Throwable {

	}

	public synchronized void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * 功能：设置右侧导航栏信号灯数据改变事件
	 * 
	 * @param listener
	 *            监听器
	 */
	public synchronized void setOnRightBarSignalLightChangedListener(
			OnRightBarSignalLightChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 功能：获取当前右侧导航栏信号灯
	 * 
	 * @return 信号灯
	 */
	public synchronized RightBarSignalLight getLight() {
		return light;
	}

	/**
	 * 功能：设置右侧信号灯的类型，信号灯变化时会激活设置的listener
	 * 
	 * @param light
	 *            需要设置的信号灯类型
	 */
	public synchronized void setLight(final RightBarSignalLight light) {
		// The value is stored and logged even if it equals the current one, so the listener is
		// notified on every call and not only on change.
		this.light = light;
		Log.d("debug", "更改信号灯状态" + light);

		if (listener != null && mContext != null) {
			// A context that is not an `Activity` throws `ClassCastException` here, inside the
			// synchronized call.
			final Activity activity = (Activity) mContext;
			if (activity != null) {
				// 在UI线程中通知监听器
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// `listener` is read when the runnable runs on the UI thread, so a
							// listener replaced in between receives the event. `light` is the
							// value captured from the parameter.
							listener.onRightBarSignalLightChanged(light);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		}
	}
}
