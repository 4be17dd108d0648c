/*
 * Pages a user's payment history with command 1127 using ID>newestId or ID<oldestId filters. The
 * PaymentDayDetail entries parsed through GsonTool from the reply's Data array are appended to the
 * caller's list.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.PaymentDayDetail;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SC1127GetPaymentDetail {
	/**
	 * For newestId 50 the filter becomes ID>50, and an empty id leaves it empty. Results go into
	 * result and the state code is returned.
	 */
	public static String getNewPayment(List<PaymentDayDetail> result,
			String userId, String newestId, int num) {
		String dataExpr = "";
		if (!TextUtils.isEmpty(newestId)) {
			dataExpr = "ID>" + newestId;
		}
		return exec(result, userId, num, "D", dataExpr);
	}

	public static String getOldPayment(List<PaymentDayDetail> result,
			String userId, String oldestId, int num) {
		String dataExpr = "";
		if (!TextUtils.isEmpty(oldestId)) {
			dataExpr = "ID<" + oldestId;
		}
		return exec(result, userId, num, "D", dataExpr);
	}

	/**
	 * Returns 3020 for an empty userId or a null list before any request, and every exception
	 * becomes 3001. Existing entries are kept; new ones are appended only on 0000 with a Data
	 * array. A 0000 reply without Data still returns 0000.
	 */
	private static String exec(List<PaymentDayDetail> result, String userId,
			int num, String order, String dataExpr) {
		String errCode = "3020";
		if (TextUtils.isEmpty(userId) || result == null) {
			return errCode;
		}
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			jsParams.put("Num", num + "");
			jsParams.put("Order", order);
			jsParams.put("DataExpr", dataExpr);
			// Num is sent as text, Order as D for both directions, and CDC as an empty object, the
			// same request shape as command 1126.
			jsParams.put("CDC", new JSONObject());
			SocketUtil su = new SocketUtil();
			JSONObject jResult = su.sendAndWait("1127", jsParams);
			errCode = jResult.optString("StateCode");
			if ("0000".equals(errCode)) {
				JSONArray jArray = jResult.optJSONArray("Data");
				if (jArray != null) {
					List<PaymentDayDetail> ret = GsonTool.fromJson(
							jArray.toString(),
							new TypeToken<List<PaymentDayDetail>>() {
							});
					result.addAll(ret);
				} else {
					Log.e("error", "SC1126GetMessage.exec失败,Data为null，scode="
							+ errCode);
				}
			} else {
				Log.e("error", "SC1126GetMessage.exec失败，scode=" + errCode);
			}
		} catch (Exception e) {
			Log.e("error", "SC1126GetMessage.exec出错", e);
			errCode = "3001";
		}
		return errCode;
	}

}
