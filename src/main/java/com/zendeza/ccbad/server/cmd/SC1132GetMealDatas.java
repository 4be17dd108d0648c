/*
 * Asks the server, under command 1132, for the medal data of the user whose id CommonData holds
 * under the UserId key. On state code 0000 it appends the parsed Data object to the caller's list.
 * It returns the server's StateCode, or 3311 when an IOException is thrown and 3001 for any other
 * exception.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.MedalData;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取奖牌
 */

public class SC1132GetMealDatas {

	public static final String exec(List<MedalData> mealDatas) {
		
		String scode = null;
		try {
				// 请求数据
				JSONObject json = new JSONObject();
				json.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
				// 发送并等待响应
				JSONObject jsonResponse = new SocketUtil().sendAndWait("1132", json);
				scode = jsonResponse.optString("StateCode");
				// 处理数据
				if (scode.equals("0000")) {

					// 处理奖牌信息
					JSONObject datas = jsonResponse.optJSONObject("Data");
					if (datas != null) {
						// Data is a single JSON object, so at most one MedalData is added per
						// call, and the list is not cleared first.
						MedalData data = GsonTool.fromJson(datas.toString(), MedalData.class);
						mealDatas.add(data);
					}
					

				} else {
					Log.e("error", "SC1132GetMealDatas.exec失败，scode="+ scode);
				}
			

		} catch (IOException e) {
			// 联网失败
			scode = "3311";
		} catch (Exception e) {
			// 其他异常
			Log.e("error", "SC1132GetMealDatas.exec出错", e);
			scode = "3001";
		}
		return scode;
	}

	
}
