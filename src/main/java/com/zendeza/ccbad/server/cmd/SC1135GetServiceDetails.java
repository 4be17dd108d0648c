/*
 * Loads the detail of one service card under command 1135 into a ServiceDetailInfo that the caller
 * owns. On state code 0000 the scalar fields are read straight from the top level of the response.
 * The ServiceExtra and Introduce arrays are each parsed with Gson and swapped into the object's
 * existing lists. Return codes follow the other commands: 3020 for a null target, 3001 for a null
 * response or unexpected exception, 3311 on an IOException, otherwise the server's StateCode.
 */
package com.zendeza.ccbad.server.cmd;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.ContentInfo;
import com.zendeza.ccbad.model.ServiceDetailInfo;
import com.zendeza.ccbad.model.ShopDetailInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取服务卡详情
 *
 */

public class SC1135GetServiceDetails {

	public final static String TAG = SC1135GetServiceDetails.class.getSimpleName();
	public final static String SC_CODE = "1135";

	public String exec(String serviceId, ServiceDetailInfo serviceDetailInfo) {
		
		if (null == serviceDetailInfo) {	
			
			return "3020";
		}

		//返回值
		String scode = "0000";
		
		try {

			// 请求数据
			JSONObject param = new JSONObject();
			param.put("ServiceId", serviceId);
			
			// 发送并等待响应
			JSONObject jsonResult =  new SocketUtil().sendAndWait(SC_CODE, param);			
			

			if (jsonResult == null) {
				return "3001";
			}

			// 处理数据
			scode = jsonResult.optString("StateCode");
			
			if (scode.equals("0000")) {
								
				
				// optString turns any missing key into an empty string, so an absent field
				// overwrites the earlier value with empty text rather than leaving it.
				serviceDetailInfo.ServiceId = jsonResult.optString("ServiceId");
				serviceDetailInfo.ServiceCardName = jsonResult.optString("ServiceCardName");
				serviceDetailInfo.Price = jsonResult.optString("Price");
				serviceDetailInfo.Validity = jsonResult.optString("Validity");
				serviceDetailInfo.CountAll = jsonResult.optString("CountAll");
				serviceDetailInfo.ImageUrl = jsonResult.optString("ImageUrl");
				serviceDetailInfo.Status = jsonResult.optString("Status");
				serviceDetailInfo.VehicleType = jsonResult.optString("VehicleType");
				
				//服务卡额外信息
				JSONArray serviceExtras = jsonResult.optJSONArray("ServiceExtra");
				if (serviceExtras != null) {
					ArrayList<ContentInfo> serviceExtraList = GsonTool.fromJson(serviceExtras.toString(),
							new TypeToken<ArrayList<ContentInfo>>() {});
					// The target's ServiceExtra and Introduce lists must already exist. Each is
					// replaced only when its array is present in the reply; otherwise its old
					// contents remain.
					serviceDetailInfo.ServiceExtra.clear();
					serviceDetailInfo.ServiceExtra.addAll(serviceExtraList);
				}
				
				//商铺特色
				JSONArray introduce = jsonResult.optJSONArray("Introduce");
				if (introduce != null) {
					ArrayList<ShopDetailInfo.IntroduceInfo> introduceList = GsonTool.fromJson(introduce.toString(),
							new TypeToken<ArrayList<ShopDetailInfo.IntroduceInfo>>() {});
					serviceDetailInfo.Introduce.clear();
					serviceDetailInfo.Introduce.addAll(introduceList);
				}
				
			
			} else {
				Log.e("error", TAG + ".exec失败，scode="+ scode);

			}

					
			
		} catch (IOException e) {
			// 联网失败
			Log.e("error", TAG + ".exec联网失败", e);
			scode = "3311";

		} catch (Exception e) {
			// 错误返回
			Log.e("error",TAG + ".exec出错", e);
			scode = "3001";
		}


		return scode;
	}

}
