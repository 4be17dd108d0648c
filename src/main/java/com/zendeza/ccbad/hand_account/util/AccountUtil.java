/*
 * Formats amount strings for display: it adds a currency sign, rewrites values above 10000 as
 * ten-thousands with two decimals, and drops the fraction of values ending in L. Null or empty
 * input is returned unchanged.
 */
package com.zendeza.ccbad.hand_account.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class AccountUtil {
	/**
	 * 添加金额单位
	 */
	public static String addUnit(String data){
		if (!TextUtils.isEmpty(data)) {
			data = "￥ " + data;
		}
		return data;
	}
	
	public static String adjustUnit(String data){		
		DecimalFormat df = new DecimalFormat(".00");
		if (!TextUtils.isEmpty(data)) {
			float dataInt = 0;
			try {
				dataInt = Float.parseFloat(data);
				if(dataInt > 10000){
					dataInt = dataInt/10000;
					data = df.format(dataInt) + "万";
				}else {
					data = "￥" + Integer.parseInt(data);
				}
			} catch (Exception e) {
				// Reached when a value of at most 10000 has a fraction, so "12.5" becomes "￥12".
				data = "￥"+ data.substring(0, data.indexOf("."));
			}
		}else if (data != null && data.contains(".")) {
			data = "￥"+ data.substring(0, data.indexOf("."));
		}
		return data;
	}
	
	/**
	 * 去除以 L 结尾的数值的小数位
	 */
	public static String removeOilFloat(String data){
		if (!TextUtils.isEmpty(data)) {
			if (data.endsWith("L")) {
				float dataFloat = Float.parseFloat(data.substring(0, data.length() -1));
				data = (int)dataFloat + "L";
			}
		}
		return data;
	}
}
