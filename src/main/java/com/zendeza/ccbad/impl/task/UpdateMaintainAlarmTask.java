/*
 * Every hour, or sooner after a failed attempt, pulls body maintenance alarms for the connected
 * OBD device from the server with request 1069. It then insert-or-replaces each alarm into the
 * local database.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.impl.table.MaintainAlarm;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.Date;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新车身保养报警信息到数据库
 * 
 */
public class UpdateMaintainAlarmTask extends TimerTask {

	/**
	 * Milliseconds since the last attempt; run() recomputes it after each check, so the first run
	 * sees 0 and attempts at once.
	 */
	private long interval = 0;
	private Date updateDate = new Date();
	private boolean isUpdateSucc = false;
	private final static long PERIOD = 60 * 60 * 1000; // 周期60分钟

	public UpdateMaintainAlarmTask() {
	}

	@Override
	public void run() {
		// After a failure, retries only when the elapsed milliseconds are an exact multiple of 6.
		if (interval >= PERIOD || (!isUpdateSucc && interval % 6 == 0)) {
			updateDate = new Date();
			isUpdateSucc = updateMaintainAlarmFromServer();
		}
		interval = new Date().getTime() - updateDate.getTime();
	}

	private boolean updateMaintainAlarmFromServer() {
		boolean rtn = false;
		if (!UserUtil.isUserLogin()) {
			return rtn;
		}
		if (!GeneralUtil.isNetworkAvailable()) {
			return rtn;
		}

		String sn = VehicleConnectManager.getSNFromOBDDevice();
		// Without a device serial number there is nothing to query, and returning false keeps the
		// task retrying.
		if (sn.length() <= 0) {
			return rtn;
		}
		// Set before the request, so an exception caught below still returns true and the next try
		// waits a full period; only a non-0000 state code returns false.
		rtn = true;
		try {
			SocketUtil socketUtil = new SocketUtil();

			JSONObject jParams = new JSONObject();
			jParams.put("UserId", CommonData.getString(Vars.UserId.name()));
			jParams.put("Sn", sn);
			jParams.put("AlarmItemId", "1,2,3,4,5,6,7,8");

			JSONObject jResult = socketUtil.sendAndWait(
					"1069", jParams);

			String scode = jResult.optString("StateCode");
			if (scode.equals("0000")) {
				rtn = true;
				Log.e("error", "同步服务器的车身保养数据成功");
				JSONArray jResultInfo = jResult.optJSONArray("Info");
				if (jResultInfo.length() <= 0) {
					rtn = true;
					return rtn;
				}
				for (int i = 0; i < jResultInfo.length(); i++) {
					MaintainAlarm mAlarm = new MaintainAlarm();
					// Each Info entry fills a fresh MaintainAlarm, whose generated command writes
					// it locally; the alarm is closed after each row.
					mAlarm.serialize(jResultInfo.optJSONObject(i));
					String insertOrReplaceCmd = mAlarm.getInsertOrReplaceCmd();
					SqliteManager.getInstance().executeNoQuery(
							insertOrReplaceCmd);
					mAlarm.close();
				}
			} else {
				Log.e("error", "同步服务器的车身保养数据失败  scode:" + scode);
				rtn = false;
			}
		} catch (Exception e) {
			Log.e("error", "同步服务器的车身保养数据出错", e);
		}
		return rtn;
	}

}
