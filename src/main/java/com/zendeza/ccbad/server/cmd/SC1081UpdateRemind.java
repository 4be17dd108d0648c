/*
 * Pulls business reminders with command 1081 and stores them in the local remind table. Without an
 * id, it first clears every row for the last connected device. Then, for each Info entry, it
 * deletes rows with the same device and business and inserts the new one with UploadFlag "1". With
 * an id, other rows stay and only matching device/business pairs are replaced.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.Remind;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SC1081UpdateRemind {

    /**
     * Format templates that receive quote-doubled values; a null value is formatted as the text
     * null.
     */
    private static final String DELETE_REMIND = "delete from remind where device_id = '%s' and business = '%s';";

    private static final String DELETE_REMIND_BY_DEVID = "delete from remind where device_id = '%s';";

    /**
     * Passes null, so all reminders are requested and the last connected device's rows are cleared
     * first.
     */
    public boolean execute(){
        return execute(null);
    }

    /**
     * Returns false with no request when no user is logged in or no network is available.
     * Otherwise it returns true once a "0000" reply arrives, even if a later step such as reading
     * Info throws.
     */
    public boolean execute(String id){
        if(!UserUtil.isUserLogin())
            return false;
        if(!GeneralUtil.isNetworkAvailable())
            return false;

        boolean success = false;

        JSONObject jParams = new JSONObject();
        String userId = CommonData.getString(Vars.UserId.name());

        try {
            jParams.put(Vars.UserId.name(), userId);
            if(!TextUtils.isEmpty(id)){
                jParams.put("Id", id);
            }

            JSONObject jResult = new SocketUtil().sendAndWait("1081", jParams);

            String scode = jResult.optString("StateCode");

            if(jResult != null && scode.equals("0000")){
                success = true;

                // Only on a full refresh: clearing the device's rows lets reminders missing from
                // the reply disappear locally too.
                if(TextUtils.isEmpty(id)){
                    String deviceId = CommonData.LastConnectedDevice.ObdDeviceId;
                    // 转义单引号，防止破坏SQL语句
                    SqliteManager.getInstance().executeNoQuery(String.format(DELETE_REMIND_BY_DEVID , deviceId == null ? null : deviceId.replace("'", "''")));
                }

                JSONArray infoArray = jResult.getJSONArray("Info");
                for (int i = 0; i < infoArray.length(); i++) {
                    Remind remind = new Remind();
                    remind.serialize(infoArray.getJSONObject(i));
                    remind.UploadFlag = "1";

                    // Deleting before inserting makes each device/business pair in the reply
                    // replace the earlier local rows for it.
                    deleteOldRemind(remind.DeviceId, remind.Business);

                    String insertOrReplaceCmd = remind.getRemindInsertCmd();
                    SqliteManager.getInstance().executeNoQuery(insertOrReplaceCmd);

                    remind.close();
                }

                Log.e("error", "SC1081UpdateRemind更新业务提醒成功");
            } else {
                Log.e("error", "SC1081UpdateRemind更新业务提醒失败，scode：" + scode);
            }
        } catch (Exception e){
            Log.e("error", "SC1081UpdateRemind更新业务提醒出错" + e.getMessage());
        }

        return success;
    }

    /**
     * Errors are logged and swallowed, so one failed delete does not stop the insert loop in
     * execute.
     */
    private void deleteOldRemind(String deviceId, String business){
        try{
            // 转义单引号，防止破坏SQL语句
            SqliteManager.getInstance().executeNoQuery(String.format(DELETE_REMIND ,
                    deviceId == null ? null : deviceId.replace("'", "''"),
                    business == null ? null : business.replace("'", "''")));
        }
        catch (Exception e){
            Log.e("error", "删除旧的提醒错误，deviceid：" + deviceId + " business:" + business, e);
        }
    }
}
