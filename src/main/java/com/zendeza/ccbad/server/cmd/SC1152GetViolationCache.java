/*
 * Sends the user id and the Lpno value to the server under command code 1152 and returns the reply
 * as SC1152Result, whose only added field is a list of lists of TpInformation. exec follows the
 * same validate, send, parse and map-errors sequence as the sibling commands. SC1153Result extends
 * this result type, so changes here also reach the 1153 reply.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BaseSCInfo;
import com.zendeza.ccbad.ownerpay.tp.TpInformation;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class SC1152GetViolationCache {
	public static final String TAG = SC1152GetViolationCache.class.getSimpleName();
	public static final String SC_CODE = "1152";
	
	public SC1152Result exec(String UserId,String Lpno) {
		SC1152Result result = new SC1152Result();
		try {
			JSONObject jsParams = new JSONObject();

			// check
			if(TextUtils.isEmpty(UserId)){
				result.StateCode= "3020";
				return result;
			}
			if(TextUtils.isEmpty(Lpno)){
				result.StateCode= "3020";
				return result;
			}
			
			jsParams.put(Vars.UserId.name(), UserId);
			jsParams.put("Lpno", Lpno);

			// exec
			SocketUtil sock = new SocketUtil();

			JSONObject jResult = sock.sendAndWait(SC_CODE, jsParams);
			if (jResult == null) {
				result.StateCode= "3001";
				return result;
			}
			
			// From here on, StateCode is the server's value. A non-success code is only logged, so
			// callers must check it themselves.
			result = GsonTool.fromJson(jResult.toString(), SC1152Result.class);

			if (!StateCode.isSuccess(result.StateCode)) {
				Log.e("error", TAG + ".exec失败，scode=" + result.StateCode);
			}

		} catch (IOException e) {
			Log.e("error", TAG + ".exec联网失败", e);
			result.StateCode= "3311";
		} catch (Exception e) {
			Log.e("error", TAG + ".exec出错", e);
			result.StateCode= "3001";
		}
		return result;
	}
	
	public static class SC1152Result extends BaseSCInfo {
		/**
		 * The nested list starts empty, so a result returned on early failure can be iterated
		 * without a null check.
		 */
		public ArrayList<ArrayList<TpInformation>> CitysTpsInfos = new ArrayList<ArrayList<TpInformation>>();
	}
}
