/*
 * Reports the engine and subsystem state of the last connected vehicle. Speed and RPM come from
 * the DataCenter cache, falling back to a live read, and missing or NODATA values count as 0. RPM
 * and speed then select the engine states, and the result adds descriptive fields from
 * CommonData.LastConnectedDevice. Any failure, or a vcmd other than VC1021, returns 3301.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.bt.VehicleConnectData;
import com.zendeza.ccbad.impl.DataCenter;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.obd.driver.RealDataType;
import com.zendeza.ccbad.util.CommonData;

import org.json.JSONObject;

public class VC1021 implements VirtualCommand{
	/**
	 * Only ever set to true, so once one call has obtained an RPM value, later calls on the same
	 * instance also report the subsystems as normal.
	 */
	boolean isDataNotNull=false;
	@Override
	public String exec(String param) {
		
		String result = "{\"scode\":\"3301\"}";
	       try {
		       JSONObject jsonObject=new JSONObject(param);
		       String vcmd= jsonObject.getString("vcmd").toString();
			   if(vcmd.equals("VC1021")){
					// A null from the cache means nothing is cached. The live value is used only
					// when its scode is 0000.
					String strSpeed = DataCenter.Instance.getDataFromCache(RealDataType.Speed.name());
					if( strSpeed==null) {
						JSONObject jsoSpeed=new JSONObject(DataCenter.Instance.getRealData(RealDataType.Speed.name()));
						if(jsoSpeed.optString("scode").equals("0000"))
						  strSpeed=jsoSpeed.optString("pp_data");
					}

					if (strSpeed==null || strSpeed.equals("")||strSpeed.equals("NODATA")) {
						strSpeed="0";
					}
					
					String strRPM = DataCenter.Instance.getDataFromCache(RealDataType.RPM.name());
					if( strRPM==null) {
						JSONObject jsoRPM=new JSONObject(DataCenter.Instance.getRealData(RealDataType.RPM.name()));
						if(jsoRPM.optString("scode").equals("0000"))
							strRPM=jsoRPM.optString("pp_data");
					}

					// This is decided before the empty and NODATA defaults. An RPM reply of NODATA
					// therefore still marks the subsystems normal, while the engine is reported
					// stopped.
					if (strRPM!=null) {
						isDataNotNull=true;
					}
					if (strRPM==null || strRPM.equals("")||strRPM.equals("NODATA")) {
						strRPM="0";
					}

					com.zendeza.ccbad.api.Log.e("", "strSpeed:"+strSpeed+",strRPM:"+strRPM);
					
					String engine_st=VehicleConnectData.ENGINE_ST_STOP;//发动机状态
					String engine_run_st="";
					String ecu_st=VehicleConnectData.VEHICLE_CONNECT_UNKNOW;//电子控制单元状态
					String fuel_sys_st=VehicleConnectData.VEHICLE_CONNECT_UNKNOW;//燃油系统状态
					String trans_sys_st=VehicleConnectData.VEHICLE_CONNECT_UNKNOW;//变速器系统状态

					if (isDataNotNull) {
						ecu_st=VehicleConnectData.VEHICLE_CONNECT_NORMAL;
						fuel_sys_st=VehicleConnectData.VEHICLE_CONNECT_NORMAL;
						trans_sys_st=VehicleConnectData.VEHICLE_CONNECT_NORMAL;
					}

					 // Values must be integers; text such as 12.5 throws NumberFormatException and
					 // the call returns 3301.
					 int intSpeed=Integer.parseInt(strSpeed);
					 int intRPM=Integer.parseInt(strRPM);
					 // RPM at or below 0 means flameout and stopped. Otherwise the engine runs,
					 // and speed at or below 0 gives idle while speed above 0 gives running.
					 if (intRPM<=0) {
						 engine_run_st=VehicleConnectData.ENGINE_RUN_ST_FLAMEOUT;
						 engine_st=VehicleConnectData.ENGINE_ST_STOP;
					} else {
						engine_st=VehicleConnectData.ENGINE_ST_RUN;
						if (intSpeed<=0) {
							engine_run_st=VehicleConnectData.ENGINE_RUN_ST_IDLE;
						} else {
							engine_run_st=VehicleConnectData.ENGINE_RUN_ST_RUN;
						}
					}
					 
					 JSONObject resultObject=new JSONObject();
					 // A null LastConnectedDevice throws here and leaves the 3301 default.
					 ObdDevice lastConnectedDevice= CommonData.LastConnectedDevice;
					 resultObject.put("scode", "0000");
					 resultObject.put("brand", lastConnectedDevice.Brand);
					 resultObject.put("cls_group", lastConnectedDevice.ClsGroup);
					 resultObject.put("cls", lastConnectedDevice.Cls);
					 resultObject.put("model", lastConnectedDevice.Model);
					 resultObject.put("obd_name", lastConnectedDevice.ObdName);
					 resultObject.put("cn_count",lastConnectedDevice.CsCount);
					 resultObject.put("engine_run_st", engine_run_st);
					 resultObject.put("engine_st", engine_st);
					 resultObject.put("ecu_st", ecu_st);
					 resultObject.put("fuel_sys_st", fuel_sys_st);
					 resultObject.put("trans_sys_st",trans_sys_st);
					 result=resultObject.toString();
					 return result;
					 
				}
		   
		} catch (Exception e) {
			com.zendeza.ccbad.api.Log.e("", "VC1021执行出错", e);
		}
		return result;
	}

}
