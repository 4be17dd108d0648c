/*
 * Lists the data items a driver can report, each tagged through @Annotation with a description
 * and, for measured values, a unit. Enum constants are fields, so the annotation's FIELD target
 * allows this, and RUNTIME retention lets the tags be read reflectively. For most real-time items,
 * name() is the key under which OBD2Commands.MODEL1_COMMAND stores the mode-01 request, so RPM
 * maps to "010C" and Speed maps to "010D". Renaming a constant breaks that lookup.
 */
package com.zendeza.ccbad.obd.driver;

/**
 * 类 名： RealDataType 功能说明：obd标准数据类型
 * 
 */

public enum RealDataType {
    /**
     * This constant, the next six status items and ErrorCode have no key in MODEL1_COMMAND, so a
     * lookup by their name there returns null.
     */
    @Annotation(desc = "初始化OBD的状态:OK,Faild")
	InitObdState,
	@Annotation(desc = "热启动OBD的装他:OK,Faild")
	WarmStartState,
	@Annotation(desc = "OBD串号")
	Sn,
	@Annotation(desc = "ECU的状态:OK,Faild")
	EcuState,
	@Annotation(desc = "ECU使用的OBD协议")
	Protocol,
	@Annotation(desc = "电瓶电压" , unit = "V")
	BatteryVoltage,
	/**
	 * According to the description, the value is a single comma-separated string of PIDs rather
	 * than a list.
	 */
	@Annotation(desc = "Mode1支持的pid集合，每个pid之间用逗号隔开")
	Mode1SupportedPids,
	
	// 实时数据
	@Annotation(desc = "发动机转速", unit = "r/min")
	RPM, 	// 引擎 PID 010C
	@Annotation(desc = "车速", unit = "km/h")
	Speed, 	// 车速 PID 010D
	@Annotation(desc = "发动机负荷", unit = "%")
	EngineLoad, 	// 引擎 PID 0104
	@Annotation(desc = "发动机冷却液温度", unit = "°C")
	EngineCoolantTemperature, // 发动机冷却液温度 PID 0105
	@Annotation(desc = "空气流量", unit = "g/s")
	AirFlow, // PID 0110
	@Annotation(desc = "二次空气状态指令")
	CommandedSecondaryAirStatus,	// PID 0112
	@Annotation(desc = "氧传感器位置")
	OxygenSensorsPresent,	// PID 0113
	@Annotation(desc = "相对于歧管真空度的油轨压力", unit = "kPa")
	FuelRailPressureForRelativeToManifoldVacuum,	// PID 0122
	@Annotation(desc = "相对于大气压力的油轨压力", unit = "kPa")
	FuelRailPressureForDieselorGasolineDirectInject,		// PID 0123
	@Annotation(desc = "节气门绝对位置", unit = "%")
	AbsoluteThrottlePosition,		//PID 0111
	@Annotation(desc = "催化器温度 B1S1", unit = "°C")
	CatalystTemperatureB1S1,		// PID 013C
	@Annotation(desc = "催化器温度 B2S1", unit = "°C")
	CatalystTemperatureB2S1,		// PID 013D
	@Annotation(desc = "催化器温度 B1S2", unit = "°C")
	CatalystTemperatureB1S2,		// PID 013E
	@Annotation(desc = "催化器温度 B2S2", unit = "°C")
	CatalystTemperatureB2S2,		// PID 013F
	@Annotation(desc = "控制模块电压", unit = "V")
	ControlModuleVoltage,	//  PID 0142
	@Annotation(desc = "环境温度", unit = "°C")
	AmbientTemperature,		// PID 0146
	@Annotation(desc = "节气门绝对位置B", unit = "%")
	AbsoluteThrottlePositionB,	//PID 0147
	@Annotation(desc = "节气门绝对位置C", unit = "%")
	AbsoluteThrottlePositionC,	//PID 0148
	@Annotation(desc = "节气门绝对位置D", unit = "%")
	AcceleratorPedalPositionD,	// PID 0149
	@Annotation(desc = "加速踏板位置E", unit = "%")
	AcceleratorPedalPositionE,	// PID 014A
	@Annotation(desc = "加速踏板位置F", unit = "%")
	AcceleratorPedalPositionF,	// PID 014B	
	@Annotation(desc = "节气门执行器控制指令", unit = "%")
	CommandedThrottleActuator,	// PID 014C
	@Annotation(desc = "气缸1和3长期燃油修正率", unit = "%")
	Cylinder13LongTermFuelCorrectionRate,		//PID 0107
	@Annotation(desc = "气缸2和4长期燃油修正率", unit = "%")
	Cylinder24LongTermFuelCorrectionRate,		// PID 0109
	@Annotation(desc = "气缸1和3短期燃油修正率", unit = "%")
	Cylinder13ShortTermFuelCorrectionRate,		// PID 0106
	@Annotation(desc = "气缸2和4短期燃油修正率", unit = "%")
	Cylinder24ShortTermFuelCorrectionRate,		// PID 0108
	/**
	 * The order here does not follow PID order, since 0107 comes before 0106; the PID comes from
	 * the map, not from the constant's position.
	 */
	@Annotation(desc = "燃油压力计量", unit = "kPa")
	FuelPressure,		// PID 010A
	@Annotation(desc = "气缸1的点火提前角", unit = "°")
	IgnitionAdvanceAngleCylinder1,		// PID 010E
	@Annotation(desc = "进气歧管绝对压力", unit = "kPa")
	IntakeManifoldAbsolutePressure,	//PID 010B
	@Annotation(desc = "进气温度", unit = "°C")
	IntakeAirTemperature,	//PID 010F
	/**
	 * The unit holds four comma-separated slots, one for each maximum packed into PID 014F; the
	 * first slot is empty, so the equivalence ratio has no unit.
	 */
	@Annotation(desc = "等效比的最大值及对应的氧传感器电压", unit = ",V,mA,kPa")
	MaximumValueForEquivalenceRatioAndOxygenSensorVoltage,		// PID 014F
	@Annotation(desc = "来自空气流量传感器的最大流量", unit = "g/s")
	MaximumValueForAirFlowRateFromMassAirFlowSensor,		// PID 0150	
	@Annotation(desc = "蒸发系统蒸气压力绝对值", unit = "kPa")
	AbsoluteEvapSystemVaporPressure,	// PID 0153
	@Annotation(desc = "蒸发系统蒸气压力", unit = "pa")
	EvapSystemVaporPressure,			// PID 0154
	/**
	 * There are two units because this item carries a trim value for each of two banks; the next
	 * three constants follow the same pattern.
	 */
	@Annotation(desc = "第二个氧传感器的短时燃油修正(Bank 1和Bank 3)", unit = "%,%")
	ShortTermSecondaryOxygenSensorTrimBank1And3, // PID 0155
	@Annotation(desc = "第二个氧传感器的长时燃油修正(Bank 1和Bank 3)", unit = "%,%")
	LongTermSecondaryOxygenSensorTrimBank1And3,		// PID 0156
	@Annotation(desc = "第二个氧传感器的短时燃油修正(Bank 2和Bank 4)", unit = "%,%")
	ShortTermSecondaryOxygenSensorTrimBank2And4,	// PID 0157
	@Annotation(desc = "第二个氧传感器的长时燃油修正(Bank 2和Bank 4)", unit = "%,%")
	LongTermSecondaryOxygenSensorTrimBank2And4,     // PID 0158
	@Annotation(desc = "燃油轨绝对压力", unit = "kPa")
	FuelRailAbsolutePressure,	// PID 0159
	@Annotation(desc = "加速踏板相对位置", unit = "%")
	RelativeAcceleratorPedalPosition,		// PID 015A
	
	/**
	 * OBD2Commands defines a separate GET_ERROR_CODE command string for stored trouble codes
	 * instead of a map entry.
	 */
	@Annotation(desc = "故障码DTCs")
	ErrorCode // 故障码
}
