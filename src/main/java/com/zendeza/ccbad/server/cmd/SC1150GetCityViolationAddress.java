/*
 * Requests a user's province and city list from the server under command code 1150 and returns it
 * as a nested result. exec checks the user id, sends it through a new SocketUtil, and parses the
 * JSON reply into SC1150Result. Local failures come back as a result object whose StateCode tells
 * the caller what happened.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BaseSCInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class SC1150GetCityViolationAddress {
	public static final String TAG = SC1150GetCityViolationAddress.class.getSimpleName();
	public static final String SC_CODE = "1150";
	
	/**
	 * This is a static entry point that reports problems only through StateCode: 3020 for an empty
	 * user id, 3001 for no reply or an unexpected exception, and 3311 for an IOException.
	 */
	public static SC1150Result exec(String UserId) {
		SC1150Result result = new SC1150Result();
		try {
			
			JSONObject jsParams = new JSONObject();

			// check
			if(TextUtils.isEmpty(UserId)){
				result.StateCode = "3020";
				return result;
			}
			jsParams.put(Vars.UserId.name(), UserId);

			// exec
			SocketUtil sock = new SocketUtil();

			JSONObject jResult = sock.sendAndWait(SC_CODE, jsParams);
			if (jResult == null) {
				result.StateCode = "3001";
				return result;
			}
			
			// This replaces the pre-built result, so StateCode now comes from the server reply; a
			// non-success code is logged but still returned, so callers must check it.
			result = GsonTool.fromJson(jResult.toString(), SC1150Result.class);

			if (!StateCode.isSuccess(result.StateCode)) {
				Log.e("error", TAG + ".exec失败，scode=" + result.StateCode);
			}

		} catch (IOException e) {
			Log.e("error", TAG + ".exec联网失败", e);
			result.StateCode = "3311";
		} catch (Exception e) {
			Log.e("error", TAG + ".exec出错", e);
			result.StateCode = "3001";
		}
		return result;
	}
	
	/**
	 * In the reply, Addr holds provinces and each province holds its cities with Id and City. The
	 * lists start empty, so a result returned before parsing has no null lists.
	 */
	public static class SC1150Result extends BaseSCInfo {
		public static class CityInfo{
			public String Id = "";
			public String City = "";
		}
		public static class ProvinceInfo{
			public String Province = "";
			public ArrayList<CityInfo> Citys = new ArrayList<CityInfo>();
		}
		public ArrayList<ProvinceInfo> Addr = new ArrayList<ProvinceInfo>();
	}
}
