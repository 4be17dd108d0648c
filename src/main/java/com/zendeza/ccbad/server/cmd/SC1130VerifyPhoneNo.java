/*
 * Runs both halves of phone number verification over command 1130. getVcode sends Act S with the
 * number, and commitVcode sends Act R with the number and a vcode. Both return the state code,
 * where 0000 means success.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1130VerifyPhoneNo {
	/**
	 * Returns 3020 if userId or the phone number is empty, and 3001 on exception.
	 */
	public static String getVcode(String userId, String PhoneNo) {
		String errCode = "3020";
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(PhoneNo)) {
			return errCode;
		}
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			jsParams.put("PhoneNo", PhoneNo);
			jsParams.put("Act", "S");
			SocketUtil su = new SocketUtil();
			JSONObject jResult = su.sendAndWait("1130", jsParams);
			errCode = jResult.optString("StateCode");
			if (!errCode.equals("0000")) {
				Log.e("error", "SC1130VerifyPhoneNo.getVcode失败，scode="
						+ errCode);
			}
		} catch (Exception e) {
			Log.e("error", "SC1130VerifyPhoneNo.getVcode出错", e);
			errCode = "3001";
		}
		return errCode;
	}

	/**
	 * Every argument must be non-empty, or 3020 is returned without a request. It differs from
	 * getVcode only in the Act value and the added Vcode field.
	 */
	public static final String commitVcode(String userId, String phoneNo,
			String vcode) {
		String errCode = "3020";
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(phoneNo)
				|| TextUtils.isEmpty(vcode)) {
			return errCode;
		}
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			jsParams.put("PhoneNo", phoneNo);
			jsParams.put("Act", "R");
			jsParams.put("Vcode", vcode);
			SocketUtil su = new SocketUtil();
			JSONObject jResult = su.sendAndWait("1130", jsParams);
			errCode = jResult.optString("StateCode");
			if (!errCode.equals("0000")) {
				Log.e("error", "SC1130VerifyPhoneNo.commitVcode失败，scode="
						+ errCode);
			}
		} catch (Exception e) {
			Log.e("error", "SC1130VerifyPhoneNo.commitVcode出错", e);
			errCode = "3001";
		}
		return errCode;
	}
}
