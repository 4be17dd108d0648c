/*
 * Answers a real-time OBD data query by turning a JSON request into a JSON string reply. exec
 * checks the command name and looks up the requested system in SYSTEM_DATA_MAP, a static map of
 * RealDataType constant names. For each name, getARealData fetches the value through DataCenter
 * and getAnnotationByName reads the description and units from the matching RealDataType field.
 * Each value is then labelled with its units and added to an array. Status codes are 3302 for a
 * wrong command, 3303 for an unknown system, 3301 for any exception and 0000 for success.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.DataCenter;
import com.zendeza.ccbad.obd.driver.Annotation;
import com.zendeza.ccbad.obd.driver.RealDataType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询obd实时数据
 * 
 */
public class VC1010 implements VirtualCommand {

	// 无数据
	private final static String NO_DATA = "NODATA";

	/**
	 * <pre>
	 * 需求：
	 * vc1010  实时参数
	 * 入参：
	 * {
	 *         "vcmd":"VC1010"
	 *         "system":"系统"
	 * }
	 * 返回结果：
	 * {
	 * 	"obd_data":实时参数obd数据 ,
	 *     "scode":"0000",
	 * }
	 * 
	 * </pre>
	 */
	@Override
	public String exec(String params) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(params);
			String strVcmd = jsonParams.getString("vcmd");
			// getString throws when "vcmd" is absent, so that case ends in the outer catch with
			// 3301 rather than 3302.
			if (!strVcmd.equals("VC1010")) {
				jsonObject.put("scode", "3302");
			} else {
				// optString yields an empty string when "system" is missing, and an empty string
				// is not a key, so the reply is 3303.
				String system = jsonParams.optString("system");
				if (!SYSTEM_DATA_MAP.containsKey(system)) {
					jsonObject.put("scode", "3303");
				} else {
					JSONArray jsonArray = new JSONArray();
					ArrayList<String> dataList = SYSTEM_DATA_MAP.get(system);
					if (null != dataList) {
						for (int i = 0; i < dataList.size(); i++) {
							JSONObject jsonData = new JSONObject();
							String data = getARealData(dataList.get(i));
							Annotation an = getAnnotationByName(dataList.get(i));
							// When the field or its annotation cannot be found, jsonData stays
							// empty and is still appended as {}, keeping array positions aligned
							// with the list.
							if (null != an) {
								jsonData.put("itemName", an.desc());
								if (!data.equals(NO_DATA)) {
									// Values and units are paired by position, so data "12,34"
									// with unit "V,%" becomes "12V,34%".
									String[] datas = data.split(",");
									String[] units = an.unit().split(",");
									data = "";
									for (int j = 0; j < datas.length; j++) {
										String unit = "";
										// With fewer units than values, units[j] throws and that
										// value is written with no unit.
										try {
											unit = units[j];
										} catch (Exception e) {
										}
										data += datas[j] + unit + ",";
									}
									// Drops the trailing comma the loop appends. split always
									// yields at least one element, so data is non-empty here.
									data = data.substring(0, data.length() - 1);
								} else {
									data = "无数据";
								}
								jsonData.put("data", data);
							}
							jsonArray.put(jsonData);
						}
					}
					jsonObject.put("obd_data", jsonArray);
					jsonObject.put("scode", "0000");
				}
			}
		} catch (Exception e) {
			Log.e("error", "vc1010错误", e);
			// put can throw JSONException, so setting the error code needs its own try.
			try {
				jsonObject.put("scode", "3301");
			} catch (Exception e1) {
			}
		}
		return jsonObject.toString();

	}

	/**
	 * 获取实时值 用逗号拼接
	 * 
	 * @param name
	 * @return
	 */
	private String getARealData(String name) {
		String result = NO_DATA;
		try {
			// DataCenter returns a JSON string, and the value sits in "pp_data" only when its
			// "scode" is "0000"; otherwise NO_DATA is kept.
			JSONObject jsonObject = new JSONObject(DataCenter.Instance.getRealData(name));
			if (jsonObject.getString("scode").equals("0000")) {
				result = jsonObject.getString("pp_data");
			}
		} catch (Exception e) {
			Log.e("error", "vc1010获取实时数据出错", e);
		}
		return result;
	}

	/**
	 * 获取枚举的注解
	 * 
	 * @param name
	 * @return
	 */
	private Annotation getAnnotationByName(String name) {
		Annotation annotation = null;
		try {
			// Enum constants are declared fields of the enum class, so a constant name resolves to
			// its field. An unknown name throws, is logged, and null is returned.
			Field field = RealDataType.class.getDeclaredField(name);
			annotation = field.getAnnotation(Annotation.class);
		} catch (Exception e) {
			Log.e("error", "vc1010获取实时数据的注解出错", e);
		}

		return annotation;
	}

	/**
	 * Maps each system name accepted in the request's "system" value to an ordered list of
	 * RealDataType constant names; list order is the order of the obd_data array. It is filled
	 * once in an initializer block when the class loads and is only read afterwards.
	 */
	private static HashMap<String, ArrayList<String>> SYSTEM_DATA_MAP = new HashMap<String, ArrayList<String>>() {
		private static final long serialVersionUID = -5898009073582439923L;
		{
			// 发动机系统
			put("发动机系统", new ArrayList<String>() {
				private static final long serialVersionUID = 10545341857657480L;

				{
					add(RealDataType.EngineLoad.name());
					add(RealDataType.EngineCoolantTemperature.name());
					add(RealDataType.RPM.name());
					add(RealDataType.Speed.name());
					add(RealDataType.AbsoluteThrottlePosition.name());
					add(RealDataType.AbsoluteThrottlePositionB.name());
					add(RealDataType.AbsoluteThrottlePositionC.name());
					add(RealDataType.CommandedThrottleActuator.name());
				}
			});

			// 燃油系统
			put("燃油系统", new ArrayList<String>() {
				private static final long serialVersionUID = -5678907671563980611L;
				{
					add(RealDataType.Cylinder13LongTermFuelCorrectionRate.name());
					add(RealDataType.Cylinder13ShortTermFuelCorrectionRate.name());
					add(RealDataType.Cylinder24LongTermFuelCorrectionRate.name());
					add(RealDataType.Cylinder24ShortTermFuelCorrectionRate.name());
					add(RealDataType.FuelPressure.name());
					add(RealDataType.IgnitionAdvanceAngleCylinder1.name());
					add(RealDataType.AbsoluteEvapSystemVaporPressure.name());
					add(RealDataType.EvapSystemVaporPressure.name());
					add(RealDataType.ShortTermSecondaryOxygenSensorTrimBank1And3.name());
					add(RealDataType.LongTermSecondaryOxygenSensorTrimBank1And3.name());
					add(RealDataType.ShortTermSecondaryOxygenSensorTrimBank2And4.name());
					add(RealDataType.LongTermSecondaryOxygenSensorTrimBank2And4.name());
					add(RealDataType.FuelRailAbsolutePressure.name());
				}
			});
			put("进气系统", new ArrayList<String>() {
				private static final long serialVersionUID = -8252959640543882829L;
				{
					add(RealDataType.IntakeManifoldAbsolutePressure.name());
					add(RealDataType.IntakeAirTemperature.name());
					add(RealDataType.AirFlow.name());
					add(RealDataType.CommandedSecondaryAirStatus.name());
					add(RealDataType.OxygenSensorsPresent.name());
					add(RealDataType.FuelRailPressureForRelativeToManifoldVacuum.name());
					add(RealDataType.FuelRailPressureForDieselorGasolineDirectInject.name());
					add(RealDataType.MaximumValueForEquivalenceRatioAndOxygenSensorVoltage.name());
					add(RealDataType.MaximumValueForAirFlowRateFromMassAirFlowSensor.name());
				}
			});
			put("排气系统", new ArrayList<String>() {
				private static final long serialVersionUID = 5831880882553426352L;
				{
					add(RealDataType.CatalystTemperatureB1S1.name());
					add(RealDataType.CatalystTemperatureB1S2.name());
					add(RealDataType.CatalystTemperatureB2S1.name());
					add(RealDataType.CatalystTemperatureB2S2.name());

				}
			});
			put("其他系统", new ArrayList<String>() {
				private static final long serialVersionUID = -6976899988997350600L;
				{
					add(RealDataType.ControlModuleVoltage.name());
					add(RealDataType.AmbientTemperature.name());
					add(RealDataType.AcceleratorPedalPositionD.name());
					add(RealDataType.AcceleratorPedalPositionE.name());
					add(RealDataType.AcceleratorPedalPositionF.name());
					add(RealDataType.RelativeAcceleratorPedalPosition.name());
				}
			});
		}
	};
}
