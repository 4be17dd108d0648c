/*
 * Uploads maintenance alarm rows that the local database still flags as not uploaded, sending one
 * request per row and marking each row uploaded once the server answers with state code 0000. run
 * only calls uploadMaintainAlarm. That method returns early unless a user is logged in and the
 * network is available. It then reads the pending rows through getNeedUploadMaintainAlarmList and
 * sends each one through sendToServer under command 1070. A row the server rejects keeps
 * upload_flag 0, so a later run sends it again.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;
import android.util.Log;

import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainAlarm;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMaintainAlarmTask extends TimerTask {

	/**
	 * upload_flag 0 marks rows the server has not yet accepted; the update below sets it to 1 for
	 * the id filled in by String.format.
	 */
	private final String SELECT_MAINTAIN_ALARM = "select * from maintain_alarm where upload_flag = 0;";
	private final String UPDATE_MAINTAIN_ALARM = "update maintain_alarm set upload_flag = 1 where id = '%s';";

	@Override
	public void run() {
		uploadMaintainAlarm();
	}

	private void uploadMaintainAlarm() {
		if (!UserUtil.isUserLogin()) {
			return;
		}

		if (GeneralUtil.isNetworkAvailable() == false) {
			return;
		}

		try {
			ArrayList<MaintainAlarm> mAlarms = getNeedUploadMaintainAlarmList();
			if (mAlarms != null && mAlarms.size() > 0) {
				for (int i = 0; i < mAlarms.size(); i++) {
					String alarmItemId = mAlarms.get(i).AlarmItemId;
					JSONObject jParams = new JSONObject(
							mAlarms.get(i).deSerialize());
					// Each request carries the stored user id next to the row's own serialized
					// fields.
					jParams.put(
							Vars.UserId.name(),
							CommonData.getString(Vars.UserId.name()));

					JSONObject jresult = sendToServer("1070", jParams);
					// A send that throws comes back as StateCode 3311, so it takes the failure
					// branch and the row stays pending.
					String scode = jresult.getString("StateCode");
					if (!scode.equals("0000")) {
						Log.e("error", "上传车身保养提醒数据失败。scode="
								+ scode + "id:" + alarmItemId);
					} else {
						Log.e("error", "上传车身保养提醒数据成功 id = " + mAlarms.get(i).Id);
						String sql = String.format(UPDATE_MAINTAIN_ALARM,
								mAlarms.get(i).Id);
						SqliteManager.getInstance().executeNoQuery(sql);
					}

					mAlarms.get(i).close();
				}
				mAlarms.clear();
			}

		} catch (Exception ex) {
			// An exception here also skips every row after the failing one for this run; those
			// rows keep flag 0 and are retried next time.
			Log.e("error", "上传车身保养提醒数据", ex);
		}
	}

	/**
	 * Returns the rows parsed before any error, and never null, so the caller's size check covers
	 * an empty table or a failed query; the cursor is closed after the try on both paths.
	 */
	private ArrayList<MaintainAlarm> getNeedUploadMaintainAlarmList() {
		Cursor cursor = null;
		ArrayList<MaintainAlarm> mAlarms = new ArrayList<MaintainAlarm>();
		try {
			cursor = SqliteManager.getInstance().executeQuery(
					SELECT_MAINTAIN_ALARM);

			if (null != cursor) {
				while (cursor.moveToNext()) {
					MaintainAlarm alarm = new MaintainAlarm();
					alarm.parseAlarmFromLocalDb(cursor);
					mAlarms.add(alarm);
				}
			}
		} catch (Exception ex) {
			Log.e("error", "本地获取保养提醒数据", ex);
		}
		if (cursor != null) {
			cursor.close();
		}

		return mAlarms;
	}
	
	/**
	 * If SocketUtil throws, the result is an object holding only StateCode 3311, so callers always
	 * get a code to compare with 0000.
	 */
	private JSONObject sendToServer(String cmd, JSONObject jParams) {
		JSONObject response = new JSONObject();

		try {
			SocketUtil socketUtil = new SocketUtil();
			response = socketUtil.sendAndWait(cmd, jParams);
		} catch (Exception e) {
			try {
				response.put("StateCode", "3311");
			} catch (JSONException e1) {
			}
		}

		return response;
	}
}
