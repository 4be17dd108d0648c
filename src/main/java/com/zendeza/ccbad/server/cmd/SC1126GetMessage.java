/*
 * Pages through a user's messages with command 1126. getNewMsg asks for IDs above the newest one
 * held and getOldMsg for IDs below the oldest. Both pass through a shared exec that builds the
 * request and turns each returned item into a ZytMessage.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.ZytMessage;
import com.zendeza.ccbad.util.SocketUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SC1126GetMessage {
	public static List<ZytMessage> getNewMsg(String userId, String newestId,
			int num) {
		// With newestId 120 the filter is ID>120, and an empty id sends an empty filter. Order is
		// D in both directions.
		String dataExpr = "";
		if (!TextUtils.isEmpty(newestId)) {
			dataExpr = "ID>" + newestId;
		}
		return exec(userId, num, "D", dataExpr);
	}

	public static List<ZytMessage> getOldMsg(String userId, String oldestId,
			int num) {
		String dataExpr = "";
		if (!TextUtils.isEmpty(oldestId)) {
			dataExpr = "ID<" + oldestId;
		}
		return exec(userId, num, "D", dataExpr);
	}

	/**
	 * Returns null on a non-0000 code, a missing Data array or any exception, and otherwise a new
	 * list. Num travels as a string and CDC as an empty object.
	 */
	private static List<ZytMessage> exec(String userId, int num, String order,
			String dataExpr) {
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			jsParams.put("Num", num + "");
			jsParams.put("Order", order);
			jsParams.put("DataExpr", dataExpr);
			jsParams.put("CDC", new JSONObject());
			SocketUtil su = new SocketUtil();
			JSONObject jResult = su.sendAndWait("1126", jsParams);
			String scode = jResult.optString("StateCode");
			if ("0000".equals(scode)) {
				JSONArray jArray = jResult.optJSONArray("Data");
				if (jArray != null) {
					List<ZytMessage> list = new ArrayList<ZytMessage>();
					for (int i = 0; i < jArray.length(); i++) {
						ZytMessage msg = new ZytMessage();
						msg.serialize(jArray.getJSONObject(i));
						// UserId is set after serialize, so every message carries the requesting
						// user whatever the reply contained.
						msg.UserId = userId;
						list.add(msg);
					}
					return list;
				}
				Log.e("error", "SC1126GetMessage.exec失败,Data为null，scode=" + scode);
			} else {
				Log.e("error", "SC1126GetMessage.exec失败，scode=" + scode);
			}
		} catch (Exception e) {
			Log.e("error", "SC1126GetMessage.exec出错", e);
		}
		return null;
	}

}
