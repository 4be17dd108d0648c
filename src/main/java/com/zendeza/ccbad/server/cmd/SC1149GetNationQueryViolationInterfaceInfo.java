/*
 * Asks the server under request code 1149 which violation-query interface to use for a vehicle,
 * passing along the last interface tried, and returns the parsed reply as an SC1149Result. The
 * reply JSON is mapped onto the result as a whole, so StateCode and the interface fields come
 * straight from the server. The helper methods then turn the Type and ChangeInterface strings into
 * decisions, with defaults for missing values.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BaseSCInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 服务名称：查询全国违章接口信息
 *
 */
public class SC1149GetNationQueryViolationInterfaceInfo
{
    public static final String SC_CODE = "1149";
    public static final String TAG = SC1149GetNationQueryViolationInterfaceInfo.class.getSimpleName();
    public SC1149Result exec(String userId, String VehicleInfoId, String LastInterfaceId)
    {
        SC1149Result result = new SC1149Result();
        try
        {
            JSONObject jsParams = new JSONObject();
            // Both ids are validated inside the try but before any request is sent. A failure
            // returns 3020 with all other fields null.
            if (TextUtils.isEmpty(userId))
            {
                result.StateCode = "3020";
                return result;
            }
            if (TextUtils.isEmpty(VehicleInfoId))
            {
                result.StateCode = "3020";
                return result;
            }
            jsParams.put(Vars.UserId.name(), userId);
            jsParams.put("VehicleInfoId", VehicleInfoId);
            // LastInterfaceId is not checked and is sent as given.
            jsParams.put("LastInterfaceId", LastInterfaceId);
            SocketUtil socketUtil = new SocketUtil();
            JSONObject jResult = socketUtil.sendAndWait(SC_CODE, jsParams);
            if(jResult == null)
            {
                result.StateCode = "3001";
                return result;
            }
            // Replaces the local result, so everything comes from the reply and nothing set
            // earlier is kept.
            result = GsonTool.fromJson(jResult.toString(), SC1149Result.class);
            if( StateCode.isSuccess(result.StateCode) == false )
            {
                Log.e("error", TAG+".exec失败，scode="+result.StateCode);
            }
        }
        catch (IOException e)
        {
            Log.e("error", TAG+".exec联网失败", e);
            result.StateCode = "3311";
        }
        catch (Exception e)
        {
            Log.e("error", TAG+".exec出错", e);
            result.StateCode = "3001";
        }
        return result;
    }
    /**
     * StateCode is inherited from BaseSCInfo. The other fields take the reply's field names so
     * Gson can fill them.
     */
    public static class SC1149Result extends BaseSCInfo
    {
        public String InterfaceId;
        public String Params;
        public String Execution;
        public String ChangeInterface;
        public String Type;
        /**
         * True unless Type is "1", compared ignoring letter case. A null or empty Type also counts
         * as internal.
         */
        public boolean isInternalInterface()
        {
            return TextUtils.isEmpty(Type) || !Type.equalsIgnoreCase("1");
        }

        public static final int CHANGEINTERFACE_NOT_CHANGE_INTERFACE = 0;
        public static final int CHANGEINTERFACE_CITY_INTERFACE = 1;
        public static final int CHANGEINTERFACE_READ_CACHE = 2;
        /**
         * Maps "0" to 0 and "2" to 2. A "1", a null or empty value, or any other value such as "3"
         * gives CHANGEINTERFACE_CITY_INTERFACE.
         */
        public int getChangeInterface()
        {
            if (TextUtils.isEmpty(ChangeInterface))
            {
                return CHANGEINTERFACE_CITY_INTERFACE;
            }
            if (ChangeInterface.equalsIgnoreCase("0"))
            {
                return CHANGEINTERFACE_NOT_CHANGE_INTERFACE;
            }
            else if (ChangeInterface.equalsIgnoreCase("1"))
            {
                return CHANGEINTERFACE_CITY_INTERFACE;
            }
            else if (ChangeInterface.equalsIgnoreCase("2"))
            {
                return CHANGEINTERFACE_READ_CACHE;
            }
            else
            {
                return CHANGEINTERFACE_CITY_INTERFACE;
            }
        }
    }
}
