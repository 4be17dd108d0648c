package com.zendeza.ccbad.impl;

/**
 * 安全预警相关状态
 */
public enum MonitoredStates {
	MileageBegined ,// 开始运行MileageBegined
	MileageEnded,// 计算行程结束
	Flameout ,// 熄火
	/**
	 * Each speed limit is its own state, not one state carrying a value.
	 */
	SpeedAbove60,// 车速超过60 
	SpeedAbove80,// 车速超过80 
	SpeedAbove100,// 车速超过100
	SpeedAbove120,// 车速超过120	
	FatigueDriving,// 疲劳驾驶
    LongIdle,//怠速时间过长
}
