/*
 * Handles VC1030 by returning eight maintenance reminder slots for the last connected OBD device.
 * The server is asked first with request 1069; on success the local maintain_alarm rows for that
 * serial are replaced, and the reply is laid into the slots with data_source 0. Otherwise the
 * slots are rebuilt from SQLite with data_source 1. If that yields null, Info is empty and
 * data_source is 2.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainAlarm;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VC1030 implements VirtualCommand {
	private final String TAG = "VC1030";
	/**
	 * %s receives the serial number already quoted by quoteSn.
	 */
	private final String SELECT_ALL_FROM_MAINTAIN_ALARM_BY_SN = "select * from maintain_alarm where sn = %s ;";
	private final String DELETE_ALL_FROM_MAINTAIN_ALARM_BY_SN = "delete from maintain_alarm where sn = %s ;";

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so A'1
	 * becomes 'A''1'. A null serial becomes the text 'null'.
	 */
	private static String quoteSn(String sn) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(sn));
	}

	@Override
	public String exec(String param) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(param);
			if (!jsonParams.getString("vcmd").equals("VC1030")) {
				jsonObject.put("scode", "3302");
			} else {
				// Set before the lookups so that a path finishing without an exception reports
				// 0000, even when no data is found.
				jsonObject.put("scode", "0000");
				JSONArray jsInfo = getMaintainRemindDataFromService();//1 先从服务器列表
				if (null != jsInfo) {
					jsonObject.put("Info", fillData(jsInfo));
					jsonObject.put("data_source", "0");
				} else {
					String sn = CommonData.LastConnectedDevice.ObdSn;
					jsInfo = getMaintainRemind(sn);//1 再从sqlite
					if (null != jsInfo) {
						jsonObject.put("Info", jsInfo);
						jsonObject.put("data_source", "1");
					} else {
						jsonObject.put("Info", "");//1 手机和服务器都没有
						jsonObject.put("data_source", "2");
					}
				}
			}
		} catch (Exception e) {
			Log.e("error", TAG + " exec", e);
			try {
				jsonObject.put("scode", "3301");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

	/** 
	 * 填充数据
	 * @param jArray
	 * @return
	 */
	private JSONArray fillData(JSONArray jArray) {
		JSONArray jResultData;
		if (null == jArray) {
			// 初始化数据
			jResultData = initResultData();
		} else {
			// 初始化数据
			jResultData = initResultData();
			// 填充数据
			try {
				// For each slot number 1 to 8, the first item whose id matches replaces the
				// default at index slot-1. Items with other ids are dropped, and for duplicate ids
				// the first one wins.
				for (int i = 1; i <= jResultData.length(); i++) {
					for (int j = 0; j < jArray.length(); j++) {
						if (NumberUtil.toInt(jArray.getJSONObject(j).optString(
								"id")) == i) {
							jResultData.put(i - 1, jArray.getJSONObject(j));
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jResultData;
	}

	/**
	 * 从本地数据库拿提醒数据
	 * @param sn
	 * @return
	 */
	private JSONArray getMaintainRemind(String sn) {
		JSONArray jsResult = null;
		try {
			// Starts from eight default slots, so alarm ids without a row stay as empty entries.
			jsResult = initResultData();//1 初始化数据
			String query = String.format(SELECT_ALL_FROM_MAINTAIN_ALARM_BY_SN,
					quoteSn(sn));
			Cursor cursor = SqliteManager.getInstance().executeQuery(query);//1 从sqlite
			if (cursor == null) {
				jsResult = null;
			} else {
				while (cursor.moveToNext()) {
					JSONObject jsObject = new JSONObject();
					int iAlarmId = cursor.getInt(cursor
							.getColumnIndex("alarm_id"));
					String sCondClass = cursor.getString(cursor
							.getColumnIndex("cond_class"));
					// A row without cond_class is skipped, and its slot keeps the default.
					if (TextUtils.isEmpty(sCondClass)) {
						continue;
					}

					jsObject.put("id", iAlarmId + "");
					jsObject.put("cond_class", sCondClass);
					jsObject.put("cond_milleage", cursor.getString(cursor
							.getColumnIndex("cond_milleage")));//1 里程条件
					jsObject.put("cond_date",
							cursor.getString(cursor.getColumnIndex("cond_date")));//1 日期条件

					// alarm_id 0 goes into slot 1, while the entry's id field still reads "0"
					// because it was set above.
					if (iAlarmId == 0) {//1 按提醒索引0开始
						iAlarmId = 1;
					}
					// put at an index past the end pads with null, so an alarm_id of 10 yields ten
					// elements with a null at index 8.
					jsResult.put(iAlarmId - 1, jsObject);// -
															// 1放在ID为N的位置，即N-1位置
				}

				if (jsResult.length() > 0) {
					cursor.close();
				} else {
					jsResult = null;
				}
			}

		} catch (Exception e) {
			Log.e("error", TAG + " getMaintainRemind", e);
			// On failure this returns an empty array, not null, so exec reports data_source 1 with
			// an empty Info.
			jsResult = new JSONArray();
		}
		return jsResult;
	}

	/**
	 * 初始化数据，全部置空
	 * @return
	 */
	private JSONArray initResultData() {
		JSONArray jArray = new JSONArray();
		// Each slot starts with ids "1" to "8", cond_class "0", and empty mileage and date.
		for (int i = 0; i < 8; i++) {
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("id", "" + (i + 1));
				jObject.put("cond_class", "0");
				jObject.put("cond_milleage", "");
				jObject.put("cond_date", "");
				jArray.put(jObject);
			} catch (Exception e) {
				Log.e("error", TAG, e);
			}
		}
		return jArray;
	}

	/**
	 * 从服务器拿保养数据，存本地库
	 * @return
	 */
	private JSONArray getMaintainRemindDataFromService() {
		try {
			String sn = CommonData.LastConnectedDevice.ObdSn;
			SocketUtil socketUtil = new SocketUtil();

			JSONObject jParams = new JSONObject();
			jParams.put("UserId",
					CommonData.getString(Vars.UserId.name()));// 用户标识
			jParams.put("Sn", sn);// OBD设备SN号
			jParams.put("AlarmItemId", "1,2,3,4,5,6,7,8");// 提醒/预警项目
			JSONObject jResult = socketUtil.sendAndWait("1069", jParams);//1 从服务器返回
			String sCode = jResult.optString("StateCode");
			// A null reply throws at optString above, and the catch turns that into a null result.
			if (sCode.trim().equals("0000")) {
				JSONArray jResultInfo = jResult.optJSONArray("Info");
				if (jResultInfo.length() <= 0) {
					return null;
				}
				// Old rows for this serial are deleted before the loop inserts the new ones, so
				// alarms the server no longer returns do not stay in SQLite.
				JSONArray tmpReturnValue = new JSONArray();
				//1 清理sqlite
				SqliteManager.getInstance()
						.executeNoQuery(
								String.format(
										DELETE_ALL_FROM_MAINTAIN_ALARM_BY_SN,
										quoteSn(sn)));
				for (int i = 0; i < jResultInfo.length(); i++) {
					MaintainAlarm maintainAlarm = new MaintainAlarm();
					maintainAlarm.serialize(jResultInfo.optJSONObject(i));//1 转成对象
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("id", maintainAlarm.AlarmItemId);
					jsonObject.put("cond_class", maintainAlarm.CondClass);
					jsonObject
							.put("cond_milleage", maintainAlarm.CondMilleage);
					jsonObject.put("cond_date", maintainAlarm.CondDate);
					tmpReturnValue.put(jsonObject);

					//存到sqlite
					SqliteManager.getInstance().executeNoQuery(
							maintainAlarm.getInsertOrReplaceCmd());
					maintainAlarm.close();
				}

				// Returned in server order; exec passes it through fillData to place each item by
				// id.
				return tmpReturnValue;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
