/*
 * Builds a single right-bar layout from the application context, keeps its five sub-views in a map
 * keyed by view type, and shows the first-connect sub-view at start. The controller registers
 * itself with the type manager, so a type change hides the other sub-views and shows the new one.
 * Parameters, resume and pause go only to the sub-view matching the manager's current type. Login
 * shows the update-device sub-view; logout and close hide and close every sub-view, then show
 * first-connect again.
 */
package com.zendeza.ccbad.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.rightbar.ConfigVehicleInfoView;
import com.zendeza.ccbad.rightbar.ConnectedView;
import com.zendeza.ccbad.rightbar.ConnectingView;
import com.zendeza.ccbad.rightbar.FirstConnectView;
import com.zendeza.ccbad.rightbar.OnRightBarViewTypeChangedListener;
import com.zendeza.ccbad.rightbar.RightBarBaseView;
import com.zendeza.ccbad.rightbar.RightBarViewType;
import com.zendeza.ccbad.rightbar.RightBarViewTypeManager;
import com.zendeza.ccbad.rightbar.UpdateObdDevicesView;

import java.util.HashMap;

/**
 * 右侧bar控制类.
 */
public class RightBarViewController implements OnRightBarViewTypeChangedListener {

	/** 当前唯一实例. */
	public static RightBarViewController Instance = new RightBarViewController();
	/** 布局扩展器. */
	private LayoutInflater inflater;
	/** 右侧bar视图. */
	private View rightBarView;

	/** 右侧bar视图映射集合. */
	private HashMap<RightBarViewType, RightBarBaseView> rightBarViewMap;

	/**
	 * 构造函数.
	 */
	private RightBarViewController() {
		// The instance is created eagerly when the class is first used, so the application context
		// must already be available at that point.
		Context context = CcbApplication.getCcbApplicationContext();
		this.inflater = LayoutInflater.from(context);
		// Inflated with no parent, so a caller must attach the view from getView() to its own
		// container.
		this.rightBarView = this.inflater.inflate(R.layout.rightbar_layout, null);

		// Only the five types put below have entries; lookups for any other type return null.
		this.rightBarViewMap = new HashMap<RightBarViewType, RightBarBaseView>();

		// 注册视图类型变化监听器.
		RightBarViewTypeManager.Instance.setOnRightBarViewTypeChangedListener(this);

		// Each cast assumes the layout holds this id with this view class; a wrong class fails
		// here with ClassCastException.
		this.rightBarViewMap.put(RightBarViewType.UpdateObdDevice,
				(UpdateObdDevicesView) this.rightBarView.findViewById(R.id.updateObdDevicesView));

		this.rightBarViewMap.put(RightBarViewType.FirstConnect,
				(FirstConnectView) this.rightBarView.findViewById(R.id.firstConnectView));

		this.rightBarViewMap.put(RightBarViewType.ConfigVehicleInfo,
				(ConfigVehicleInfoView) this.rightBarView.findViewById(R.id.configVehicleInfoView));

		this.rightBarViewMap.put(RightBarViewType.Connected,
				(ConnectedView) this.rightBarView.findViewById(R.id.connectedView));

		this.rightBarViewMap.put(RightBarViewType.Connecting,
				(ConnectingView) this.rightBarView.findViewById(R.id.connectingView));

		// 默认显示第一次连接设备的视图.
		this.rightBarViewMap.get(RightBarViewType.FirstConnect).setVisible();
	}

	/**
	 * 加载owner-activity.
	 * 
	 * @param activity
	 *            引用owner-activity.
	 */
	public void setActivity(Activity activity) {
		// The activity goes to the type manager and to every mapped sub-view; enum values without
		// a map entry are skipped.
		RightBarViewTypeManager.Instance.setContext(activity);
		for (RightBarViewType type : RightBarViewType.values()) {
			if (this.rightBarViewMap.containsKey(type)) {
				this.rightBarViewMap.get(type).setActivity(activity);
			}
		}
	}

	/**
	 * 设置参数.
	 * 
	 * @param param
	 *            参数.
	 */
	public void setParams(Object param) {
		// Uses the manager's current type, so that type must be one of the mapped ones.
		this.rightBarViewMap.get(RightBarViewTypeManager.Instance.getType()).setParam(param);
	}

	/**
	 * 获取右侧bar视图实例.
	 * 
	 * @return 右侧bar视图实例.
	 */
	public View getView() {
		return this.rightBarView;
	}

	/**
	 * 实现视图类型变化委托方法.
	 * 
	 * @param oldType
	 *            旧视图类型
	 * @param newType
	 *            新视图类型
	 * @param params
	 *            参数
	 */
	@Override
	public void onRightBarViewTypeChanged(RightBarViewType oldType, RightBarViewType newType, Object params) {
		// With no old type nothing changes, so the new sub-view is not shown either.
		if (oldType == null) {
			return;
		}
		// Hides every mapped sub-view except the old one, so if newType is null only the old
		// sub-view stays visible.
		for (RightBarViewType type : RightBarViewType.values()) {
			if (type != oldType) {
				if (this.rightBarViewMap.containsKey(type))
					this.rightBarViewMap.get(type).setInvisible();
			}
		}

		if (newType == null) {
			return;
		}

		// The old sub-view is hidden only once a new type is known.
		this.rightBarViewMap.get(oldType).setInvisible();

		// A null params leaves whatever parameter the new sub-view already had.
		if (params != null) {
			this.rightBarViewMap.get(newType).setParam(params);
		}
		this.rightBarViewMap.get(newType).setVisible();

		// The first-connect sub-view is reset each time a type change shows it.
		if (newType == RightBarViewType.FirstConnect) {
			FirstConnectView view = ((FirstConnectView)this.rightBarViewMap.get(RightBarViewType.FirstConnect));
			view.resetState();
		}
	}

	/**
	 * 主界面登入数据收到指令回调方法。
	 */
	public void onLogin() {
		// Logged at error level.
		Log.e(this.getClass().getSimpleName(), "call onLogin()");
		// Shows the update-device sub-view directly without changing the manager's type, so resume
		// and pause still go to the manager's current type.
		this.setVisible(RightBarViewType.UpdateObdDevice);
	}

	/**
	 * 主界面注销时调用
	 */
	public void onLogout() {
		this.close();
	}

	public void onResume() {
		this.rightBarViewMap.get(RightBarViewTypeManager.Instance.getType()).onResume();
	}

	public void onPause() {
		this.rightBarViewMap.get(RightBarViewTypeManager.Instance.getType()).onPause();
	}

	/**
	 * 关闭。
	 * 
	 */
	public void close() {
		for (RightBarViewType type : RightBarViewType.values()) {
			if (this.rightBarViewMap.containsKey(type)) {
				this.rightBarViewMap.get(type).setInvisible();
				this.rightBarViewMap.get(type).close();
			}
		}

		// After everything is closed, first-connect is shown again as the default.
		setVisible(RightBarViewType.FirstConnect);
	}

	private void setVisible(RightBarViewType type) {
		if (type == null)
			return;

		// Calls setVisible only when the sub-view is hidden, so repeated calls do not trigger it
		// again.
		if (this.rightBarViewMap.get(type).isVisible() == false)
			this.rightBarViewMap.get(type).setVisible();
	}
}
