/*
 * Sends a heartbeat for a user through command 1129 and returns the state code.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1129HeartBeat {

	public static final String exec(String userId) {
		// Returns 3020 for an empty userId, 3001 on exception, and otherwise the server's code.
		// Exceptions here are logged only at debug level.
		String errCode = "3020";
		if (TextUtils.isEmpty(userId)) {
			return errCode;
		}
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			SocketUtil su = new SocketUtil();
			JSONObject jResult = su.sendAndWait("1129", jsParams);
			errCode = jResult.optString("StateCode");
			if (!errCode.equals("0000")) {
				Log.e("error", "SC1129HeartBeat.exec失败，scode=" + errCode);
			}
		} catch (Exception e) {
			Log.d("debug", "SC1129HeartBeat.exec出错", e);
			errCode = "3001";
		}
		return errCode;
	}
}
