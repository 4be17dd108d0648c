/*
 * Uploads a user's nickname, sex, and license issue and expiry dates through command 1121, and
 * returns the resulting state code.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1121UploadUserInfo {
	public static String exec(String userId, String nick, String sex,
			String jszIssueDate, String jszExpireDate) {
		// 3020 is returned without contacting the server when userId is empty, and 3001 when any
		// exception occurs. Otherwise the server's code passes through unchanged; anything other
		// than 0000 is logged.
		String errCode = "3020";
		if (TextUtils.isEmpty(userId)) {
			return errCode;
		}
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			jsParams.put("Nick", nick);
			jsParams.put("Sex", sex);
			jsParams.put("JszIssueDate", jszIssueDate);
			jsParams.put("JszExpireDate", jszExpireDate);
			SocketUtil su = new SocketUtil();
			JSONObject jResult = su.sendAndWait("1121", jsParams);

			String scode = jResult.optString("StateCode");
			if (!scode.equals("0000")) {
				Log.e("error", "SC1121UploadUserInfo执行失败，scode=" + scode);
			}
			return scode;
		} catch (Exception e) {
			Log.e("error", "SC1121UploadUserInfo出错", e);
			return "3001";
		}
	}
}
