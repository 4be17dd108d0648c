/*
 * Reports the device brand, model and OS release from android.os.Build, and always returns
 * "Android" as the system name.
 */
package com.zendeza.ccbad.util;

import android.os.Build;

/**
 * 手机信息（UploadMobileInfoTask上传）：品牌、型号、系统名、系统版本。
 */
public class MobileInfoUtil {

	public static String getMobileBrand() {
		return Build.BRAND;
	}

	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static String getMobileSystem() {
		return "Android";
	}

	public static String getMobileRelease() {
		return Build.VERSION.RELEASE;
	}
}
