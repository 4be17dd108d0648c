/*
 * Answers the VC1008 command with fault information for the connected vehicle. exec reads the
 * current error-code data from DataCenter, decodes its pp_data with Obd2ErrorCodeParser and starts
 * saveTroubleReport on a new thread. When any codes were found, it asks the server (command 1079)
 * for their descriptions and returns them under trouble_info. saveTroubleReport uploads the report
 * (command 1083) and then stores it locally, with UploadFlag telling whether the upload succeeded.
 * A wrong vcmd returns 3002 and any exception 3301.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.DataCenter;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.TroubleReport;
import com.zendeza.ccbad.obd.driver.RealDataType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统故障检测
 *
 */
public class VC1008 implements VirtualCommand {

	@Override
	public String exec(String params) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(params);
			String strVcmd = jsonParams.getString("vcmd");
			if (!strVcmd.equals("VC1008")) {
				jsonObject.put("scode", "3002");
			} else {
				String errorCodeString = DataCenter.Instance
						.getRealData(RealDataType.ErrorCode.name());
				Log.e("error", errorCodeString);
				// The real data is itself a JSON string with its own scode, which decides the
				// branch below.
				JSONObject jsErrorCode = new JSONObject(errorCodeString);

				JSONArray jsonArray = new JSONArray();
				String scode = jsErrorCode.getString("scode");
				if (scode.equals("0000")) {
					String errorCode = Obd2ErrorCodeParser.parse(jsErrorCode
							.getString("pp_data"));
					// The report is saved after every successful read, even when no codes were
					// found, so a clean check is recorded too.
					saveTroubleReport(errorCode);
					// With no codes the server is not asked, and trouble_info is an empty array
					// with scode 0000.
					if (errorCode != null && errorCode.length() > 0) {
						// 从服务器获取系统故障
						SocketUtil socketUtil = new SocketUtil();
						JSONObject jsParams_1070 = new JSONObject();
						JSONObject jsParams = new JSONObject();
						String userId = CommonData.getString(Vars.UserId.name());
						String deviceId = CommonData.LastConnectedDevice.ObdDeviceId;
						jsParams.put(Vars.UserId.name(), userId);
						jsParams.put("TroubleCodeList", errorCode);
						jsParams.put("DeviceId", deviceId);
						jsParams_1070 =socketUtil.sendAndWait("1079", jsParams);
						String strScode=jsParams_1070.optString("StateCode");
						// A non-0000 StateCode from the server becomes 3311 for the caller, while
						// trouble_info stays empty.
						if(strScode.equals("0000")){
							Log.d("debug", "从服务器获取系统故障成功");
							jsonArray = jsParams_1070.getJSONArray("TroubleInfo");
							scode = "0000";
						}else {
							Log.d("debug", "从服务器获取系统故障错误stateCode:"+strScode);
							scode = "3311";
						}
					}
					jsonObject.put("trouble_info", jsonArray);
					jsonObject.put("scode", scode);
				} else {
					// Device status 3309 is passed on as 3310; any other failed scode is passed on
					// unchanged.
					if(scode.equals("3309")){
						scode = "3310";
					}
					jsonObject.put("scode", scode);
				}
			}
		} catch (Exception e) {
			try {
				jsonObject.put("scode", "3301");
			} catch (JSONException e1) {
			}
		}
		return jsonObject.toString();
	}

	/**
	 * Runs without blocking exec, so the response returns before the report is uploaded or saved,
	 * and errors here never reach the caller.
	 */
	private void saveTroubleReport(final String errorCode) {
		new Thread() {
			@Override
			public void run() {
				TroubleReport tReport = new TroubleReport();
				tReport.Id = RandomUtil.getRandomDbTableId();
				tReport.Sn = CommonData.LastConnectedDevice.ObdSn;
				tReport.TroubleCodeList = errorCode == null ? "" : errorCode;
				tReport.CheckTime = System.currentTimeMillis() + "";
				// Starts as 0 and becomes 1 only on a 0000 reply, so a report whose upload failed
				// is stored locally with flag 0.
				tReport.UploadFlag = "0";
				// upload the report
				try {
					JSONObject jsParams = new JSONObject();
					jsParams.put(Vars.UserId.name(), CommonData
							.getString(Vars.UserId.name()));
					JSONArray Arr = new JSONArray();
					Arr.put(new JSONObject(tReport.deSerialize()));
					jsParams.put("Info", Arr);

					SocketUtil socketUtil = new SocketUtil();
					JSONObject jsonResult = socketUtil.sendAndWait(
							"1083", jsParams);
					String scode = jsonResult.optString("StateCode");
					if (scode.equals("0000")) {
						Log.e("error", "上传故障检测报告成功。id=" + tReport.Id);
						tReport.UploadFlag = "1";
					} else {
						Log
								.e("error", "上传故障检测报告失败。scode="
										+ scode);
					}
				} catch (Exception e) {
					Log.e("error", "上传故障检测报告出错，网络错误。" + e.getMessage());
				}

				// save the report to local
				try {
					// Saving comes after the upload so the stored UploadFlag reflects the upload's
					// result.
					SqliteManager.getInstance().executeNoQuery(
							tReport.getInsertOrReplaceCmd());
					Log.e("error", "保存故障检测报告到本地成功。");
				} catch (Exception e) {
					Log.e("error", "保存故障检测报告到本地出错。" + e.getMessage());
				}

				tReport.close();
			};
		}.start();
	}
}
