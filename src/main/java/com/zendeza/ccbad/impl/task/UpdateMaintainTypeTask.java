/*
 * For every OBD device stored locally for the current user, queries the server for the device's
 * maintenance mode with request 1084 and writes qualifying results to local storage. It runs every
 * PERIOD, or sooner after a failure, using the same elapsed-time check as the other update tasks.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainType;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.Date;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 更新用户所有绑定的设备的保养模式。
 * 
 */
public class UpdateMaintainTypeTask extends TimerTask {
	/**
	 * 60 × 100 = 6000 ms.
	 */
	private static final long PERIOD = 60 * 100; // 周期6秒

	private static final String SELECT_OBDDEVICE_BY_USERID = "select * from obd_device where user_id = '%s';";

	private boolean isUpdateSucc = false;
	private long interval = 0;
	private Date updateDate = new Date();

	public UpdateMaintainTypeTask() {
	}

	@Override
	public void run() {
		if (interval >= PERIOD || (!isUpdateSucc && interval % 6 == 0)) {
			updateDate = new Date();
			isUpdateSucc = updateFromServer();
		}
		interval = System.currentTimeMillis() - updateDate.getTime();
	}

	@SuppressWarnings("unused")
	private boolean updateFromServer() {
		boolean rtn = false;
		if (!UserUtil.isUserLogin()) {
			return rtn;
		}
		if (!GeneralUtil.isNetworkAvailable()) {
			return rtn;
		}
		// Stays true unless a request throws; a non-0000 state code for one device is only logged,
		// and a null cursor also counts as success.
		rtn = true;
		Cursor cursor = null;
		try {
			String userid = CommonData.getString(Vars.UserId.name());
			// 转义单引号，防止拼接SQL出错
			String queryStr = String.format(SELECT_OBDDEVICE_BY_USERID,
					userid == null ? null : userid.replace("'", "''"));
			cursor = SqliteManager.getInstance().executeQuery(queryStr);

			if (cursor == null)
				return rtn;

			// One MaintainType and one ObdDevice are reused for every row and closed once after
			// the loop.
			MaintainType mType = new MaintainType();
			ObdDevice obdDevice = new ObdDevice();

			JSONObject jsParam = new JSONObject();
			jsParam.put(Vars.UserId.name(), userid);
			while (cursor.moveToNext()) {
				obdDevice.parseDeviceFromLocalDb(cursor);
				jsParam.put("Sn", obdDevice.ObdSn);
				try {
					SocketUtil socketUtil = new SocketUtil();
					JSONObject jResult = socketUtil.sendAndWait(
							"1084", jsParam);
					// 检查业务结果
					String scode = jResult.optString("StateCode");
					if (scode.equals("0000")) {
						String status = jResult.optString("Status");
						// Stored only when Status is "2" or Type is "1"; any other combination
						// skips this device.
						if (!status.equals("2")
								&& !jResult.optString("Type").equals("1")) {
							Log.e("error", "不更新保养模式到本地，sn="
									+ obdDevice.ObdSn + " status=" + status);
							continue;
						}
						mType.serialize(jResult);
						mType.Sn = obdDevice.ObdSn;
						mType.updateToLocal();
					} else {
						Log.e("error", "从服务器查询保养模式失败，sn="
								+ obdDevice.ObdSn + " scode=" + scode);
					}
				} catch (Exception e) {
					Log.e("error", "从服务器查询保养模式出错，sn=" + obdDevice.ObdSn + " e="
							+ e.getMessage());
					// The first failing request stops the loop, leaving later devices for the next
					// retry.
					rtn = false;
					break;
				}
			}

			mType.close();
			obdDevice.close();

		} catch (Exception e) {
			e.printStackTrace();
			rtn = false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return rtn;
	}
}
