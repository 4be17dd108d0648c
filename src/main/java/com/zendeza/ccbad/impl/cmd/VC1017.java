/*
 * Stores the obd_device object from the request as a local device row for the logged-in user. Its
 * fields are loaded into an ObdDevice and checked in a fixed order, and the first empty one is
 * logged. Only when all checks pass is the insert run, with CsCount and Owner defaulting to 0. The
 * result is 0000 or 3301 from the insert, 1006 without a UserId, and 3303 when obd_device is
 * absent or a required field is empty.
 */
package com.zendeza.ccbad.impl.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.util.CommonData;

import org.json.JSONObject;

public class VC1017 implements VirtualCommand{
	private ObdDevice device;
	@Override
	public String exec(String param) {
		String result ="";
		try {
			JSONObject object = new JSONObject(param);
			String vcmd = object.getString("vcmd");
			if(vcmd.equals("VC1017")){
				
			}
			String user_id = CommonData.getString("UserId");
			if(user_id.equals("")){
				return "{\"scode\":\"1006\"}";
			}
			 device = new ObdDevice();
			 result="{\"scode\":\"3303\"}";//无效参数
			
			if(object.has("obd_device")){
				// The value is read as text and reparsed, so either a nested object or its JSON
				// text form is accepted.
				object = new JSONObject(object.optString("obd_device"));
				device.serialize(object);
				if(device.ObdDeviceId.equals("")){
					com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，id为空");
				}else {
					if(device.ObdName.equals("")){
						com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，name为空");
					}else {
						if(device.ObdSn.equals("")){
							com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，sn为空");
						}else {
							if(device.Lpno.equals("")){
								com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，lpno为空");
							}else {
								if(device.Brand.equals("")){
									com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，brand为空");
								}else {
									if(device.Cls.equals("")){
										com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，cls为空");
									}else {
										if(device.Emission.equals("")){
											com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，emission为空");
										}else {
											if(device.GasLabel.equals("")){
												com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，gaslabel为空");
											}else {
												if(device.AutoConnect.equals("")){
													com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，autoconnect为空");
												}else {
													// TextUtils.isEmpty also treats a null Gearbox as
													// empty. A null in any earlier field would throw on
													// equals and end in 3301.
													if(TextUtils.isEmpty(device.Gearbox)) {
														com.zendeza.ccbad.api.Log.e("error", "更新本地obd_device出错，Gearbox为空");
													}else{
														if(device.CsCount.equals("")){
															device.CsCount = "0";
														}
														if(device.Owner.equals("")){
															device.Owner = "0";
														}
														
														boolean sql = SqliteManager.getInstance().executeNoQuery(device.getObdDeviceInsertCmd(user_id));
														if(sql){
															com.zendeza.ccbad.api.Log.d("debug", "--------->VC1017,插入数据库成功");
															result =  "{\"scode\":\"0000\"}";
														}else {
															result =  "{\"scode\":\"3301\"}";
														}
														device.close();
													}

												}
											}
										}
									}
								}
							}
						}
					}
				}
				
				
				
			}
			
			
		} catch (Exception e) {
			result = "{\"scode\":\"3301\"}";
			com.zendeza.ccbad.api.Log.e("", "VC1017执行出错", e);
		}
		return result;
	}

}
