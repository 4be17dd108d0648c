package com.zendeza.ccbad.rightbar;

/**
 * 功能：右侧导航栏数据改变事件
 */
public interface OnRightBarViewTypeChangedListener{
	/**
	 * 右侧导航栏数据改变
	 * @param currentViewType 当前界面类型
	 * @param nextViewType 下一个界面类型
	 * @param param 参数
	 */
	void onRightBarViewTypeChanged(RightBarViewType currentViewType, RightBarViewType nextViewType, Object param);
}
