/*
 * Thin wrapper over one private SharedPreferences file. Getters return the stored value, or the
 * given default when the key is absent. Each save writes a single key with commit(), which runs
 * synchronously on the calling thread before returning.
 */
package com.zendeza.ccbad.diag.untils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置类数据（静音、语音播报、退出关蓝牙、版本提示、各界面的提示标记等）的存取，
 * 存在SharedPreferences文件"settings"里；每次save立即提交。
 */
public class SharedPreferencesUtil {

	private static final String PREF_NAME = "settings";

	/**
	 * Android hands back the same SharedPreferences object for the same file name within a
	 * process, so separate instances see each other's saves.
	 */
	private final SharedPreferences preferences;

	public SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
