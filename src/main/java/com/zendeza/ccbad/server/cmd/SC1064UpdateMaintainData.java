/*
 * Refreshes one device's custom maintenance data from the server with command 1064, action "4",
 * using the user id stored in CommonData. On "0000", the first Info entry replaces the local
 * maintain_data rows for that sn in SQLite. The MaintainRemind business remind for the last
 * connected device is then refreshed so it reflects the new data.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainData;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SC1064UpdateMaintainData {
    private static final String DELETE_MAINTAIN_DATA = "delete from maintain_data where sn='%s';";

    /**
     * ret is set to true before Info is read, so a missing Info array or a later local failure
     * still returns true. A null reply, an IOException or any other exception before that point
     * only logs and returns false.
     */
    public boolean updateMntDataFromServer(String sn) {
        boolean ret = false;

        try {
            String strUserId = CommonData.getString(Vars.UserId.name());

            SocketUtil socketUtil = new SocketUtil();

            JSONObject jParams = new JSONObject();
            jParams.put("UserId", strUserId);
            jParams.put("Action", "4");
            jParams.put("Sn", sn);

            JSONObject jsResult = socketUtil.sendAndWait("1064", jParams);
            String scode = jsResult.getString("StateCode");
            if (scode.equals("0000")) {
                ret = true;

                JSONArray infoList = jsResult.getJSONArray("Info");
                if (infoList != null && infoList.length() > 0) {

                    MaintainData mData = new MaintainData();
                    // Only the first Info element is stored; any further elements are ignored.
                    mData.serialize(infoList.getJSONObject(0));

                    // 转义单引号，防止sn破坏SQL语句
                    SqliteManager.getInstance().executeNoQuery(String.format(DELETE_MAINTAIN_DATA, sn == null ? null : sn.replace("'", "''")));
                    // Runs after the delete of this sn's rows, so stale rows for the sn are
                    // cleared before the server record goes in.
                    SqliteManager.getInstance().executeNoQuery(mData.getInsertOrReplaceCmd());
                    mData.close();

                    //更新提醒
                    RemindManager.Instance.refreshBusinessRemind(CommonData.LastConnectedDevice.ObdDeviceId, "MaintainRemind");
                }
            } else {
                Log.e("error", "从服务器查询自定义保养数据失败。sn：" + sn + "  scode=" + scode);
            }

        } catch (IOException ie) {
            Log.e("error", "从服务器查询自定义保养数据出错，网络故障。sn：" + sn + "  e=" + ie.getMessage());
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("error", "从服务器查询自定义保养数据出错。sn：" + sn + "  e=" + e.getMessage());
        }

        return ret;
    }
}
