package com.zendeza.ccbad.rightbar;

/**
 * 功能：右侧导航栏信号灯 改变数据
 */
public interface OnRightBarSignalLightChangedListener {
	/**
	 * 右侧导航栏信号灯 改变数据
	 * @param signalLightType 右侧导航栏信号灯的类型
	 */
	void onRightBarSignalLightChanged(RightBarSignalLight signalLightType);
}
