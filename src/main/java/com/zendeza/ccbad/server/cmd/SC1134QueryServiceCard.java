/*
 * Fetches the service cards of one category under command 1134 and, on state code 0000, replaces
 * the caller's list with the parsed ServiceCardInfos array. It returns 3020 for a null list
 * without sending, 3001 for a null response or an unexpected exception, 3311 on an IOException,
 * and otherwise the server's StateCode.
 */
package com.zendeza.ccbad.server.cmd;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.ServiceCardInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询服务卡信息
 *
 */

public class SC1134QueryServiceCard {

	public final static String TAG = SC1134QueryServiceCard.class.getSimpleName();
	public final static String SC_CODE = "1134";

	public String exec(String categoryId, ArrayList<ServiceCardInfo> serviceCardInfos) {
		
		if (null == serviceCardInfos) {
			return "3020";
		}

		//返回值
		String scode = "0000";
		
		try {

			// 请求数据
			JSONObject param = new JSONObject();
			param.put("CategoryId", categoryId);
			
			// 发送并等待响应
			JSONObject jsonResult =  new SocketUtil().sendAndWait(SC_CODE, param);			
			

			if (jsonResult == null) {
				return "3001";
			}

			// 处理数据
			scode = jsonResult.optString("StateCode");
			
			// optString yields an empty string when StateCode is absent, and that empty code takes
			// the failure branch and is returned.
			if (scode.equals("0000")) {

				JSONArray infos = jsonResult.optJSONArray("ServiceCardInfos");
				
				//gson序列化服务卡信息
				if (infos != null) {
					// The list is cleared and refilled only when the array is present, so a 0000
					// reply without ServiceCardInfos leaves the previous contents in place.
					ArrayList<ServiceCardInfo> cardInfos2 = GsonTool.fromJson(infos.toString(),
							new TypeToken<ArrayList<ServiceCardInfo>>() {});
					// cardInfos2 复制到 serviceCardInfos
					serviceCardInfos.clear();
					serviceCardInfos.addAll(cardInfos2);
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
