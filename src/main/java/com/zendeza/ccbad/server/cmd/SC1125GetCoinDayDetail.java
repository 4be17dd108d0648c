/*
 * Retrieves a user's daily coin history through command 1125 and adds the CoinDayDetail objects
 * parsed from the reply's Data array to the caller's list.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.CoinDayDetail;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SC1125GetCoinDayDetail {

	/**
	 * Returns 3020 for an empty userId or a null list, and otherwise the server's state code.
	 * Entries are added only on 0000, after any the list already holds, and a missing Data array
	 * adds nothing.
	 */
	public static final String exec(String userId, List<CoinDayDetail> result) {
		String errCode = "3020";
		if (TextUtils.isEmpty(userId) || result == null) {
			return errCode;
		}
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			SocketUtil su = new SocketUtil();
			JSONObject jResult = su.sendAndWait("1125", jsParams);
			errCode = jResult.optString("StateCode");
			if (errCode.equals("0000")) {
				JSONArray data = jResult.optJSONArray("Data");
				if (data != null) {
					List<CoinDayDetail> ret = GsonTool.fromJson(data.toString(),
							new TypeToken<List<CoinDayDetail>>() {
							});
					result.addAll(ret);
				}
			} else {
				Log.e("error", "SC1125GetCoinDayDetail.exec失败，scode="
						+ errCode);
			}
		} catch (IOException e) {
			return "3311";
		} catch (Exception e) {
			Log.e("error", "SC1125GetCoinDayDetail.exec出错", e);
			return "3001";
		}
		return errCode;
	}
}
