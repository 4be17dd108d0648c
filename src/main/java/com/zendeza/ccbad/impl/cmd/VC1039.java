/*
 * Sets the car's maintenance type. It checks that the request JSON names VC1039 and carries Type,
 * then sends Type with the user id and the connected device's Sn to the server as request 1085. On
 * a 0000 StateCode it stores Type and Sn locally through MaintainType. Every path returns a JSON
 * string whose scode reports the outcome.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  设置爱车类型
 */
public class VC1039 implements VirtualCommand {
    private static final String TAG = "VC1039";

    @Override
    public String exec(String params) {
        JSONObject jsResult = new JSONObject();
        try {
            JSONObject jsParams = new JSONObject(params);
            String strVcmd = jsParams.getString("vcmd");
            // 命令中的vcmd是否为1039，如果不是则返回失败
            if (!strVcmd.equals("VC1039")) {
                jsResult.put("scode", "3002");
                return jsResult.toString();
            }

            // Presence is checked with has, so a Type given as an empty string passes this check
            // and is sent as is.
            if (!jsParams.has("Type")) {
                jsResult.put("scode", "3303"); // 参数错误
                return jsResult.toString();
            }

            String strType = jsParams.optString("Type");
            // 得到当前连接设备的sn
            String strSn = CommonData.LastConnectedDevice.ObdSn;
            String strUserId = CommonData.getString(Vars.UserId.name());

            JSONObject jsServiceParams = new JSONObject();
            jsServiceParams.put("UserId", strUserId);
            jsServiceParams.put("Sn", strSn);
            jsServiceParams.put("Type", strType); // 爱车类型

            SocketUtil su = new SocketUtil();
            JSONObject jsResponse = su.sendAndWait("1085", jsServiceParams);

            String strStateCode = jsResponse.optString("StateCode");
            // optString returns an empty string when the reply has no StateCode, so that case and
            // any other non-0000 code map to 3301, and nothing is stored locally.
            if (strStateCode.equals("0000")) {
                // 保存到本地
                MaintainType maintainType = new MaintainType();
                maintainType.Type = strType;
                maintainType.Sn = strSn;
                maintainType.updateToLocal();

                jsResult.put("scode", "0000");
                maintainType.close();
            } else {
                jsResult.put("scode", "3301"); // 执行错误
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            try {
                jsResult.put("scode", "3311"); // 执行错误[网络异常]
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("error", TAG + "出错:" + ie.getStackTrace());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsResult.put("scode", "3301"); // 执行错误
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e("error", TAG + "出错:" + e.getStackTrace());
        }
        return jsResult.toString();
    }
}
