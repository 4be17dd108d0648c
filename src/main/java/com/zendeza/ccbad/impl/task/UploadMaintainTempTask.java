/*
 * Sends the newly added maintenance mileage kept for the last connected device to the server under
 * command 1090, then resets it locally after the server accepts it. The task does nothing when no
 * user is logged in or the network is unavailable. It reads the maintain_temp row whose sn matches
 * that device's serial, and sends only when NewMa is positive.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainTemp;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.TimerTask;

import org.json.JSONObject;

public class UploadMaintainTempTask extends TimerTask {

	private static final String SELECT_MAINTAIN_TEMP = "select * from maintain_temp where sn = '%s';";

	@Override
	public void run() {
		uploadNeedUpladDataToServer();
	}

	private void uploadNeedUpladDataToServer() {
		if (!UserUtil.isUserLogin()) {
			return;
		}

		if (GeneralUtil.isNetworkAvailable() == false) {
			return;
		}

		Cursor cursor = null;

		try {
			cursor = SqliteManager.getInstance().executeQuery(
					String.format(SELECT_MAINTAIN_TEMP,
							CommonData.LastConnectedDevice.ObdSn));

			// Only the first matching row is used, even if several rows share the serial.
			if (cursor != null && cursor.moveToNext()) {
				MaintainTemp mTemp = new MaintainTemp();
				mTemp.parseDataFromLocalDb(cursor);

				double newMa = NumberUtil.toDouble(mTemp.NewMa);
				// Resetting NewMa to "0" after success makes later runs skip the row until it
				// grows again. For example, "12.5" is sent once, then stored as "0", and the next
				// run reads 0 and sends nothing.
				if (newMa > 0) {
					JSONObject jsParams = new JSONObject(mTemp.deSerialize());
					jsParams.put(
							Vars.UserId.name(),
							CommonData.getString(Vars.UserId.name()));

					JSONObject jResult = new SocketUtil().sendAndWait(
							"1090", jsParams);

					// optString returns an empty string when StateCode is absent, so such a reply
					// counts as a failure instead of throwing.
					if (jResult.optString("StateCode").equals("0000")) {
						Log.e("error", "上传新增的保养里程数据到服务器成功 sn=" + mTemp.Sn
								+ " newma=" + mTemp.NewMa);

						mTemp.NewMa = "0";
						mTemp.updateToLocal();
					} else {
						Log.e("error", "上传新增的保养里程数据到服务器失败 sn=" + mTemp.Sn
								+ " newma=" + mTemp.NewMa + " ret="
								+ jResult.toString());
					}

					mTemp.close();
				}
			}
		} catch (Exception ex) {
			// 上传失败时静默忽略，等待下次定时任务
		} finally {
			// The cursor is closed in finally, so it is released even when parsing or the send
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
