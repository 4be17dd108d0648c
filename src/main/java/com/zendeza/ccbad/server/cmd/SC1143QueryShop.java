/*
 * Searches merchants by keyword and position under request code 1143 and appends the parsed
 * ShopInfo entries to a list the caller supplies. It returns a status string instead of throwing.
 * The request goes out through SocketUtil, and the call blocks until a reply or an error arrives.
 * Only a null list is rejected up front, with 3020. Otherwise the status is the server's
 * StateCode, 3311 on an IOException, or 3001 on no reply or any other error.
 */
package com.zendeza.ccbad.server.cmd;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.ShopInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务名称：查询指定商户
 *
 */
public class SC1143QueryShop
{
    public static final String SC_CODE = "1143";
    public static final String TAG = SC1143QueryShop.class.getSimpleName();
    /**
     * 查询指定商户
     */
    public String exec(String KeyWord, String Longitude, String Latitude, ArrayList<ShopInfo> shopInfos)
    {
        String scode;
        if (shopInfos == null)
        {
            scode = "3020";
        }
        else
        {
            try
            {
                JSONObject jsParams = new JSONObject();
                // None of these three values is checked, so empty strings reach the server
                // unchanged.
                jsParams.put("KeyWord", KeyWord);//关键字
                jsParams.put("Longitude", Longitude);//经度信息
                jsParams.put("Latitude", Latitude);//纬度信息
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
                        // A "0000" reply without an Infos array is still reported as success, with
                        // nothing added.
                        JSONArray array = jResult.optJSONArray("Infos");
                        if (array != null)
                        {
                            TypeToken<ArrayList<ShopInfo>> type = new TypeToken<ArrayList<ShopInfo>>()
                            {
                            };
                            ArrayList<ShopInfo> ret = GsonTool.fromJson(array.toString(), type);
                            // Results pile onto whatever the list already holds, so clear it
                            // before a fresh search.
                            shopInfos.addAll(ret);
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
