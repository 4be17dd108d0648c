/*
 * Asks the server, under command code 1151, which query interface to use for a vehicle in a given
 * city, passing along the previously used interface id. exec validates the user, vehicle and city
 * ids, sends them with SocketUtil.sendAndWait, and maps the JSON reply onto SC1151Result. Callers
 * then read the reply's string fields through isInternalInterface and getChangeInterface, which
 * turn the codes into a boolean and int constants.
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

public class SC1151GetCityQueryViolationInterfaceInfo {
	public static final String TAG = SC1151GetCityQueryViolationInterfaceInfo.class.getSimpleName();
	public static final String SC_CODE = "1151";

	public SC1151Result exec(String UserId, String VehicleInfoId,String LastInterfaceId, String CityId) {
		SC1151Result result = new SC1151Result();
		try {

			JSONObject jsParams = new JSONObject();

			// check
			if(TextUtils.isEmpty(UserId)) {
				result.StateCode = "3020";
				return result;
			}
			if(TextUtils.isEmpty(VehicleInfoId)){
				result.StateCode = "3020";
				return result;
			}
			if(TextUtils.isEmpty(CityId)) {
				result.StateCode = "3020";
				return result;
			}
			
			jsParams.put(Vars.UserId.name(), UserId);
			jsParams.put("VehicleInfoId", VehicleInfoId);
			// Android's JSONObject removes a key whose value is null, so a null LastInterfaceId is
			// simply absent from the request.
			jsParams.put("LastInterfaceId", LastInterfaceId);
			jsParams.put("CityId", CityId);
			
			// exec
			SocketUtil sock = new SocketUtil();

			JSONObject jResult = sock.sendAndWait(SC_CODE, jsParams);
			if(jResult == null){
				result.StateCode = "3001";
				return result;
			}

			result = GsonTool.fromJson(jResult.toString(), SC1151Result.class);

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

	public static class SC1151Result extends BaseSCInfo {
		public static final int CHANGEINTERFACE_NOT_CHANGE_INTERFACE = 0;
		public static final int CHANGEINTERFACE_NO_INTERFACE = 2;
		public static final int CHANGEINTERFACE_READ_CACHE = 1;
		
		public String InterfaceId;
		public String Type;
		public String Params;
		public String ChangeInterface;
		public String Execution;
		
		/**
		 * This is true when Type is empty, null, or does not end in 1. For example, "01" gives
		 * false, while "10" or "" give true.
		 */
		public boolean isInternalInterface(){
			return TextUtils.isEmpty(Type) || !Type.endsWith("1");
		}
		
		/**
		 * "0" maps to NOT_CHANGE_INTERFACE and "1" maps to READ_CACHE. "2", an empty or null
		 * value, and any other text such as "3" all fall back to NO_INTERFACE.
		 */
		public int getChangeInterface(){
			if(TextUtils.isEmpty(ChangeInterface)){
				return CHANGEINTERFACE_NO_INTERFACE;
			}
			if(ChangeInterface.equalsIgnoreCase("0")){
				return CHANGEINTERFACE_NOT_CHANGE_INTERFACE;
			}
			if(ChangeInterface.equalsIgnoreCase("1")){
				return CHANGEINTERFACE_READ_CACHE;
			}
			if(ChangeInterface.equalsIgnoreCase("2")){
				return CHANGEINTERFACE_NO_INTERFACE;
			}
			
			return CHANGEINTERFACE_NO_INTERFACE;
		}
	}
}
