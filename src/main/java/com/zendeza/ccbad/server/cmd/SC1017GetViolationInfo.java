/*
 * Queries violation records for one vehicle through command 1017. It sends the plate number,
 * vehicle type, engine number and frame number along with the user and vehicle ids. Gson parses
 * the reply into SC1017Result, and every failure path shows up as a StateCode on that result
 * rather than as an exception.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.BaseSCInfo;
import com.zendeza.ccbad.ownerpay.tp.TpInformation;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取违章信息
 *
 */
public class SC1017GetViolationInfo {
    public static final String TAG = SC1017GetViolationInfo.class.getSimpleName();

    public static final String SC_CODE = "1017";
	
	/**
	 * Only userId is checked; the vehicle fields go into the request as passed, and a null one is
	 * left out because JSONObject.put with a null value removes the key. An empty userId gives
	 * "3020", no reply gives "3001", an IOException gives "3311", and any other exception gives
	 * "3001".
	 */
	public SC1017Result exec(String userId, String VehicleInfoId,String LicensePlateNo,String VehicleType,
			 String EngineNo, String FrameNo) {
		SC1017Result result = new SC1017Result();

		try {
			JSONObject jsParams = new JSONObject();
			if (TextUtils.isEmpty(userId)) {//用户ID不存在
				result.StateCode = "3020";
				return result;
			}
			jsParams.put("VehicleInfoId", VehicleInfoId);//车辆信息ID
			jsParams.put("LicensePlateNo", LicensePlateNo);//车牌号码
			jsParams.put("VehicleType", VehicleType);//车辆类型
			jsParams.put("EngineNo", EngineNo);//发动机号
			jsParams.put("FrameNo", FrameNo);//车架号
			jsParams.put("UserId", userId);//用户ID

			JSONObject jResult = new SocketUtil().sendAndWait(SC_CODE, jsParams);

			if (jResult == null) {
				result.StateCode = "3001";
			} else {
				result = GsonTool.fromJson(jResult.toString(), SC1017Result.class);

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

	public static class SC1017Result extends BaseSCInfo {
		/**
		 * Holds the reply's JSON array of arrays as nested lists. It starts empty so a failure
		 * result is still iterable.
		 */
		public ArrayList<ArrayList<TpInformation>> CitysTpsInfos = new ArrayList<ArrayList<TpInformation>>();
		
	}
}
