/*
 * Fetches the details of one order under request code 1144 and wraps the status and the parsed
 * details in an SC1144Result. Every path builds its own result, and the details object is non-null
 * only when the server answers "0000". The call blocks on SocketUtil until a reply or an error
 * arrives.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.OrderDetailsInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 服务名称：查询订单的详细信息
 *
 */
public class SC1144QueryOrderDetails
{
    public static final String SC_CODE = "1144";
    public static final String TAG = SC1144QueryOrderDetails.class.getSimpleName();

    /**
     * 查询订单的详细信息
     */
    public SC1144Result exec(String userId, String OrderNo)
    {
        String scode;
        OrderDetailsInfo orderDetailsInfo = null;
        // Only userId is checked; OrderNo is sent even when it is empty.
        if( TextUtils.isEmpty(userId))
        {
            scode = "3020";
            return new SC1144Result(scode,orderDetailsInfo);
        }
        try
        {
            JSONObject jsParams = new JSONObject();
            jsParams.put(Vars.UserId.name(), userId);
            jsParams.put("OrderNo", OrderNo);
            SocketUtil socketUtil = new SocketUtil();
            JSONObject jResult = socketUtil.sendAndWait(SC_CODE, jsParams);
            if(jResult == null)
            {
                scode = "3001";
                return new SC1144Result(scode,orderDetailsInfo);
            }
            scode = jResult.optString("StateCode");
            if( scode.equals("0000") )
            {
                // The whole reply object, not a nested field, is mapped onto OrderDetailsInfo. Its
                // fields therefore come from the top level of the response, next to StateCode.
                orderDetailsInfo = GsonTool.fromJson(jResult.toString(), OrderDetailsInfo.class);
            }
            else
            {
                Log.e("error", TAG+".exec失败，scode="+scode);
            }
            return new SC1144Result(scode,orderDetailsInfo);
        }
        catch (IOException e)
        {
            Log.e("error", TAG+".exec联网失败", e);
            scode = "3311";
            return new SC1144Result(scode,orderDetailsInfo);
        }
        catch (Exception e)
        {
            // Exceptions other than IOException fall out of the try and reach the shared 3001
            // return below.
            Log.e("error", TAG+".exec出错", e);
        }
        scode = "3001";
        return new SC1144Result(scode,orderDetailsInfo);
    }

    /**
     * Read-only holder: the constructor sets both fields once, and they are exposed only through
     * getters.
     */
    public static class SC1144Result
    {
        private String scode;
        private OrderDetailsInfo orderDetailsInfo;
        public SC1144Result(String scode, OrderDetailsInfo orderDetailsInfo)
        {
            this.scode = scode;
            this.orderDetailsInfo = orderDetailsInfo;
        }

        public String getScode() {
            return scode;
        }

        public OrderDetailsInfo getOrderDetailsInfo() {
            return orderDetailsInfo;
        }
    }
}
