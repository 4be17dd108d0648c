/*
 * Asks the server to change a user's password through command 1122, sending the old and new
 * passwords, and returns the resulting state code.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1122ChangePassword {
	public static String exec(String userId, String oldPwd, String newPwd) {
		// Any empty argument returns 3020 before the request is built, and an exception returns
		// 3001. Every other code, 0000 included, comes straight from the server.
		String errCode = "3020";
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(oldPwd)
				|| TextUtils.isEmpty(newPwd)) {
			return errCode;
		}
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			jsParams.put("OldPassword", oldPwd);
			jsParams.put("NewPassword", newPwd);
			SocketUtil su = new SocketUtil();
			JSONObject jResult = su.sendAndWait("1122", jsParams);

			String scode = jResult.optString("StateCode");
			if (!scode.equals("0000")) {
				Log.e("error", "SC1122ChangePassword执行失败，scode=" + scode);
			}
			return scode;
		} catch (Exception e) {
			Log.e("error", "SC1122ChangePassword出错", e);
			return "3001";
		}
	}
}
