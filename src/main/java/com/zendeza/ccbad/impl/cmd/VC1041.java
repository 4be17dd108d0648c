/*
 * Saves the official maintenance setting. The request JSON is loaded into a
 * MaintainOfficialSetting, its Sn is replaced with the connected device's, and the serialized
 * setting is sent with the user id as request 1087. Only a 0000 reply writes the setting to the
 * local table. The reply's scode is 0000, 3301 or 3311, or 3302 for a wrong vcmd.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainOfficialSetting;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置官方保养设置
 */
public class VC1041 implements VirtualCommand {

    @Override
    public String exec(String params) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParams = new JSONObject(params);
            String strVcmd = jsonParams.getString("vcmd");
            if (!strVcmd.equals("VC1041")) {
                jsonObject.put("scode", "3302");
            } else {
                MaintainOfficialSetting mSetting
                        = new MaintainOfficialSetting();
                // serialize reads the whole request object, vcmd included. Sn is assigned
                // afterwards, so the connected device's value overrides any Sn given in the
                // request.
                mSetting.serialize(jsonParams);
                mSetting.Sn = CommonData.LastConnectedDevice.ObdSn;

                JSONObject jsParams = new JSONObject();
                jsParams.put(Vars.UserId.name()
                        , CommonData.getString(Vars.UserId.name()));
                jsParams.put("Sn", mSetting.Sn);
                jsParams.put("Info", new JSONObject(mSetting.deSerialize()));

                // This inner try reports a failed server exchange as 3311, separate from the 3301
                // of the outer catch, and mSetting.close runs after either outcome.
                try {
                    SocketUtil su = new SocketUtil();
                    JSONObject jResult = su.sendAndWait("1087", jsParams);
                    String strStateCode = jResult.optString("StateCode");
                    if (strStateCode.equals("0000")) {
                        Log.e("error", "向服务器修改官方保养设置成功. sn="
                                + mSetting.Sn);
                        // Local storage follows only a server success; a non-0000 reply or a
                        // failed call skips updateToLocal here.
                        mSetting.updateToLocal();
                        jsonObject.put("scode", "0000");
                    } else {
                        Log.e("error", "向服务器修改官方保养设置失败. sn="
                                + mSetting.Sn + " ret=" + jResult.toString());
                        jsonObject.put("scode", "3301"); // 执行错误
                    }
                } catch (Exception e) {
                    Log.e("error", "向服务器修改官方保养设置出错  e:"
                            + e.getMessage());
                    jsonObject.put("scode", "3311"); // 执行错误[网络异常]
                }
                mSetting.close();
            }
        } catch (Exception e) {
            Log.e("error", "VC1041执行出错  e:" + e.getMessage());
            try {
                jsonObject.put("scode", "3301"); // 执行错误
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject.toString();
    }
}
