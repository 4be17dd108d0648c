/*
 * Answers the VC1009 command with current dashboard values for the comma-separated names in
 * need_db. Each name is looked up in the DataCenter cache first and, when absent, read as live
 * data. A wrong vcmd returns 3002 and any exception 3301.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.DataCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时监控数据
 * 
 */
public class VC1009 implements VirtualCommand {
	@Override
	public String exec(String params) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(params);
			String strVcmd = jsonParams.getString("vcmd");
			if (!strVcmd.equals("VC1009")) {
				jsonObject.put("scode", "3002");
			} else {
				// scode is set before need_db is read; if need_db is missing, the handler replaces
				// it with 3301.
				jsonObject.put("scode", "0000");
				String needdb = jsonParams.getString("need_db");
				jsonObject.put("dashboard_info", parserParams(needdb));
			}
		} catch (Exception e) {
			Log.e("error", "VC1009 exec",e );
			try {
				jsonObject.put("scode", "3301");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonObject.toString();

	}

	private JSONArray parserParams(String string) {
		JSONArray Array=new JSONArray();
		try {
			String[] cmd = string.split(",");
			for (int i = 0; i < cmd.length; i++) {
				String name = cmd[i];
				String value=DataCenter.Instance.getDataFromCache(name);
				JSONObject jsonObject=new JSONObject();
				// Only a cache miss triggers a live read, whose value is used on scode 0000 and
				// otherwise reported as NODATA.
				if(value==null){
					JSONObject jObject = new JSONObject(
							DataCenter.Instance.getRealData(name));
					if(jObject.getString("scode").equals("0000")){
						value=jObject.getString("pp_data");
					}else{
						value="NODATA";
					}
				}
				jsonObject.put("name", name);
				jsonObject.put("value", value);
				Array.put(jsonObject);
			}
			return Array ;
		} catch (JSONException e) {
			Log.e("error", "VC1009 parserParams",e );
		}
		return Array ;
	}
}
