/*
 * Lists the O2O services a user has bought under command 1138, appending the parsed ServiceInfos
 * array to the caller's list. The user id, count and list are required, the count is capped at
 * 200, and the tab number and DataExpr are sent as given. Success is judged by
 * StateCode.isSuccess. Like the other commands, the method returns 3020, 3001, 3311 or the
 * server's StateCode.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BuyO2OServiceInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名: SC1138QueryBuyO2OService.java
 * @说明: 我已购买的服务信息
 */

public class SC1138QueryBuyO2OService {

	private static final String SC_CODE = "1138";
	private static final String TAG = SC1138QueryBuyO2OService.class.getSimpleName();

	/* 
	 * 功能描述: <br>
	 * @param num 请求条数
	 */
	public static String exec(String userId, String tabNo, String num, String DataExpr, List<BuyO2OServiceInfo> BuyO2OServiceInfos) {
		
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(num) || BuyO2OServiceInfos == null) {
			// 参数错误
			return "3020";
		}

		//如果num大于200条，则按200条加载
		if(Integer.parseInt(num) > 200)
		{
			// num must parse as an int. This parse sits outside the try, so a non-numeric value
			// throws NumberFormatException to the caller. Example: "500" is sent as "200".
			num = "200";
		}

		try {
			// 请求数据
			JSONObject json = new JSONObject();
			json.put(Vars.UserId.name(), userId);
			json.put("Num", num);
			json.put("TabNo", tabNo);
			json.put("DataExpr", DataExpr);

			// 发送并等待响应
			JSONObject jsonResponse = new SocketUtil().sendAndWait(SC_CODE, json);

			if (jsonResponse == null) {
				// 空指针
				return "3001";
			}

			//得到返回码
			String scode = jsonResponse.optString("StateCode");

			// 处理数据
			if (StateCode.isSuccess(scode)) {
								
				//处理购买了的O2O服务的信息
				JSONArray jsonArray  = jsonResponse.optJSONArray("ServiceInfos");
				
				//把jsonArray，转换成ArrayList
				if(null != jsonArray)
				{
					// Nothing is cleared here, so repeated calls with the same list accumulate
					// entries.
					ArrayList<BuyO2OServiceInfo> bos = GsonTool.fromJson(jsonArray.toString(),
							new TypeToken<ArrayList<BuyO2OServiceInfo>>(){});
					//把bos 追加到 BuyO2OServiceInfos
					BuyO2OServiceInfos.addAll(bos);
				}
				
			} else {
				Log.e("error", TAG + ".exec失败，scode="+ scode);

			}
			return  scode;

		} catch (IOException e) {
			// 联网失败
			Log.e("error", TAG + ".exec联网失败", e);
			return "3311";

		} catch (Exception e) {
			// 错误返回
			Log.e("error",TAG + ".exec出错", e);
			return "3001";
		}

	}
}
