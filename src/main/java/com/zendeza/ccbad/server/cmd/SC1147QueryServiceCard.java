/*
 * Lists all service cards under request code 1147, sending an empty parameter object, and returns
 * the status plus the parsed cards in an SC1147Result. The card list stays null unless the reply
 * is "0000" and carries a ServiceCardInfos array. Network failures give 3311; a missing reply or
 * any other exception gives 3001.
 */
package com.zendeza.ccbad.server.cmd;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.ServiceCardInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务名称：查询用户所有服务卡
 *
 */
public class SC1147QueryServiceCard
{
    public static final String SC_CODE = "1147";
    public static final String TAG = SC1147QueryServiceCard.class.getSimpleName();

    /**
     * 查询用户所有服务卡
     */
    public SC1147Result exec()
    {
        SC1147Result result = new SC1147Result();
        try
        {
            // No user id is sent; the request has no parameters.
            JSONObject jsParams = new JSONObject();
            SocketUtil socketUtil = new SocketUtil();
            JSONObject jResult = socketUtil.sendAndWait(SC_CODE, jsParams);
            if(jResult == null)
            {
                result.scode = "3001";
            }
            else
            {
                String scode = jResult.optString("StateCode");
                if(scode.equals("0000"))
                {
                    JSONArray array = jResult.optJSONArray("ServiceCardInfos");
                    if(array != null)
                    {
                        TypeToken<ArrayList<ServiceCardInfo>> type = new TypeToken<ArrayList<ServiceCardInfo>>(){};
                        // The list is assigned, not appended to, because each call builds a new
                        // result.
                        result.serviceCardInfos = GsonTool.fromJson(array.toString(), type);
                    }
                }
                else
                {
                    Log.e("error", TAG+".exec失败，scode="+scode);
                }
                // The server's code is reported on both success and failure.
                result.scode = scode;
            }
        }
        catch (IOException e)
        {
            Log.e("error", TAG+".exec联网失败", e);
            result.scode = "3311";
        }
        catch (Exception e)
        {
            Log.e("error", TAG+".exec出错", e);
            result.scode = "3001";
        }
        return result;
    }

    /**
     *包装结果
     */
    public static class SC1147Result
    {
        public String scode;
        /**
         * Null when the reply did not succeed or held no ServiceCardInfos array.
         */
        public ArrayList<ServiceCardInfo> serviceCardInfos;
    }
}
