/*
 * Asks the server, under command 1139, for a consumption code for an order and copies the parsed
 * result into the caller's ConsumeCodeInfo. The user id, service id and target are checked first,
 * giving 3020 when any is empty or null. The request carries the user id and order number, and the
 * order number is sent unchecked.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BuyO2OServiceInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * @类名: SC1139GenerateCode.java
 * @说明: 生成消费码
 */

public class SC1139GenerateCode {

	public final static String SC_CODE = "1139";
	public static final String TAG = SC1139GenerateCode.class.getSimpleName();

	/* 
	 * 功能描述: <br>
	 * @param orderNo  订单号
	 * @param serviceId  服务ID，不能为空
	 */
	public static String exec(String userId, String orderNo, String serviceId, BuyO2OServiceInfo.ConsumeCodeInfo o2OServiceCodeInfo) {
		
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(serviceId) || o2OServiceCodeInfo == null) {
			return "3020";
		}

		try {
			// 请求数据
			JSONObject json = new JSONObject();
			json.put(Vars.UserId.name(), userId);
			json.put("OrderNo", orderNo);

			// 发送并等待响应
			JSONObject jsonResponse = new SocketUtil().sendAndWait(SC_CODE, json);

			// A null response returns 3001. On 0000 the whole response is parsed with the target's
			// runtime class, so a subclass instance receives a subclass parse, which is then
			// copied in through copy.
			if (jsonResponse == null) {
				// 空指针
				return "3001";
			}

			//得到返回码
			String scode = jsonResponse.optString("StateCode");

			// 处理数据
			if (scode.equals("0000")) {
								
				//处理O2O服务消费码信息
				 BuyO2OServiceInfo.ConsumeCodeInfo cci = GsonTool.fromJson(jsonResponse.toString(), o2OServiceCodeInfo.getClass());
				 
				 //把cci 复制到 o2OServiceCodeInfo 中
				 o2OServiceCodeInfo.copy(cci);
				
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
