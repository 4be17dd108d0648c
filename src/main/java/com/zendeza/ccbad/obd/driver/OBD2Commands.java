package com.zendeza.ccbad.obd.driver;

import java.util.HashMap;

/**
 * 类 名： OBD2Commands 功能说明：obd2命令集合
 * 
 */
public class OBD2Commands {

	/* OBD基础命令 */
	public final static String AT_RESET = "ATZ"; // 复位 ,用于复位设置，刷新缓存，以及初始化设备与 ECU 的通讯
	public final static String AT_WARM_START = "ATWS"; // 热启动(Warm Start) ,软复位，等同 ATZ，不过不复位串口，不显示signon
	public final static String AT_SET_NO_CMD_RESPONSE = "ATE0"; // 无命令响应(Turn
																// off Commad
																// Echo)
	public final static String AT_SET_NO_LINEFEED_RESPONSE = "ATL0"; // 关闭回车响应(Turn
																		// off
																		// line
																		// feeds)
	public final static String AT_SET_ADDITINAL_RESPONSE = "ATH0";// 关闭附加响应头(Turn
																	// off
																	// response
																	// header)
	public final static String AT_SET_PROTOCOL_AOTU = "ATSP0"; // 自动协议(Automatic
																// protocols) 为“0”
	public final static String AT_GET_PROTOCOL = "ATDP"; // 输入描述当前协议的字符串
	public final static String AT_GET_SN = "AT @2"; // 设备说明(Device description string)
	public final static String AT_GET_BATTERY_VOLTAGE = "ATRV"; // 电瓶电压

	// 每组初始化命令对应一个协议 (AT SP 0 - AT SP 9)
	public final static String[][] INIT_AT_COMMANDS = { 
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 0", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 1", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 2", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 3", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 4", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 5", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 6", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 7", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 8", "01 46" },
			{ "AT Z", "AT E0", "AT E0", "AT L0", "AT ST 05", "AT SP 9", "01 46" } 
	};

	// 常用 PID
	/* PID */
	public final static String GET_ERROR_CODE = "03"; // Show stored Diagnostic
														// TroubleCodes(DTCs)

	public final static HashMap<String, String> MODEL1_COMMAND = new HashMap<String, String>() {
		// Double-brace initialization makes this an anonymous HashMap subclass; the UID is there
		// because HashMap is Serializable.
		private static final long serialVersionUID = 1L;
		{
			// The key is the RealDataType constant name where one exists, otherwise the four-hex
			// request itself. Every value is mode 01 followed by the PID, and the reply echoes the
			// PID under mode 41. PID 00 returns a 4-byte bitmap with one bit per PID 01-20, and
			// 0120 and 0140 cover the next ranges. Keys must stay distinct, since a repeated put
			// silently replaces the earlier value.
			put("0100", "0100"); // PIDs supported [01 - 20]
			put("0101", "0101"); // Status since DTC cleared
			put("0102", "0102"); // DTC that caused required freeze frame
			put("0103", "0103"); // Fuel system status
			// Keys come from name(), so a caller passing an old or misspelled type string gets
			// null. Load = A*100/255; A=0x80 gives about 50%.
			put(RealDataType.EngineLoad.name(), "0104"); // Calculated engine load
			// Coolant = A-40 °C; A=0x7B (123) gives 83 °C.
			put(RealDataType.EngineCoolantTemperature.name(), "0105"); // Engine coolant temperature
			// Fuel trim = (A-128)*100/128 %; A=0x90 (144) gives +12.5%, and A=0x80 means no
			// correction.
			put(RealDataType.Cylinder13ShortTermFuelCorrectionRate.name(), "0106"); // Short Term Fuel Trim (Band 1:cylinder1-3)
			put(RealDataType.Cylinder13LongTermFuelCorrectionRate.name(), "0107"); // Long Term Fuel Trim (Band 1:cylinder1-3)
			put(RealDataType.Cylinder24ShortTermFuelCorrectionRate.name(), "0108"); // Short Term Fuel Trim (Band 2:cylinder2-4)
			put(RealDataType.Cylinder24LongTermFuelCorrectionRate.name(), "0109"); // Long Term Fuel Trim (Band 2:cylinder2-4)
			// Fuel pressure = 3*A kPa; A=0x64 (100) gives 300 kPa.
			put(RealDataType.FuelPressure.name(), "010A"); // Fuel pressure
			put(RealDataType.IntakeManifoldAbsolutePressure.name(), "010B"); // Intake manifold pressure
			// RPM = ((A*256)+B)/4; A=0x1A, B=0xF8 gives 6904/4 = 1726 r/min.
			put(RealDataType.RPM.name(), "010C"); 			// Engine RPM
			// A single byte in km/h, so the range is 0-255.
			put(RealDataType.Speed.name(), "010D"); 		// Vehicle speed
			put(RealDataType.IgnitionAdvanceAngleCylinder1.name(), "010E"); // Timing advance-cylinder1
			put(RealDataType.IntakeAirTemperature.name(), "010F"); // Intake air temperature
			// MAF = ((A*256)+B)/100 g/s; 0x01F4 (500) gives 5.00 g/s.
			put(RealDataType.AirFlow.name(), "0110");	// MAF air flow rate
			put(RealDataType.AbsoluteThrottlePosition.name(), "0111"); // Throttle position
			put(RealDataType.CommandedSecondaryAirStatus.name(), "0112"); // Commanded secondary airstatus
			put(RealDataType.OxygenSensorsPresent.name(), "0113"); // Oxygen sensors present (in 2banks)
			put("0114", "0114"); // Oxygen Sensor 1- voltage /Short term fuel trim (1-2)
			put("0115", "0115"); // Oxygen Sensor 2- voltage /Short term fuel trim (3-4)
			put("0116", "0116"); // Oxygen Sensor 3 - voltage /Short term fuel trim (5-6)
			put("0117", "0117"); // Oxygen Sensor 4- voltage /Short term fuel trim (7-8)
			put("0118", "0118"); // Oxygen Sensor 5- voltage /Short term fuel trim (1-2)
			put("0119", "0119"); // Oxygen Sensor 6- voltage /Short term fuel trim (3-4)
			put("011A", "011A"); // Oxygen Sensor 7- voltage /Short term fuel trim (5-6)
			put("011B", "011B"); // Oxygen Sensor 8- voltage /Short term fuel trim (7-8)
			put("011C", "011C"); // OBD standard
			put("011D", "011D"); // Oxygen sensors present (4banks)
			put("011E", "011E"); // Auxiliary input status
			put("011F", "011F"); // Run time since engine start
			put("0120", "0120"); // PIDs supported [21 - 40]
			put("0121", "0121"); // Distance traveled with MIL on
			put(RealDataType.FuelRailPressureForRelativeToManifoldVacuum.name(), "0122"); // 相对于歧管真空度的油轨压力
			put(RealDataType.FuelRailPressureForDieselorGasolineDirectInject.name(), "0123"); // 相对于大气压力的油轨压力
			put("0124", "0124"); // Oxygen Sensor 1- fuel-air equivalence ratio(1-2)
			put("0125", "0125"); // Oxygen Sensor 2- fuel-air equivalence ratio(3-4)
			put("0126", "0126"); // Oxygen Sensor 3- fuel-air equivalence ratio(5-6)
			put("0127", "0127"); // Oxygen Sensor 4- fuel-air equivalence ratio(7-8)
			put("0128", "0128"); // Oxygen Sensor 5- fuel-air equivalence ratio(1-2)
			put("0129", "0129"); // Oxygen Sensor 6- fuel-air equivalence ratio(3-4)
			put("012A", "012A"); // Oxygen Sensor 7- fuel-air equivalence ratio(5-6)
			put("012B", "012B"); // Oxygen Sensor 8- fuel-air equivalence ratio(7-8)
			put("012C", "012C"); // Commanded EGR
			put("012D", "012D"); // EGR Error
			put("012E", "012E"); // Commanded evaporative purge
			put("012F", "012F"); // Fuel Tank Level input
			put("0130", "0130"); // Warm-ups since codes cleared
			put("0131", "0131"); // Distance traveled since codes cleared
			put("0132", "0132"); // Evap. System Vapor Pressure
			put("0133", "0133"); // Barometric pressure
			put("0134", "0134"); // Oxygen Sensor 1 - fuel-air equivalence ratio /current (1-2)
			put("0135", "0135"); // Oxygen Sensor 2 - fuel-air equivalence ratio / current (3-4)
			put("0136", "0136"); // Oxygen Sensor 3 - fuel-air equivalence ratio/ current (5-6)
			put("0137", "0137"); // Oxygen Sensor 4 - fuel-air equivalence ratio/ current (7-8)
			put("0138", "0138"); // Oxygen Sensor 5 - fuel-air equivalence ratio/ current (1-2)
			put("0139", "0139"); // Oxygen Sensor 6 - fuel-air equivalence ratio/ current (3-4)
			put("013A", "013A"); // Oxygen Sensor 7 - fuel-air equivalence ratio/ current (5-6)
			put("013B", "013B"); // Oxygen Sensor 8 - fuel-air equivalence ratio/ current (7-8)
			put(RealDataType.CatalystTemperatureB1S1.name(), "013C"); // Catalyst Temp. B1S1
			put(RealDataType.CatalystTemperatureB2S1.name(), "013D"); // Catalyst, Temp. B2S1
			put(RealDataType.CatalystTemperatureB1S2.name(), "013E"); // Catalyst, Temp. B1S2
			put(RealDataType.CatalystTemperatureB2S2.name(), "013F"); // Catalyst, Temp. B2S2
			put("0140", "0140"); // PIDs supported [41 - 60]
			put("0141", "0141"); // Monitor status this drive cycle
			put(RealDataType.ControlModuleVoltage.name(), "0142"); // PCM voltage
			put("0143", "0143"); // Absolute load value
			put("0144", "0144"); // Fuel air equivalence ratio Commanded
			put("0145", "0145"); // Relative throttle position
			// This is the same request as the last step of each INIT_AT_COMMANDS row, which writes
			// it with a space as "01 46". Ambient = A-40 °C.
			put(RealDataType.AmbientTemperature.name(), "0146"); // Ambient air temperature
			put(RealDataType.AbsoluteThrottlePositionB.name(), "0147"); // Absolute throttle opening B
			put(RealDataType.AbsoluteThrottlePositionC.name(), "0148"); // Absolute throttle opening C
			put(RealDataType.AcceleratorPedalPositionD.name(), "0149"); // Accelerator pedal position D
			put(RealDataType.AcceleratorPedalPositionE.name(), "014A"); // Accelerator pedal position E
			put(RealDataType.AcceleratorPedalPositionF.name(), "014B"); // Accelerator pedal position F
			put(RealDataType.CommandedThrottleActuator.name(), "014C"); // Commanded throttle position
			put("014D", "014D"); // Minutes run by engine with MIL on
			put("014E", "014E"); // Time since DTC cleared
			// One reply carries four values, matching the four comma-separated unit slots on the
			// RealDataType constant.
			put(RealDataType.MaximumValueForEquivalenceRatioAndOxygenSensorVoltage.name(), "014F"); // Max: equivalence ratio, oxygen sensor voltage, oxygen sensor current and intake manifold prs.
			put(RealDataType.MaximumValueForAirFlowRateFromMassAirFlowSensor.name(), "0150"); // Max: air flow rate from mass air flow sensor
			put("0151", "0151"); // Fuel type
			put("0152", "0152"); // Ethanol fuel %
			put(RealDataType.AbsoluteEvapSystemVaporPressure.name(), "0153"); // Absolute Evap. System Vapor Pressure
			put(RealDataType.EvapSystemVaporPressure.name(), "0154"); // Evap. System Vapor Pressure
			put(RealDataType.ShortTermSecondaryOxygenSensorTrimBank1And3.name(), "0155"); // 第二个氧传感器的短时燃油修正(Bank 1和Bank 3)
			put(RealDataType.LongTermSecondaryOxygenSensorTrimBank1And3.name(), "0156"); // 第二个氧传感器的长时燃油修正(Bank 1和Bank 3)
			put(RealDataType.ShortTermSecondaryOxygenSensorTrimBank2And4.name(), "0157"); // 第二个氧传感器的短时燃油修正(Bank 2和Bank 4)
			put(RealDataType.LongTermSecondaryOxygenSensorTrimBank2And4.name(), "0158"); // 第二个氧传感器的长时燃油修正(Bank 2和Bank 4)
			put(RealDataType.FuelRailAbsolutePressure.name(), "0159"); // 燃油轨绝对压力
			put(RealDataType.RelativeAcceleratorPedalPosition.name(), "015A"); // 加速踏板相对位置
		}
	};
}
