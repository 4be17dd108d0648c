/*
 * Reads one string from the application's manifest meta-data, returning null when there is no
 * meta-data bundle, the key is absent, or the package lookup fails, which is also logged.
 */
package com.zendeza.ccbad.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zendeza.ccbad.api.Log;

/**
 * 百度推送的辅助方法。
 */
public class PushUtils {

	/** 读取AndroidManifest中application的meta-data字符串值（如api_key），没有时返回null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				return appInfo.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("error", "读取meta-data出错：" + metaKey, e);
		}
		return null;
	}
}
