/*
 * Collects the maintenance data rows still flagged 0 as JSON, then uploads them one at a time
 * under command 1062. Each request wraps a single record in an Info array next to the user id. A
 * row is flagged uploaded only when the server replies 0000 and reports a ChangeCount of exactly
 * 1. Every other outcome leaves the row pending for a later run. The upload step only checks that
 * a user is logged in; it does no network check of its own.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainData;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMaintainDataTask extends TimerTask {

	private static final String SELECT_MAINTAIN_DATA = "select * from maintain_data where upload_flag = 0";
	private static final String UPDATE_MAINTAIN_DATA = "update maintain_data set upload_flag = 1 where id = '%s';";

	@Override
	public void run() {
		JSONArray jsonArray = getNeedUploadMaintainData();
		uploadMileageSnapshot(jsonArray);
	}

	private JSONArray getNeedUploadMaintainData() {
		JSONArray jsonArray = new JSONArray();
		Cursor cursor = null;

		try {
			cursor = SqliteManager.getInstance().executeQuery(
					SELECT_MAINTAIN_DATA);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Each row has its own try, so a row that fails to parse or serialize is
					// logged and skipped while the remaining rows are still collected.
					MaintainData mData = null;
					try {
						mData = new MaintainData();
						mData.parseDataFromLocalDb(cursor);

						jsonArray.put(new JSONObject(mData.deSerialize()));
						// close is reached only when parsing and serialization succeeded.
						mData.close();
					} catch (Exception e) {
						Log.e("error", "解析本地数据库的保养数据出错", e);
					}
				}
			}
		} catch (Exception ex) {
			Log.e("error", "获取待上传的保养数据出错", ex);
		}

		if (cursor != null) {
			cursor.close();
		}

		return jsonArray;
	}

	private void uploadMileageSnapshot(JSONArray jsonArray) {
		// An empty array, for example when the query failed, makes the task do nothing.
		if (jsonArray != null && jsonArray.length() > 0) {
			if (UserUtil.isUserLogin()) {
				String userId = CommonData.getString(Vars.UserId.name());

				for (int i = 0; i < jsonArray.length(); i++) {
					String mDataId = "";

					try {
						JSONObject jParams = new JSONObject();

						JSONArray jArray = new JSONArray();
						jArray.put(jsonArray.getJSONObject(i));

						// MntId from the serialized record is the id used in the update; if it is
						// missing, getString throws, the record is not sent and is logged with an
						// empty id.
						mDataId = jsonArray.getJSONObject(i).getString("MntId");
						jParams.put(Vars.UserId.name(), userId);
						jParams.put("Info", jArray);

						JSONObject jresult = sendToServer("1062", jParams);
						String scode = jresult.getString("StateCode");
						if (!scode.equals("0000")) {
							Log.e("error", "上传保养数据失败。id=" + mDataId + " scode="
									+ scode);
						} else {
							// A reply of 0000 with a count other than 1, for example 0, still
							// leaves upload_flag at 0, so the record is sent again on the next
							// run.
							int count = jresult.getInt("ChangeCount");
							if (count == 1) {
								Log.e("error", "上传保养数据成功 id = " + mDataId);
								String updateStr = String.format(
										UPDATE_MAINTAIN_DATA, mDataId);
								SqliteManager.getInstance().executeNoQuery(
										updateStr);
							} else {
								Log.e("error", "上传保养数据失败 id = " + mDataId
										+ " count=" + count);
							}
						}

					} catch (Exception ex) {
						// The catch is per record, so one failed send or missing field does not
						// stop the records after it.
						Log.e("error", "上传保养数据失败 id = " + mDataId, ex);
					}
				}
			}
		}
	}

	/**
	 * A thrown send is turned into StateCode 3311, which the caller treats as a failed upload.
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
