/*
 * Handles "VC1034" by looking up the remind row for the requested business. It returns that row's
 * flag and count as strings in flag and remind_count, with both "0" when no row matches. A wrong
 * vcmd gives "3002", and any exception gives "3301".
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;
import android.util.Log;

import com.zendeza.ccbad.impl.SqliteManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询系统业务提醒个数
 * 
 *
 */
public class VC1034 implements VirtualCommand
{
    /**
     * TAG is both the vcmd this class accepts and the prefix of its log message.
     */
    private final String TAG = "VC1034";
    private final String SELECT_ALL_FROM_REMIND_BY_BUSINESS = "select * from remind where business = '%s';";
    
    public VC1034()
    {
        
    }
    
    public String exec(String regBody)
    {
        JSONObject jobj = new JSONObject();
        
        try
        {
            JSONObject jreq = new JSONObject(regBody);
            String vcmd = jreq.getString("vcmd");
            // This read runs before the vcmd check, so a request without business gets "3301" even
            // when its vcmd is wrong.
            String business = jreq.getString("business");
            int flag = 0;
            int count = 0;
            
            if (!vcmd.equals(TAG))
            {
                jobj.put("scode", "3002");
                return jobj.toString();
            }
            
            // 转义单引号，防止SQL注入
            String sql = String.format(SELECT_ALL_FROM_REMIND_BY_BUSINESS, business.replace("'", "''"));
            Cursor cursor = SqliteManager.getInstance().executeQuery(sql);
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext())
            {
                flag = cursor.getInt(cursor.getColumnIndex("flag"));
                count = cursor.getInt(cursor.getColumnIndex("count"));
                cursor.close();
            }
            
            jobj.put("flag", flag + "");
            jobj.put("remind_count", count + "");
            jobj.put("scode", "0000");
        }
        catch (Exception e)
        {
        	Log.e("error", TAG + "查询业务提醒出错", e);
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
}
