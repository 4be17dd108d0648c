/*
 * Uploads a list of HTML strings for a vehicle and interface under command code 1153, then reads
 * back an upload status. Unlike the other commands, exec calls the sendAndWait overload that takes
 * an explicit host, port, the TIME_OUT value and a boolean flag. The reply is parsed into
 * SC1153Result, which inherits the nested TpInformation lists of SC1152Result and adds Status,
 * which getStatus decodes.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class SC1153UploadResultHtml {
	public static final String TAG = SC1153UploadResultHtml.class.getSimpleName();
	public static final String SC_CODE = "1153";
	/**
	 * This evaluates to 30000 and is passed as the timeout argument of sendAndWait.
	 */
	public static final int TIME_OUT = 1000*30;
	
	public SC1153Result exec(String UserId, String VehicleInfoId,String InterfaceId, List<String> Htmls) {
		SC1153Result result = new SC1153Result();
		try {
			
			JSONObject jsParams = new JSONObject();

			// check
			if(TextUtils.isEmpty(UserId)){
				result.StateCode= "3020";
				return result;
			}
			if(TextUtils.isEmpty(VehicleInfoId)){
				result.StateCode= "3020";
				return result;
			}
			if(TextUtils.isEmpty(InterfaceId)){
				result.StateCode= "3020";
				return result;
			}
			
			// A null list is rejected with 3020, but an empty list passes the check and is sent.
			if(Htmls == null){
				result.StateCode= "3020";
				return result;
			}
			
			jsParams.put(Vars.UserId.name(), UserId);
			jsParams.put("VehicleInfoId", VehicleInfoId);
			jsParams.put("InterfaceId", InterfaceId);
			// GsonTool serializes the whole list using a List<String> type token, and the result
			// is stored under the single Htmls key.
			jsParams.put("Htmls", GsonTool.toJson(Htmls, new TypeToken<List<String>>(){}.getType()));

			// exec
			Log.e("dbg", "执行1153接口");
			SocketUtil sock = new SocketUtil();
			JSONObject jResult = sock.sendAndWait(SC_CODE, jsParams, "gateway.example", 80, TIME_OUT,false);
			if(jResult == null){
				result.StateCode= "3001";
				return result;
			}
			
			result = GsonTool.fromJson(jResult.toString(), SC1153Result.class);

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

	public static class SC1153Result extends SC1152GetViolationCache.SC1152Result {
		/**
		 * 上传结果，0：成功，1：失败，2：车辆信息错误
		 */
		public String Status;
		public static final int STATUS_SUCCEED = 0;
		public static final int STATUS_FAIED = 1;
		public static final int STATUS_INCORRECT_CAR_INFORMATION = 2;
		
		/**
		 * Empty, null or "1" give STATUS_FAIED, and "2" gives STATUS_INCORRECT_CAR_INFORMATION.
		 * Every other value, including "0" and unexpected text such as "9", counts as
		 * STATUS_SUCCEED.
		 */
		public int getStatus(){
			if(TextUtils.isEmpty(Status)
					|| Status.equals("1")){
				return STATUS_FAIED;
			}else if(Status.equals("2")){
				return STATUS_INCORRECT_CAR_INFORMATION;
			}else{
				return STATUS_SUCCEED;
			}
		}
	}
}
