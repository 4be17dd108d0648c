/*
 * Fetches brand information from the server with request code 1055 through SocketUtil and returns
 * it as brand_info. Only a pic_size that is empty or S is accepted; other values or a missing key
 * give 3303. A null or non-0000 reply leaves 3301.
 */
package com.zendeza.ccbad.impl.cmd;

import android.content.Context;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class VC1022 implements VirtualCommand {
	public static final String TAG="VC1022";
	/**
	 * Static, so the last successful BrandInfo is shared across all instances.
	 */
	private static JSONObject jsarr_BrandInfo;
	private Context mContext;
	private SocketUtil socketUtil;
	@Override
	public String exec(String param) {
		String str_SelectResult="{\"scode\":\"3301\"}";
		try {
			JSONObject jsParam=new JSONObject(param);

			String vcmd=jsParam.getString("vcmd");
			// Execution continues after a mismatch, so the branches below can replace the 3302.
			if(!vcmd.equals("VC1022")){
				str_SelectResult="{\"scode\":\"3302\"}";
			}
			if(jsParam.has("pic_size")){
				String strPicSizeString=jsParam.optString("pic_size");
				if(strPicSizeString.equals("")||strPicSizeString.equals("S")){
					String reqSerCode= "1055";
					JSONObject jsObject= new JSONObject();
					jsObject.put("PicSize", strPicSizeString);
					if (mContext == null) {
						mContext = CcbApplication.getCcbApplicationContext();
					}
					socketUtil = new SocketUtil();
					JSONObject jObject = socketUtil.sendAndWait(reqSerCode,jsObject);
					JSONObject jsonObject=new JSONObject();
					if (jObject!=null && jObject.optString("StateCode").equals("0000")) {
						jsarr_BrandInfo = jObject.getJSONObject("BrandInfo");
						jsonObject.put("scode","0000");
						jsonObject.put("brand_info", jsarr_BrandInfo);
						str_SelectResult=jsonObject.toString();
					}
				}
				else
					str_SelectResult="{\"scode\":\"3303\"}";
			}
			else
				str_SelectResult="{\"scode\":\"3303\"}";
		} 
		catch (Exception e) {
			com.zendeza.ccbad.api.Log.e("", "VC1022执行出错", e);
		}
		return str_SelectResult;
	}

}
