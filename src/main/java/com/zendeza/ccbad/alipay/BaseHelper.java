/*
 * Two static helpers for the payment flow: string2JSON turns the service's semicolon-separated
 * result string into the JSONObject that ResultChecker reads, and showDialog shows a simple notice
 * with an icon.
 */
package com.zendeza.ccbad.alipay;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * 支付宝辅助工具：解析支付结果串、显示提示框。
 */
public class BaseHelper {

	/**
	 * Splits "key1=value1;key2=value2" on the separator into a JSON object of key/value strings.
	 * Each value is kept as written, braces included ("resultStatus={9000}" gives "{9000}"). A
	 * piece without "=" is skipped.
	 */
	public static JSONObject string2JSON(String src, String split) {
		JSONObject json = new JSONObject();
		try {
			// Pattern.quote makes the separator literal, so "." or "|" is not read as a regular
			// expression.
			for (String item : src.split(Pattern.quote(split))) {
				int pos = item.indexOf('=');
				// pos > 0 also drops a piece starting with "=", whose key would be empty; a later
				// duplicate key overwrites the earlier value.
				if (pos > 0) {
					json.put(item.substring(0, pos), item.substring(pos + 1));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** 显示带图标的提示框，"确定"关闭。 */
	public static void showDialog(Activity context, String title, String message, int iconRes) {
		new AlertDialog.Builder(context)
				.setIcon(iconRes)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}
}
