/*
 * Periodically uploads business reminders still marked upload_flag = 0 in the local SQLite table.
 * run reads the pending rows into a JSONArray, then sends each one in its own request with command
 * "1082", wrapped under "Info" with the user id. A "0000" reply sets that row's flag to 1 and
 * "3020" deletes the row. Any other code or error leaves the row pending for the next run.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.Remind;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传本地未上传的业务提醒。
 */
public class UploadRemindTask extends TimerTask {

	/**
	 * The id is spliced into the SQL text between single quotes by String.format.
	 */
	private static final String SELECT_REMIND = "select * from remind where upload_flag = 0;";
	private static final String UPDATE_REMIND = "update remind set upload_flag = 1 where id = '%s';";
	private static final String DELETE_REMIND = "delete from remind where id = '%s';";

	@Override
	public void run() {
		JSONArray jArray = getNeedUploadedRemind();
		uploadMileageSnapshot(jArray);
	}

	/**
	 * 获取本地未上传到服务器的业务提醒
	 */
	private JSONArray getNeedUploadedRemind() {
		JSONArray jArray = new JSONArray();
		Cursor cursor = null;

		try {
			cursor = SqliteManager.getInstance()
					.executeQuery(SELECT_REMIND);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					// The per-row try means a row that fails to parse is logged and skipped while
					// the loop goes on.
					try {
						Remind remind = new Remind();
						remind.parseAlarmFromLocalDb(cursor);
						jArray.put(new JSONObject(remind.deSerialize()));
						remind.close();
					} catch (Exception e) {
						Log.e("error",
								"解析本地数据库的业务提醒出错", e);
					}
				}
			}
		} catch (Exception e) {
			Log.e("error", "获取待上传的业务提醒出错", e);
		}

		// Runs after both the success and error paths; if executeQuery threw, cursor is still null
		// and nothing is closed.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return jArray;
	}

	/**
	 * 逐条上传业务提醒
	 * 
	 * @param jArray
	 *            业务提醒的对象列表
	 */
	private void uploadMileageSnapshot(JSONArray jArray) {
		// When no user is logged in, nothing is sent and every row keeps flag 0.
		if (jArray == null || !UserUtil.isUserLogin()) {
			return;
		}

		String userId = CommonData.getString(Vars.UserId.name());
		for (int i = 0; i < jArray.length(); i++) {
			// Declared outside the try so the catch can still log the id when reading the element
			// fails.
			String scode = "", id = "";
			try {
				JSONObject jParams = new JSONObject();
				JSONObject jObject = jArray.getJSONObject(i);
				id = jObject.optString("Id");

				jParams.put(Vars.UserId.name(), userId);
				jParams.put("Info", jObject);

				JSONObject jResult = sendToServer("1082", jParams);
				scode = jResult.getString("StateCode");

				if (scode.equals("0000")) {
					Log.e("error",
							"上传业务提醒成功 id = " + id);

					String updateStr = String.format(UPDATE_REMIND,
							id);
					SqliteManager.getInstance().executeNoQuery(updateStr);
				} else if (scode.equals("3020")) {
					Log.e("error", "上传业务提醒失败,已过期，删除之。id=" + id
							+ " scode=" + scode);
					String delStr = String.format(DELETE_REMIND, id);
					SqliteManager.getInstance().executeNoQuery(delStr);
				} else {
					Log.e("error", "上传业务提醒失败。id=" + id + " scode="
							+ scode);
				}
			} catch (Exception e) {
				Log.e("error", "上传业务提醒出错 id = " + id, e);
			}
		}
	}

	/**
	 * Any exception from the socket call yields a reply with StateCode "3311", which the caller
	 * treats as a plain failure, so the row stays pending.
	 */
	private JSONObject sendToServer(String cmd, JSONObject jParams) {
		JSONObject jReturn = new JSONObject();
		try {
			SocketUtil socketUtil = new SocketUtil();
			jReturn = socketUtil.sendAndWait(cmd, jParams);
		} catch (Exception e) {
			try {
				jReturn.put("StateCode", "3311");
			} catch (JSONException e1) {
			}
		}
		return jReturn;
	}
}
