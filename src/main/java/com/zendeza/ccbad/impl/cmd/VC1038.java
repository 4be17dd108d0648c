/*
 * Handles the "VC1038" virtual command by clearing either fc_mark or acclt_mark on one mileage row
 * chosen by id. exec validates vcmd, requires both id and type, and accepts only type "Fc" or
 * "Acclt". It then sends the cleared mark to the server with command "1080" and updates the local
 * row with upload_flag set to 1 if the server answered "0000", or 0 otherwise. The local update
 * runs whatever the upload outcome, so upload_flag records that outcome. The status is "3302" for
 * a wrong command, "3303" for bad params, "3301" on an exception and "0000" otherwise.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新里程标记
 * Type:Fc  -- 将本地和服务器的fc_mark置为0
 * Type:Acclt -- 将本地和服务器的acclt_mark置为0
 * 根据Type字段，对id标识的里程数据更新标记字段
 */
public class VC1038 extends Object implements VirtualCommand {
    /**
     * The first placeholder takes the upload flag and the second takes the row id, and both are
     * written as quoted strings.
     */
    private static final String UPDATE_MILEAGE_FUEL_MARK =
            "update mileage set fc_mark = 0, upload_flag = '%s' where id = '%s';";

    private static final String UPDATE_MILEAGE_ACCLT_MARK =
            "update mileage set acclt_mark = 0, upload_flag = '%s' where id = '%s';";

    @Override
    public String exec(String exeArg) {
        JSONObject json = new JSONObject();
        try {
            JSONObject jsonParam = new JSONObject(exeArg);
            if( !jsonParam.getString("vcmd").equals("VC1038")) {
                json.put("scode", "3302");
                return json.toString();
            }

            //check params
            if ( !jsonParam.has("id") || !jsonParam.has("type") ) {
                // The has checks only test presence, so an empty string id gets past this point.
                json.put("scode", "3303");
                return json.toString();
            }

            String maId = jsonParam.optString("id");
            String type = jsonParam.optString("type");

            // The type match is case sensitive, so "fc" is rejected with 3303.
            if ( !"Fc".equals(type) && !"Acclt".equals(type)) {
                json.put("scode", "3303");
                return json.toString();
            }

            //得到MaId和Type后，上传到服务器
            int uploadFlag = uploadMileageMarkToServer(maId, type);

            //更新本地数据
            updateMileageMarkToLocal(uploadFlag, maId, type);

            // Both helpers log and swallow their own errors, so 0000 is returned even when the
            // upload or the local update failed.
            json.put("scode", "0000");
        } catch (Exception e) {
            try {
                json.put("scode", "3301");
            } catch (JSONException e1) {
            }
        }
        return json.toString();
    }
    //上传至服务器
    private int uploadMileageMarkToServer(String maId, String type) {
        // The flag stays 0 when the user id is empty, when the server's StateCode is anything but
        // "0000", or when any exception is thrown, including a null reply.
        int uploadFlag = 0;
        try {
            String userId = CommonData.getString(Vars.UserId.name());

            // With no user id stored, no request is sent and the local row is written with
            // upload_flag 0.
            if( !userId.equals("")) {
                JSONObject resp = null;
                JSONObject jsCmd = new JSONObject();
                jsCmd.put(Vars.UserId.name(), userId);
                jsCmd.put("MaId", maId );
                jsCmd.put("Type", type );
                jsCmd.put("Mark", "0");

                SocketUtil util = new SocketUtil();

                // The request carries UserId, MaId, Type and Mark "0", and only a reply StateCode
                // of "0000" counts as success.
                resp = util.sendAndWait("1080", jsCmd);
                if( resp.optString("StateCode").equals("0000") ) {
                    uploadFlag = 1;
                    Log.e("error", "更新里程已读标记到服务器成功,id:" + maId + " type:" + type);
                } else {
                    Log.e("error", "更新里程已读标记到服务器失败,id:" + maId + " type:" + type);
                }
            }
        } catch (Exception e) {
            Log.e("error", "更新里程已读标记到服务器出错,id:" + maId + " type:" + type);
        }

        return uploadFlag;
    }
    //更新至本地DB
    private void updateMileageMarkToLocal(int uploadFlag, String maId, String type) {
        try {
            // sqlText would stay empty only for a type other than Fc or Acclt, which exec already
            // rejects.
            String sqlText = "";
            // 转义单引号，避免id破坏SQL语句
            String safeId = maId == null ? null : maId.replace("'", "''");
            // Formatting with %s writes the int flag as '1' or '0'.
            if ("Fc".equals(type))
                sqlText =  String.format(UPDATE_MILEAGE_FUEL_MARK, uploadFlag, safeId);
            else if ("Acclt".equals(type))
                sqlText = String.format(UPDATE_MILEAGE_ACCLT_MARK, uploadFlag, safeId);

            // The boolean result is only logged and is never returned to exec.
            boolean res = SqliteManager.getInstance().executeNoQuery(sqlText);
            if (res) {
                Log.e("error", "更新里程已读标记到本地成功,id:" + maId + " type:" + type);
            } else {
                Log.e("error", "更新里程已读标记到本地失败,id:" + maId + " type:" + type);
            }
        } catch (Exception e) {
            Log.e("error", "更新里程已读标记到本地出错,id:" + maId + " type:" + type);
        }
    }
}
