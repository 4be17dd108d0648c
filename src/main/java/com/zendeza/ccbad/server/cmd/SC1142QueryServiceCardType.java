/*
 * Requests the list of service card types with their prices under code 1142 and appends the parsed
 * entries to a list the caller supplies. The returned string is the status: the server's StateCode
 * when it replies, 3001 for no reply or an unexpected exception, 3311 for an IOException, and 3020
 * when the list is null.
 */
package com.zendeza.ccbad.server.cmd;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.ServiceCardTypeInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务名称：查询服务卡类型和价格信息
 *
 */
public class SC1142QueryServiceCardType
{
    public static final String SC_CODE = "1142";
    public static final String TAG = SC1142QueryServiceCardType.class.getSimpleName();
    /**
     * 查询服务卡类型和价格信息
     */
    public String exec(ArrayList<ServiceCardTypeInfo> serviceCardTypeInfos)
    {
        String scode;
        // The null check comes first because the list is the only output; without it there is
        // nowhere to put the results.
        if (serviceCardTypeInfos == null)
        {
            scode = "3020";
        }
        else
        {
            try
            {
                // The request needs no parameters, so an empty object is sent.
                JSONObject jsParams = new JSONObject();
                SocketUtil socketUtil = new SocketUtil();
                JSONObject jResult = socketUtil.sendAndWait(SC_CODE, jsParams);
                if (jResult == null)
                {
                    scode = "3001";
                }
                else
                {
                    scode = jResult.optString("StateCode");
                    if (scode.equals("0000"))
                    {
                        JSONArray array = jResult.optJSONArray("Infos");
                        if (array != null)
                        {
                            TypeToken<ArrayList<ServiceCardTypeInfo>> type = new TypeToken<ArrayList<ServiceCardTypeInfo>>()
                            {
                            };
                            ArrayList<ServiceCardTypeInfo> ret = GsonTool.fromJson(array.toString(), type);
                            // The list is not cleared here. Callers that reuse a list must clear
                            // it themselves to avoid duplicate entries.
                            serviceCardTypeInfos.addAll(ret);
                        }
                    }
                    else
                    {
                        Log.e("error", TAG + ".exec失败，scode=" + scode);
                    }
                }
            }
            catch (IOException e)
            {
                Log.e("error", TAG + ".exec联网失败", e);
                scode = "3311";
            }
            catch (Exception e)
            {
                Log.e("error", TAG + ".exec出错", e);
                scode = "3001";
            }
        }
        return scode;
    }
}
