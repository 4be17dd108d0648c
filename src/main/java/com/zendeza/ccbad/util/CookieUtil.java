/*
 * Stores and reads one cookie string per user through CommonData, under a key built from the user
 * id currently held there. The id must be stored before either call; otherwise the key is built
 * from a null or empty id.
 */
package com.zendeza.ccbad.util;

import com.zendeza.ccbad.impl.Vars;

public class CookieUtil {

	private static final String COOKIE_KEY = "COOKIE_FOR_%s";

	/**
	 * 保存cookie
	 * 
	 * @param cookie
	 */
	public static void saveCookie(String cookie) {
		String userId = CommonData.getString(Vars.UserId.name());
		CommonData.putString(String.format(COOKIE_KEY, userId), cookie);
	}

	/**
	 * 获得cookie
	 * 
	 * @return
	 */
	public static String getCookie() {
		String userId = CommonData.getString(Vars.UserId.name());
		return CommonData.getString(String.format(COOKIE_KEY, userId));
	}
}
