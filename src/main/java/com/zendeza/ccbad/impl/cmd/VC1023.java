/*
 * Handles the VC1023 command by validating the JSON request, sending brand and picture size to the
 * server as request 1056, and wrapping the returned series data. A bad vcmd sets scode 3302 and a
 * bad or missing field sets 3303. A successful reply sets 0000 together with cls_info.
 */
package com.zendeza.ccbad.impl.cmd;

import android.content.Context;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

/**
 * 车系信息获取
 */
public class VC1023 implements VirtualCommand {

	private Context mContext;

	/**
	 * Replaced with a new instance on every exec call.
	 */
	private SocketUtil socketUtil;
	
	/**
	 * Each check writes its own code into result, which starts as 3301. A null server reply or a
	 * StateCode other than 0000 leaves that value in place.
	 */
	@Override
	public String exec(String param) {
		// {"vcmd":"VC1023","pic_size":"S","brand":"大众"}
		String result = "{\"scode\":\"3301\"}";
		JSONObject json;
		try {
			json = new JSONObject(param);
			if (!json.getString("vcmd").equals("VC1023")) {// 失败--错误命令字
				result = "{\"scode\":\"3302\"}";
			}
			if (!json.has("pic_size")) {
				result = "{\"scode\":\"3303\"}";
			} else {
				String strPic_size = json.getString("pic_size");
				// Only an empty string or "S" passes this check; for example "M" yields 3303.
				if (!strPic_size.equals("") && !strPic_size.equals("S")) {// 失败--参数错误
					result = "{\"scode\":\"3303\"}";
				} else {
					if (!json.has("brand")) {
						result = "{\"scode\":\"3303\"}";
					} else {
						String strBrand = json.getString("brand");
						if (strBrand.equals("")) {
							result = "{\"scode\":\"3303\"}";
						} else {
							// 发送之天网络协议
							String reqSerCode = "1056";
							JSONObject jsParams = new JSONObject();
							jsParams.put("PicSize", strPic_size);//车标尺寸
							jsParams.put("Brand", strBrand);//品牌

							if (mContext == null) {
								mContext = CcbApplication
										.getCcbApplicationContext();
							}
							socketUtil = new SocketUtil();
							JSONObject jObject = socketUtil.sendAndWait(
									reqSerCode, jsParams);
							JSONObject jsonResult = new JSONObject();

							if (null != jObject
									&& jObject.optString("StateCode").equals("0000")) {
								jsonResult.put("scode", "0000");// 成功--查询到数据

								// ClsInfo is copied under cls_info as a nested object, not as
								// text.
								if (null == jObject.getJSONObject("ClsInfo")) {
									jsonResult.put("cls_info", "");
								} else {
									jsonResult.put("cls_info",
											jObject.getJSONObject("ClsInfo"));// 车系信息
								
								}
								result = jsonResult.toString();
							}
						}
					}

				}
			}
		} catch (Exception e) {
			// Exceptions, such as a missing vcmd key or malformed param, are logged, and whatever
			// result held at that point is returned.
			Log.e("", "VC1023执行出错", e);

		}
		return result;
	}

}
