/*
 * Stores key-value pairs in one private SharedPreferences file, opened through CcbApplication's
 * context on every call. Every write uses commit, which writes to disk before returning.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendeza.ccbad.CcbApplication;

/**
 * 应用级持久化键值存储（SharedPreferences文件"PersistenceData"），无需传入Context；
 * CommonData的数据、智能提醒开关、勋章/排名提示标记都存在这里。
 */
public class PersistenceUtil {

	private static final String PREF_NAME = "PersistenceData";

	private static SharedPreferences getPreferences() {
		return CcbApplication.getCcbApplicationContext().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	/** 没有该键时返回"" */
	public static String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	/**
	 * Boolean按布尔值保存，其余按字符串保存。
	 */
	public static void setParam(String key, Object value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		// Values that are not Boolean are stored as text: 5 becomes "5", and null becomes the
		// string "null".
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	/**
	 * 按默认值的类型（Boolean或字符串）读取；没有该键时返回默认值。
	 */
	public static Object getParam(String key, Object defValue) {
		SharedPreferences sp = getPreferences();
		// The default's type picks the getter, so a key saved as one type and read with a default
		// of the other type makes SharedPreferences throw ClassCastException.
		if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		}
		// A null default becomes the string "null", and that string is returned when the key is
		// missing.
		return sp.getString(key, String.valueOf(defValue));
	}
}
