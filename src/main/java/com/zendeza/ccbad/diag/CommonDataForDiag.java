/*
 * Holds string constants shared across the diagnosis screens; BaseActivity reads SETTINGS_NOTE to
 * decide the settings dot.
 */
package com.zendeza.ccbad.diag;

public class CommonDataForDiag {
	
	public static final String TAG_ERROR = "error";
	
	public static final String TAG_DEBUG = "debug";
	
	//公有
	public static final String SETTING_NEW_TAG = "com.zendeza.ccbad.setting.setting_new_tag";
	public static final String SETTINGS_NOTE = "settings_note";
	
}
