/*
 * Registers the Baidu cloud push user id, channel id and device type for the user stored in
 * CommonData, using command 1091. execute returns true only on a "0000" reply. Any other code or
 * any exception is logged and gives false.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

/**
 *
 * 上传百度云推送参数
 *
 */
public class SC1091UloadPushCloud {

    /**
     * 上传百度云推送参数
     */
    public boolean execute(String bdUserId, String bdChannelId, String deviceType) {
        boolean ret = false;

        try {
            JSONObject jsParams = new JSONObject();
            // The user id is read from CommonData at call time, not passed in, so the registration
            // goes to whoever is stored then.
            jsParams.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
            jsParams.put("BdUserId", bdUserId);
            jsParams.put("BdChannelId", bdChannelId);
            jsParams.put("DeviceType", deviceType);

            JSONObject jsonObject = new SocketUtil().sendAndWait("1091", jsParams);
            String scode = jsonObject.optString("StateCode");

            // A null reply throws here and ends in the catch, so it returns false like any other
            // failure.
            if (scode.equals("0000")) {
                ret = true;

                Log.e("error", "上传百度云推送参数成功. bdUserId=" + bdUserId + "  bdChannelId=" + bdChannelId);
            } else {
                Log.e("error", "上传百度云推送参数失败. scode=" + scode + " bdUserId=" + bdUserId + "  bdChannelId=" + bdChannelId);
            }

        } catch (Exception e) {
            Log.e("error", "上传百度云推送参数出错." + e.getMessage());
        }

        return ret;
    }
}
