package com.zendeza.ccbad.rightbar;

/**
 * 功能：右侧导航栏界面类型枚举
 */
public enum RightBarViewType {
	FirstConnect, // 第一次连接
	Connected, // 已连接
	Connecting, // 正在连接
	ConfigVehicleInfo, // 配置车辆信息
	/**
	 * Starting type for both RightBarBaseView and the manager.
	 */
	UpdateObdDevice, // 同步OBD设备，如果有第一个注册的OBD设备，则自动连接
}
