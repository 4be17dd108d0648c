/*
 * Queries the server under command code 1156 for the service card counts tied to a user and an
 * order number. exec validates both ids before building any JSON, sends them through
 * SocketUtil.sendAndWait, and parses the reply into SC1156Result, which keeps its three counts as
 * strings.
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

import org.json.JSONObject;

public class SC1156QueryServiceCardStatus {
	public static final String TAG = SC1156QueryServiceCardStatus.class.getSimpleName();
	public static final String SC_CODE = "1156";
	
	/**
	 * This is static. An empty UserId or OrderNo gives 3020, a null reply or unexpected exception
	 * gives 3001, and an IOException gives 3311. Otherwise the server's StateCode is returned,
	 * after any non-success code is logged.
	 */
	public static SC1156Result exec(String UserId, String OrderNo) {
		SC1156Result result = new SC1156Result();
		try {
			// check
			if(TextUtils.isEmpty(UserId)){
				result.StateCode= "3020";
				return result;
			}
			if(TextUtils.isEmpty(OrderNo)){
				result.StateCode= "3020";
				return result;
			}
			
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), UserId);
			jsParams.put("OrderNo", OrderNo);

			// exec
			SocketUtil sock = new SocketUtil();

			JSONObject jResult = sock.sendAndWait(SC_CODE, jsParams);
			if (jResult == null) {
				result.StateCode= "3001";
				return result;
			}
			
			result = GsonTool.fromJson(jResult.toString(), SC1156Result.class);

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

	public static class SC1156Result extends BaseSCInfo{
		/**
		 * 检测到的状态为已过期的卡数量
		 */
		public String OvertimeNum;
		/**
		 * 使用次数已经用光的卡数量
		 */
		public String UsedNum;
		/**
		 * 检测到的的服务卡总数量
		 */
		public String Count;
		
		/**
		 * The counts start as empty strings, so a result returned before parsing carries no nulls.
		 * Callers that convert them to numbers must still handle the empty case.
		 */
		public SC1156Result(){
			OvertimeNum = "";
			UsedNum = "";
			Count = "";
		}
	}
}
