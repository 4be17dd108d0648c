/*
 * Handles "VC1032", which sets the remark of a mileage record by id. It first sends the remark to
 * the server as request "1077" and then updates the local mileage row, storing in upload_flag
 * whether the upload succeeded. The local update runs whatever the upload result was. Both steps
 * log their own failures instead of throwing, so a valid request always gets scode "0000".
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置里程备注
 *
 */
public class VC1032 implements VirtualCommand
{
    /**
     * The placeholders are, in order, the remark, the upload flag ("1" or "0" from the upload
     * result) and the record id.
     */
    private static final String UPDATE_MILEAGE = "update mileage set remark = '%s', upload_flag = '%s' where id = '%s';";
    
    public VC1032()
    {
        
    }

    public String exec(String regBody)
    {
        JSONObject jsobj = new JSONObject();
        
        try
        {
            JSONObject req = new JSONObject(regBody);
            String vcmd = req.getString("vcmd");
            
            // A wrong vcmd gives "3302", a missing id or remark gives "3303", and a parse error
            // gives "3301".
            if (vcmd.equals("VC1032"))
            {
                if (req.has("id") && req.has("remark"))
                {
                    String id = req.optString("id");
                    String remark = req.optString("remark");
                    
                    // The result is 1 only when the server answered StateCode "0000"; otherwise it
                    // is 0.
                    int ret = uploadMileageRemarkToServer(id, remark);
                    updateMileageRemarkToLocal(ret, id, remark);
                    
                    jsobj.put("scode", "0000");
                }
                else
                {
                    jsobj.put("scode", "3303");
                }
            }
            else 
            {
                jsobj.put("scode", "3302");
            }
        }
        catch (Exception e)
        {
            try 
            {
                jsobj.put("scode", "3301");
            }
            catch (JSONException e1) 
            {
                
            }
        }
        
        return jsobj.toString();
    }
    
    /**
     * Returns 0 without sending when the stored UserId is empty, and also when the server code is
     * not "0000". It also returns 0 on any exception, including the NullPointerException from
     * calling optString on a null reply.
     */
    private int uploadMileageRemarkToServer(String id, String remark)
    {
        int result = 0;
        
        try
        {
            String usid = CommonData.getString(Vars.UserId.name());
            if (!usid.equals(""))
            {
                JSONObject reqMaRm = new JSONObject();
                reqMaRm.put(Vars.UserId.name(), usid);
                reqMaRm.put("MaId", id);
                reqMaRm.put("Remark", remark);
                
                SocketUtil s = new SocketUtil();
                JSONObject retMaRm = s.sendAndWait("1077", reqMaRm);
                
                String code = retMaRm.optString("StateCode");
                
                if (code.equals("0000"))
                {
                    result = 1;
                    Log.e("error", "更新里程备注到服务器成功,id:" + id + " remark:" + remark);
                }
                else 
                {
                    Log.e("error", "更新里程备注到服务器失败,id:" + id + " remark:" + remark);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("error", "更新里程备注到服务器失败,id:" + id + " remark:" + remark);
        }
        
        return result;
    }
    
    /**
     * %s writes ret as the text "1" or "0". A failed or throwing update is only logged.
     */
    private void updateMileageRemarkToLocal(int ret, String id, String remark)
    {
        try
        {
            // 转义单引号，防止SQL注入
            String sql = String.format(UPDATE_MILEAGE, remark.replace("'", "''"), ret, id.replace("'", "''"));
            
            boolean b = SqliteManager.getInstance().executeNoQuery(sql);
            
            if (b)
            {
                Log.e("error", "更新里程备注到本地成功,id:" + id + " remark:" + remark);
            }
            else 
            {
                Log.e("error", "更新里程备注到本地失败,id:" + id + " remark:" + remark);
            }
        }
        catch (Exception e)
        {
            Log.e("error", "更新里程备注到本地出错,id:" + id + " remark:" + remark);
        }
    }
}
