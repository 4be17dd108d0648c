/*
 * Base panel for the right bar. It keeps the inflated panel `view`, an atomic visibility flag, the
 * panel `type` and a list for scanned Bluetooth devices. It also has helpers that pass discovery
 * start, stop and listener registration to the `BluetoothManager` singleton. `setVisible` shows
 * the panel, and only when the flag goes from false to true does it report `type` to
 * `RightBarViewTypeManager`. `setInvisible` hides the panel and clears the flag. Subclasses must
 * assign `view` and `type`, because while `view` is null neither method changes the flag.
 * `setParam`, `onResume`, `onPause` and `close` are empty hooks, and `onDiscovery` only logs.
 */
package com.zendeza.ccbad.rightbar;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.obd.cn.DiscoveryListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能：右侧导航栏界面基类
 */
public class RightBarBaseView extends RelativeLayout implements DiscoveryListener {

	protected String TAG_ERROR = "error";
	protected String TAG_DEBUG = "debug";
	protected static final String MANUAL_DISCONNECT_KEY = "ManualDisconnect";

	/**
	 * 当前界面为激活状态，可以显示数据和进行交互
	 */
	protected AtomicBoolean isVisible;

	/**
	 * 右侧主面板类型枚举
	 */
	protected RightBarViewType type;

	/**
	 * 当前上下文
	 */
	protected Context mContext;

	/**
	 * 当前的右侧主面板
	 */
	protected View view;

	/**
	 * 当前的Activity
	 */
	protected Activity mActivity;

	/**
	 * 扫描到的蓝牙设备列表
	 */
	protected ArrayList<BluetoothDevice> scannedDeviceList;

	/**
	 * 布局填充器
	 */
	protected LayoutInflater lInflater;

	/**
	 * 构造方法
	 */
	public RightBarBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// The flag starts false so that the first `setVisible` call wins the compare-and-set and
		// sends the type notification.
		isVisible = new AtomicBoolean(false);
		// This default is overwritten by subclasses that set their own panel type after calling
		// this constructor.
		type = RightBarViewType.UpdateObdDevice;
		scannedDeviceList = new ArrayList<BluetoothDevice>();
		lInflater = LayoutInflater.from(context);
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;

	}

	/**
	 * 功能：判断右侧主面板是否是激活显示模式
	 * 
	 * @return 如果返回true，可以显示数据和进行交互 否则，不能执行下面的任何操作
	 */
	public boolean isVisible() {
		return isVisible.get();
	}

	/**
	 * 功能：将右侧主面板设置为不可见
	 */
	public void setInvisible() {
		// With no inflated view, the flag is left unchanged, so `isVisible()` keeps its previous
		// value.
		if (view != null) {
			view.setVisibility(View.GONE);
			isVisible.set(false);
		}
	}

	/**
	 * 功能：将右侧的主面板设置为可见，可交互模式
	 */
	public void setVisible() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			// Compare-and-set lets only one caller report the type per hidden-to-visible
			// transition, even under repeated or concurrent calls. Calls made while already
			// visible only log.
			if (isVisible.compareAndSet(false, true)) {
				Log.d(TAG_DEBUG, "设置控件可见 type:" + type);
				// Next type and param are null, so listeners receive just this panel's type as the
				// current one.
				RightBarViewTypeManager.Instance.setType(type, null, null);
			} else {
				Log.d(TAG_DEBUG, "重入，已经显示:" + type);
			}
		} else {
			Log.d(TAG_DEBUG, "设置控件可见失败，view is null！ type:" + type);
		}
	}

	public void setParam(final Object paramObj) {
	};

	public void onResume() {

	}

	public void onPause() {

	}

	/**
	 * 功能：使本地蓝牙设备开始扫描OBD设备
	 * 
	 * @return 如果返回true标识扫描开始，否则表示扫描失败
	 */
	protected final boolean startDiscovery() {
		// Stays false if the manager throws; the exception is printed and never passed to the
		// caller.
		boolean result = false;
		try {
			result = BluetoothManager.getInstance().startDiscovery();
			Log.d(TAG_DEBUG, "startDiscovery：" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 功能：使本地蓝牙设备停止扫描OBD设备
	 * 
	 * @return 如果返回true标识停止扫描OBD设备功能关闭,否则表示关闭扫描失败
	 */
	protected final boolean cancleDiscovery() {
		boolean result = false;
		try {
			result = BluetoothManager.getInstance().cancleDiscovery();
			Log.d(TAG_DEBUG, "cancleDiscovery：" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 功能：关闭子类的一些功能
	 */
	public void close() {
	}

	/**
	 * 功能：初始化扫描蓝牙设备监听器
	 * 
	 * @param listener
	 *            OBD设备搜索监听器的实例对象
	 */
	protected final void initBluetooth(DiscoveryListener listener) {
		try {
			BluetoothManager.getInstance().setOnDiscoveryListener(listener);
		} catch (Exception ex) {
			// Failures are logged with the panel type and swallowed, so the caller cannot tell
			// whether the listener was registered.
			Log.e(TAG_ERROR, type + ",设置蓝牙扫描监听器出错", ex);
		}
	}

	@Override
	public void onDiscovery(BluetoothDevice bDevice, Boolean isFinished) {
		// A null device marks the end of a scan; `isFinished` is not read here.
		if (bDevice == null) {
			Log.d(TAG_DEBUG, type + "扫描蓝牙结束");
		} else {
			Log.d(TAG_DEBUG, type + "扫描到蓝牙设备。name:" + bDevice.getName()
					+ " address:" + bDevice.getAddress());
		}
	}
}
