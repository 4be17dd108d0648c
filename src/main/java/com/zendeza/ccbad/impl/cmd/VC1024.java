/*
 * Handles the VC1024 command by checking pic_size, brand, cls_group and cls in that order, sending
 * them as request 1057, and returning the server's model data. The first missing or empty field
 * yields 3303 and a bad vcmd yields 3302. A reply with StateCode 0000 yields 0000 with model_info;
 * otherwise 3301 stays.
 */
package com.zendeza.ccbad.impl.cmd;

import android.content.Context;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

/**
 * 车型信息获取
 */
public class VC1024 implements VirtualCommand {

	private Context mContext;

	private SocketUtil socketUtil;
	
	@Override
	public String exec(String param) {
		// {"vcmd":"VC1024","pic_size":"S","brand":"大众","cls_group":"POLO","cls":"1.6L 自动 舒适版"}
		Log.e("", "--VC1024");
		String result;
		try {
			// 3301 is the reply unless a check or a successful server reply replaces it.
			result = "{\"scode\":\"3301\"}";
			JSONObject json = new JSONObject(param);
			if (!json.getString("vcmd").equals("VC1024")) {// 失败--错误命令字
				result = "{\"scode\":\"3302\"}";
			}
			if (!json.has("pic_size")) {
				result = "{\"scode\":\"3303\"}";
			} else {
				String strPic_size = json.getString("pic_size");
				if (!strPic_size.equals("") && !strPic_size.equals("S")) {// 失败--参数错误
					result = "{\"scode\":\"3303\"}";
				} else {
					// has() is tested before getString(), so an absent key reaches 3303 instead of
					// throwing.
					if (!json.has("brand")
							|| json.getString("brand").equals("")) {
						result = "{\"scode\":\"3303\"}";
					} else {
						String strBrand = json.getString("brand");
						if (!json.has("cls_group")
								|| json.getString("cls_group").equals("")) {
							result = "{\"scode\":\"3303\"}";
						} else {
							String strCls_group = json.getString("cls_group");
							if (!json.has("cls")
									|| json.getString("cls").equals("")) {
								result = "{\"scode\":\"3303\"}";
							} else{
								String strCls = json.getString("cls");

								// 发送之天网络协议
								String reqSerCode = "1057";
								JSONObject jsParams = new JSONObject();
								// Outgoing keys are capitalised without underscores, unlike the
								// incoming lower-case keys.
								jsParams.put("PicSize", strPic_size);//车标尺寸
								jsParams.put("Brand", strBrand);//品牌
								jsParams.put("ClsGroup", strCls_group);//车系
								jsParams.put("Cls", strCls);

								if (mContext == null) {
									mContext = CcbApplication
											.getCcbApplicationContext();
								}
								// A fresh SocketUtil is created per call and stored in the field.
								socketUtil = new SocketUtil();
								JSONObject jObject = socketUtil.sendAndWait(
										reqSerCode, jsParams);
								JSONObject jsonResult = new JSONObject();

								if (null != jObject && jObject.optString("StateCode").equals("0000")) {
									jsonResult.put("scode", "0000");// 成功--查询到数据
									
									// ModelInfo is copied under model_info as a nested object.
									if(null == jObject.getJSONObject("ModelInfo")){
										jsonResult.put("model_info", "");
									}else{
										jsonResult.put("model_info",
												jObject.getJSONObject("ModelInfo"));// 车型信息
										
									}
									result = jsonResult.toString();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception forces 3301, replacing an earlier 3302 or 3303.
			result = "{\"scode\":\"3301\"}";
			Log.e("", "VC1024执行出错", e);

		}
		return result;
	}

}
