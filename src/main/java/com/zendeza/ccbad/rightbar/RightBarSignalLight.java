package com.zendeza.ccbad.rightbar;

/**
 * 功能：右侧导航栏信号灯的类型
 * 
 */
public enum RightBarSignalLight {
	Flashing, /* 闪烁 */
	White, /* 白灯 */
	/**
	 * The manager starts in this state until setLight is called.
	 */
	NotShine, /* 不亮 */
}
