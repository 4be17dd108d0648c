/*
 * Sends command 1012 with the user id and a vehicle info id through SocketUtil. It then maps the
 * JSON reply onto SC1012Result, whose VehiclesInfos list holds the vehicles returned. Failures do
 * not throw; they come back as a StateCode on the result.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BaseSCInfo;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取用户对应的车辆信息列表<br>
 * 支持多辆车
 * 
 */
public class SC1012GetUserVehicleInfo {
	public static final String TAG = SC1012GetUserVehicleInfo.class.getSimpleName();

	public static final String SC_CODE = "1012";
	
	/**
	 * An empty userId returns "3020" before any network call. A null reply sets "3001", an
	 * IOException sets "3311", and any other exception sets "3001".
	 */
	public SC1012Result exec(String userId, String VehicleInfoId) {
		SC1012Result result = new SC1012Result();

		try {
			JSONObject jsParams = new JSONObject();
			if (TextUtils.isEmpty(userId)) {
				result.StateCode = "3020";
				return result;
			}
			jsParams.put(Vars.UserId.name(), userId);//用户id
			
			jsParams.put("VehicleInfoId", VehicleInfoId);

			JSONObject jResult = new SocketUtil().sendAndWait(SC_CODE, jsParams);

			if (jResult == null) {
				result.StateCode = "3001";
			} else {
				// Replaces the locally built result, so the StateCode checked next is the one the
				// server sent.
				result = GsonTool.fromJson(jResult.toString(), SC1012Result.class);

				if (!StateCode.isSuccess(result.StateCode)) {
					Log.e("error", TAG + ".exec失败，scode=" + result.StateCode);
				}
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

	public static class SC1012Result extends BaseSCInfo {
		/**
		 * Starts as an empty list, so a failure result built locally can be iterated without a
		 * null check.
		 */
		public ArrayList<VehiclesInfos> VehiclesInfos = new ArrayList<VehiclesInfos>();
	}
}
