/*
 * Places an order for a service card under request code 1141 and returns the outcome as an
 * SC1141Result instead of throwing. exec requires a non-empty userId, serviceId and buyNum, sends
 * them through SocketUtil and blocks until the reply arrives. OrderNo and Amount are copied only
 * when the server answers "0000".
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 服务名称：用户购买服务卡
 *
 */
public class SC1141PlaceAnServerCardOrder
{
    public static final String SC_CODE = "1141";
public static final String TAG = SC1141PlaceAnServerCardOrder.class.getSimpleName();
    /**
     * 用户购买服务卡
     */
    public static SC1141Result exec(String userId, String serviceId, String buyNum)
    {
        SC1141Result result = new SC1141Result();
        // Any empty argument skips the network call and returns Scode 3020, with OrderNo and
        // Amount still empty.
        if( !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(serviceId)
                && !TextUtils.isEmpty(buyNum) )
        {
            try
            {
                JSONObject jsParams = new JSONObject();
                jsParams.put(Vars.UserId.name(), userId);
                jsParams.put("ServiceId", serviceId);
                // buyNum is sent as the string it was given, not parsed as a number.
                jsParams.put("BuyNum", buyNum);
                SocketUtil socketUtil = new SocketUtil();
                JSONObject jResult = socketUtil.sendAndWait(SC_CODE, jsParams);
                if(jResult == null)
                {
                    result.Scode = "3001";
                }
                else
                {
                    String scode = jResult.optString("StateCode");
                    if(scode.equals("0000"))
                    {
                        result.OrderNo = jResult.optString("OrderNo");
                        result.Amount = jResult.optString("Amount");
                    }
                    else
                    {
                        Log.e("error", TAG + ".exec失败，scode="+scode);
                    }
                    // Set after the branch so that failures report the server's own code too, not
                    // only successes.
                    result.Scode = scode;
                }
            }
            catch (IOException e)
            {
                Log.e("error", TAG+".exec联网失败", e);
                // A network failure is reported as 3311, which keeps it apart from codes the
                // server returns.
                result.Scode = "3311";
            }
            catch (Exception e)
            {
                Log.e("error", TAG+".exec出错", e);
            }
        }
        else
        {
            result.Scode = "3020";
        }
        return result;
    }

    /**
     *交易结果
     */
    public static class SC1141Result
    {
        /**
         * Fields default to empty strings, so callers can read them on every path without null
         * checks.
         */
        public String Scode = "";
        public String OrderNo = "";
        public String Amount = "";
    }
}
