/*
 * Handles "VC1033" by reading the name of every trouble_group row in id order and returning the
 * names as the "trouble_group" array with scode "0000". A null cursor or an empty table gives an
 * empty array. A wrong vcmd gives "3002", and any exception gives "3301".
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;

import com.zendeza.ccbad.impl.SqliteManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询故障组列表
 * 
 *
 */
public class VC1033 implements VirtualCommand
{
    /**
     * Ordering by id fixes the order of the names in the returned array.
     */
    private static final String SELECT_ALL_NAME_FROM_TROUB_GROUP = "select name from trouble_group order by id";
    
    public VC1033()
    {
        
    }
    
    public String exec(String regBody)
    {
        JSONObject jobj = new JSONObject();
        
        try
        {
            JSONObject jreq = new JSONObject(regBody);
            String vcmd = jreq.getString("vcmd");
            
            if (vcmd.equals("VC1033"))
            {
                JSONArray array = new JSONArray();
                
                String sql = SELECT_ALL_NAME_FROM_TROUB_GROUP;
                Cursor c = SqliteManager.getInstance().executeQuery(sql);
                
                // The first moveToNext puts the cursor on row 0, and the loop then reads
                // getCount() rows, moving after each one. With 3 rows it reads rows 0, 1 and 2,
                // and its last move goes past the end.
                if (c != null && c.moveToNext())
                {
                    for (int i=0; i<c.getCount(); i++)
                    {
                        array.put(c.getString(0));
                        c.moveToNext();
                    }
                }
                
                jobj.put("scode", "0000");
                jobj.put("trouble_group", array);
            }
            else 
            {
                jobj.put("scode", "3002");
            }
        }
        catch (Exception e)
        {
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
