/*
 * Fetches one merchant's detail for a user under command 1137 and copies it into the caller's
 * ShopDetailInfo through its copy method. The whole response object, not a nested field, is parsed
 * into a fresh ShopDetailInfo before copying. An empty shop id or a null target returns 3020
 * without a request, while the user id is sent as given without checks.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.ShopDetailInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 根据用户ID和商家ID得到商家详情
 */

public class SC1137QueryShopDetail {

	public final static String TAG = SC1137QueryShopDetail.class.getSimpleName();
	public final static String SC_CODE = "1137";



	public String exec(String userId, String shopId, ShopDetailInfo shopDetailInfo) {

		if (!TextUtils.isEmpty(shopId) && null != shopDetailInfo)
		{
			try {

				// 请求数据
				JSONObject json = new JSONObject();
				json.put(Vars.UserId.name(),userId);
				json.put("MerchantId", shopId);

				// 发送并等待响应
				JSONObject jsonResponse = new SocketUtil().sendAndWait(SC_CODE, json);

				if (jsonResponse == null) {
					return "3001";
				}

				//得到返回码
				String scode = jsonResponse.optString("StateCode");

				// 处理数据
				if (scode.equals("0000")) {

					//序列化
					ShopDetailInfo shopDetailInfo2 = GsonTool.fromJson(jsonResponse.toString(), ShopDetailInfo.class);
					shopDetailInfo.copy(shopDetailInfo2);

				} else {
					Log.e("error", TAG + ".exec失败，scode=" + scode);

				}

				// Returns the server's StateCode; the target is changed only when that code is
				// 0000.
				return  scode;

			} catch (IOException e) {
				// 联网失败
				Log.e("error", TAG + ".exec联网失败", e);
				return "3311";

			} catch (Exception e) {
				// 错误返回
				Log.e("error",TAG + ".exec出错", e);
				return  "3001";
			}
		}
		else
		{
			return "3020";
		}

	}

}
