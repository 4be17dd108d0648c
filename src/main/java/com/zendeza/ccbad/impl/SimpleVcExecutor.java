/*
 * Runs a virtual command named by the "vcmd" field of a JSON string. It loads that simple class
 * name from VirtualCommand's package by reflection, creates it with its no-argument constructor,
 * and passes it the whole JSON string.
 */
package com.zendeza.ccbad.impl;

import android.util.Log;

import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.impl.cmd.VirtualCommand;

import org.json.JSONObject;

/**
 * 简单的虚命令执行器
*/
public class SimpleVcExecutor implements VcExecutor
{
	public static String VCMD_PACKAGE = VirtualCommand.class.getPackage().getName();
	
	public String exec(String param)
	{
		// This preset string is returned unchanged if parsing, class loading, instantiation, the
		// cast or exec throws.
		String result = "{\"scode\":\"3301\"}";
		try
		{
			Class clz = VirtualCommand.class;
			JSONObject json = new JSONObject(param);
			String vcmdName = json.getString("vcmd");
			Object obj = Class.forName(VCMD_PACKAGE+"."+vcmdName).newInstance();
			VirtualCommand vcmd = (VirtualCommand)clz.cast(obj);
			result = vcmd.exec(param);
		} catch (Exception e)
		{
			Log.e("","SimpleVcExecutor执行出错",e);			
		} 
		return result;
	}
}
