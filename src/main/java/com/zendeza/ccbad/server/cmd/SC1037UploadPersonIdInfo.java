/*
 * Uploads a user's real name and ID card number with command 1037 and returns only the state code
 * string, not a result object.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

/**
 * 上传用户的身份信息
 */
public class SC1037UploadPersonIdInfo {

	/**
	 * All three arguments must be non-empty, otherwise "3020" is returned with no request. A null
	 * reply or any exception ends in the catch and yields "3001". A reply without StateCode yields
	 * an empty string.
	 */
	public static String exec(String userId,String realName,String idCardNo){
		String scode;
		if(!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(realName)&&!TextUtils.isEmpty(idCardNo)){
			try {
				JSONObject jsParams = new JSONObject();
				jsParams.put(Vars.UserId.name(), userId);
				jsParams.put("RealName", realName);
				jsParams.put("IdCardNo", idCardNo);

				JSONObject jsonObject = new SocketUtil().sendAndWait("1037", jsParams);
				scode = jsonObject.optString("StateCode");

				if(!scode.equals("0000")){
					Log.e("error", "SC1037UploadPersonIdInfo失败，scode=" + scode);
				}
			} catch (Exception e) {
				Log.e("error", "SC1037UploadPersonIdInfo出错", e);
				scode = "3001";
			}
		}else{
			scode = "3020";
		}
		return scode;
	}
}
