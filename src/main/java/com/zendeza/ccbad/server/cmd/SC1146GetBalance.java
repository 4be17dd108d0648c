/*
 * Asks the server for a user's balance under request code 1146 and returns the status and the
 * balance as an SC1146Result. An empty userId returns 3020 without sending a request. Otherwise
 * the reply's StateCode is copied, and Balance is read only when the code is "0000".
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

/**
 * 服务名称：查询用户余额
 *
 */
public class SC1146GetBalance
{
    /**
     * 查询用户余额
     */
    public static SC1146Result exec(String userId)
    {
        SC1146Result result = new SC1146Result();
        if( TextUtils.isEmpty(userId) )
        {
            result.Scode = "3020";
            return result;
        }
        else
        {
            try
            {
                JSONObject jsParams = new JSONObject();
                jsParams.put(Vars.UserId.name(), userId);
                SocketUtil socketUtil = new SocketUtil();
                JSONObject jResult = socketUtil.sendAndWait("1146", jsParams);
                String scode = jResult.optString("StateCode");
                result.Scode = scode;
                if(scode.equals("0000"))
                {
                    result.Balance = jResult.optString("Balance");
                }
            }
            catch (Exception e)
            {
                // Every failure, network errors included, is caught here and reported as 3001.
                // There is no separate 3311 code.
                Log.e("error", "SC1146GetBalance出错"+e.toString());
                result.Scode = "3001";
            }
        }
        return result;
    }

    /**
     *包装返回值
     */
    public static class SC1146Result
    {
        public String Scode = "";
        /**
         * Stays "0" unless the server reports success.
         */
        public String Balance = "0";//余额
    }
}
