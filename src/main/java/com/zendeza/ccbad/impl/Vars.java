/*
 * Enum whose constant names, read through name(), serve as keys into CommonData and shared
 * preferences; for example, RotationSerivce uses UserId, UserName, MTestData and Mute this way.
 * Renaming a constant changes its key, so values saved under the old name are no longer found.
 */
package com.zendeza.ccbad.impl;

/**
 * 保存公用变量名
 */
public enum Vars {
	LastConnectDeviceId, LastConnectDeviceIsAutoConnect, ConnectedCount, CurrentConnectSuccessTime, CurrentCarNumber, CurrentConnectedDeviceAddress, FuelPrice97, // 燃油价格
	FuelPrice93, FuelPrice90, UnReadNewFuelConsumptionCount, // 燃油报警消息
	UnReadNewAccelerationCount, UserId, // 用户ID
	UserName, MTestData, // 用户名、密码
	RealName, PhoneNo, JsUserAddress, LastPostInfos, MileageName, FirstCancleUpdateDate, FirstCancleUpdateVersion, // 手机型号信息
	MobileBrand, MobileModel, MobileSystem, MobileRelease, AppVersion, // Mss百度服务端推送用户信息
	BdUserId, BdChannelId, // 右下角点亮按钮计数
	LightNoBrightBtnClickCount, // 是否显示服务通知
	ShowServiceNews, // 是否显示引导（仅第一次有效）
	ShowGuideView, // 手机IMEI
	PhoneIMEI, // 静音
	Mute, // 关闭蓝牙
	CloseBluetooth, // 语音播报
	VoiceMile, // 驾驶时间
	DrivingHours, IdleMinutes, IdCardNo

}
