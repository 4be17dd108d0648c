/*
 * Handles "VC1035", which updates the reminder setting of one business for the last connected
 * device's ObdDeviceId. The business must be FcRemind, AccltRemind or MaintainRemind and the flag
 * must be "0" or "1"; otherwise the answer is "3003". The business's remind is cancelled and then
 * the setting is saved: MaintainRemind items are merged into the stored list, while other
 * businesses' settings replace it. scode is "0000" when the save returns true, and "3301" when it
 * returns false or anything throws.
 */
package com.zendeza.ccbad.impl.cmd;

import android.text.TextUtils;
import android.util.Log;

import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置业务提醒
 *
 */
public class VC1035 implements VirtualCommand
{
    private final String TAG = "VC1035";
    
    public VC1035()
    {
        
    }
    
    public String exec(String regBody)
    {
        JSONObject jobj = new JSONObject();
        
        try
        {
            JSONObject jreq = new JSONObject(regBody);
            String vcmd = jreq.getString("vcmd");
            
            if (vcmd.equals(TAG))
            {
                String business = jreq.optString("business");
                String flag = jreq.optString("flag");
                String setting = jreq.optString("setting");
                
                if (!("FcRemind".equals(business) || "AccltRemind".equals(business) || "MaintainRemind".equals(business)))
                {
                    jobj.put("scode", "3003");
                    return jobj.toString();
                }
                
                if (!(flag.equals("0") || flag.equals("1")))
                {
                    jobj.put("scode", "3003");
                    return jobj.toString();
                }
                
                String sn = CommonData.LastConnectedDevice.ObdDeviceId;

                // The cancel runs before the save and is not undone when the save returns false.
                RemindManager.Instance.cancleBusinessRemind(sn, business);
                
                String oldSetting = setting;
                if ("MaintainRemind".equals(business))
                {
                	// For MaintainRemind, the requested items are added to the stored list rather
                	// than replacing it.
                	oldSetting = getMaintainNewSetting(business, setting, sn);
                }
                
                boolean ret = RemindManager.Instance.setBusinessRemindSetting(sn, business, oldSetting);
                if (ret)
                {
                    jobj.put("scode", "0000");
                }
                else
                {
                    jobj.put("scode", "3301");
                }
            }
            else
            {
                jobj.put("scode", "3002");
            }
        }
        catch (Exception e)
        {
            Log.e("error", TAG + "设置业务提醒出错", e);
            
            try 
            {
                jobj.put("scode", "3301");
            }
            catch (JSONException e1) 
            {
            }
        }
        
        return jobj.toString();
    }
    
    /**
     * Appends each non-empty item of setting that is not already an item of the stored list.
     * Stored "a,b" with setting "b,c" gives "a,b,c".
     */
    private String getMaintainNewSetting(String business, String setting, String sn)
    {
    	String oldSetting = RemindManager.Instance.getBusinessRemindSetting(sn, business);
    	
    	String temp = oldSetting;
    	
    	String[] curs = StringUtil.split(setting, ",");
    	for (int i = 0; i < curs.length; i++)
    	{
    		// Wrapping both sides in commas makes this a whole-item check, so "1" does not match
    		// inside "12". Checking temp as well keeps duplicates in the request out: "c,c"
    		// appends "c" only once.
    		if (!("," + oldSetting + ",").contains("," + curs[i] + ",") && !TextUtils.isEmpty(curs[i]) && !("," + temp + ",").contains("," + curs[i] + ","))
    		{
    			temp += "," + curs[i];
    		}
    	}
    	
    	// A stored list ending in a comma would keep that comma, and it is trimmed here.
    	if (temp.endsWith(","))
    	{
    		temp = temp.substring(0, temp.length() - 1);
    	}
    	
    	// With an empty stored list, the first append makes ",c", and this trim leaves "c".
    	if (temp.startsWith(","))
    	{
    		temp = temp.substring(1, temp.length());
    	}
    	
    	return temp;
    }
}
