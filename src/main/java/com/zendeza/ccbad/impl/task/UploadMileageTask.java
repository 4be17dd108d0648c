/*
 * Uploads mileage snapshots that are still flagged 0 and whose begin time differs from their end
 * time, one snapshot per request under command 1065. run first turns every pending row into JSON,
 * then passes the array to the upload step. That step sends each record with the user id and flags
 * it uploaded only when the server replies 0000 with a ChangeCount of 1. A rejected or failed
 * snapshot keeps flag 0 and is retried on a later run. The only guard is a login check; there is
 * no network check.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMileageTask extends TimerTask {

	/**
	 * begin_time != end_time leaves snapshots whose start and end times are equal out of every
	 * upload; they stay flagged 0.
	 */
	private static final String SELECT_MILEAGE = "select * from mileage where upload_flag = 0 and begin_time != end_time;";
	private static final String UPDATE_MILEAGE = "update mileage set upload_flag = 1 where id = '%s';";

	@Override
	public void run() {
		JSONArray jsonArray = getNeedUploadedMileageSnapshots();
		uploadMileageSnapshot(jsonArray);
	}

	/**
	 * 获取本地未上传的里程快照表
	 * 
	 * @return
	 */
	private JSONArray getNeedUploadedMileageSnapshots() {
		JSONArray jsonArray = new JSONArray();
		Cursor cursor = null;

		try {
			cursor = SqliteManager.getInstance().executeQuery(SELECT_MILEAGE);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					MileageSnapshot mSnapshot = null;
					// The try is per row, so a snapshot that fails to parse is logged and left out
					// while the rest are still collected.
					try {
						mSnapshot = new MileageSnapshot();
						mSnapshot.parseDataFromLocalDb(cursor);

						jsonArray.put(new JSONObject(mSnapshot.deSerialize()));
						mSnapshot.close();
					} catch (Exception e) {
						Log.e("error", "解析本地数据库的里程快照出错", e);
					}
				}
			}
		} catch (Exception ex) {
			Log.e("error", "获取待上传的里程快照出错", ex);
		}

		// The cursor is closed after the try, so it is released even when the query loop throws.
		if (cursor != null) {
			cursor.close();
		}

		return jsonArray;
	}

	/**
	 * 上传，数据打包
	 * 
	 * @param jsonArray
	 */
	private void uploadMileageSnapshot(JSONArray jsonArray) {
		// Only null is checked; an empty array simply runs the loop zero times.
		if (jsonArray != null) {
			// 判断用户是否登录了
			if (UserUtil.isUserLogin()) {
				String userId = CommonData.getString(Vars.UserId.name());

				for (int i = 0; i < jsonArray.length(); i++) {
					String mileageId = "";

					try {
						JSONObject jParams = new JSONObject();

						JSONArray jArray = new JSONArray();
						JSONObject jObject = jsonArray.getJSONObject(i);
						// The MaId read here is the key for the update below; if it is missing,
						// getString throws before the send and the snapshot is skipped with an
						// empty id in the log.
						mileageId = jObject.getString("MaId");

						// 上传一条数据一条
						jArray.put(jObject);

						jParams.put(Vars.UserId.name(), userId);
						jParams.put("Info", jArray);

						JSONObject jresult = sendToServer("1065", jParams);
						String scode = jresult.getString("StateCode");
						if (!scode.equals("0000")) {
							Log.e("error", "1065上传里程快照失败。mileageid="
									+ mileageId + " scode=" + scode);
						} else {
							// On a 0000 reply, a ChangeCount other than 1 still leaves the row
							// flagged 0, so it is sent again on the next run.
							int count = jresult.getInt("ChangeCount");
							if (count == 1) {
								Log.e("error",
										"UploadMileageTask 1065上传里程快照成功 id = "
												+ mileageId);
								String updateStr = String.format(UPDATE_MILEAGE,
										mileageId);
								SqliteManager.getInstance().executeNoQuery(
										updateStr);
							} else {
								Log.e("error",
										"UploadMileageTask 1065上传里程快照失败 id = "
												+ mileageId + " count=" + count);
							}
						}
					} catch (Exception ex) {
						// Failures are caught per snapshot, so the loop continues with the next
						// one.
						Log.e("error", "UploadMileageTask 上传里程快照失败 id = "
								+ mileageId, ex);
					}
				}
			}
		}
	}

	/**
	 * 发送到服务器 1065
	 * 
	 * @param cmd
	 * @param jParams
	 * @return
	 */
	private JSONObject sendToServer(String cmd, JSONObject jParams) {
		// When SocketUtil throws, the caller gets an object holding StateCode 3311 and logs the
		// snapshot as failed.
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
