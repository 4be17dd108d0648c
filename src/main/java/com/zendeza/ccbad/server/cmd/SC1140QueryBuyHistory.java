/*
 * Fetches a user's records of purchased services from the server under request code 1140 and fills
 * a list that the caller owns. refresh clears the list and sends an empty DataExpr. getMore keeps
 * what is already there and asks only for records whose Consumetime is earlier than a given value,
 * so the two together page backward through the history. Both hand off to exec, which validates
 * the input, clamps the count, sends the request through SocketUtil and returns a status string
 * instead of throwing.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BuyHistoryInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务名称：查询用户购买服务记录
 *
 */
public class SC1140QueryBuyHistory
{
    public static final String SC_CODE = "1140";
    public static final String TAG = SC1140QueryBuyHistory.class.getSimpleName();
    /**
     * Count that exec uses whenever the caller passes a negative num.
     */
    public static final int LOAD_MUN = 10;
    /**
     * 刷新用户购买服务记录
     */
    public String refresh(String userId, int num, final ArrayList<BuyHistoryInfo> buyHistoryInfo)
    {
        if (buyHistoryInfo != null)
        {
            // Clearing first makes the list hold only the newest page once exec appends to it.
            buyHistoryInfo.clear();
        }
        String DataExpr = "";
        return exec(userId, num, DataExpr, buyHistoryInfo);
    }

    /**
     * 加载更多用户购买服务记录
     */
    public String getMore(String userId, int num, String newestConsumetime, final ArrayList<BuyHistoryInfo> buyHistoryInfo)
    {
        // The caller passes the Consumetime of an item already shown. The filter is sent as an
        // expression string, so the value goes between single quotes exactly as given.
        String DataExpr = "Consumetime<'" + newestConsumetime + "'";
        return exec(userId, num, DataExpr, buyHistoryInfo);
    }

    /**
     * 查询用户购买服务记录
     */
    private String exec(String userId, int num, String DataExpr, final ArrayList<BuyHistoryInfo> buyHistoryInfo)
    {
        // Returns the server's StateCode when a reply arrives, 3311 on an IOException, 3001 on a
        // missing reply or any other exception, and 3020 when userId is empty or the list is null.
        String scode;
        if ( !TextUtils.isEmpty(userId) && buyHistoryInfo != null)
        {
            // Clamps num: 250 becomes 200, -1 becomes 10, and 0 through 200 pass unchanged.
            if (num > 200)
            {
                num = 200;
            }
            else if (num < 0)
            {
                num = LOAD_MUN;//则使用默认 LOAD_MUN 条
            }
            try
            {
                JSONObject jsParams = new JSONObject();
                jsParams.put(Vars.UserId.name(), userId);
                jsParams.put("Num", num);
                jsParams.put("DataExpr", DataExpr);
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
                            TypeToken<ArrayList<BuyHistoryInfo>> type = new TypeToken<ArrayList<BuyHistoryInfo>>()
                            {
                            };
                            ArrayList<BuyHistoryInfo> ret = GsonTool.fromJson(array.toString(), type);
                            // Records are appended, never replaced, which lets getMore grow the
                            // list. A success reply with no Infos array leaves the list untouched.
                            buyHistoryInfo.addAll(ret);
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
        else
        {
            scode = "3020";
        }
        return scode;
    }
}
