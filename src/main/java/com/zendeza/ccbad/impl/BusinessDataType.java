package com.zendeza.ccbad.impl;

/**
 * 远程业务和行程相关接口数据类型
 */
public enum BusinessDataType {
	/**
	 * Units differ per constant as noted beside each; Acceleration is a time in milliseconds, not
	 * a rate.
	 */
	FuelConsumptionPer100Km,	// 每百公里平均油耗（升）
	FuelConsumptionPerHour,		// 每小时平均油耗（升）
	AccumulativeMileage,		// 累计里程（公里）
	AccumulativeFuel,			// 累计油耗（L）
	Acceleration,				// 加速度（毫秒）
	MileageEstimateFuelCost,	// 里程预计油费（元/公里）
	TravelLen,					// 旅途时间（秒）
	MaId,
}
