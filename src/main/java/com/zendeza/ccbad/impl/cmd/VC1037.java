/*
 * Answers the "VC1037" virtual command with a JSON "ma_info" array of local mileage snapshots. It
 * reads the "FcRemind" setting of the last connected device as a date, and falls back to the
 * current time when no date is obtained. It passes that date to
 * MileageSnapshotFinder.getLocalSnapshot and converts the returned list with
 * FuelMileageShapshotParser.parse. The status code is "3002" for a wrong command, "3301" on any
 * exception and "0000" on success.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询本地油耗里程快照数据
 */
public class VC1037 extends Object implements VirtualCommand {
    @Override
    public String exec(String exeArg) {
        JSONObject json = new JSONObject();
        try {
            JSONObject jsonParam = new JSONObject(exeArg);
            if (!jsonParam.getString("vcmd").equals("VC1037")) {
                json.put("scode", "3002");
                return json.toString();
            }

            Date lastModifyRemindTime = getLastModifyRemindDate(CommonData.LastConnectedDevice.ObdDeviceId);
            // A null from the helper, which covers any lookup or parse exception, makes the
            // current time the cutoff passed to the finder.
            if (null == lastModifyRemindTime)
                lastModifyRemindTime = new Date();

            MileageSnapshotFinder finder = new MileageSnapshotFinder();

            List<MileageSnapshot> mList = finder.getLocalSnapshot(lastModifyRemindTime);
            JSONArray data = FuelMileageShapshotParser.parse(mList);

            json.put("ma_info", data);
            json.put("scode", "0000");
        } catch (Exception e) {
            try {
                json.put("scode", "3301");
            } catch (JSONException e1) {
            }
        }
        return json.toString();
    }

    private Date getLastModifyRemindDate(String obdDeviceId) {
        // Any exception from the setting lookup or the date parse is logged and swallowed, so null
        // is returned.
        Date d = null;
        try {
            String remindStr = RemindManager.Instance.getBusinessRemindSetting(obdDeviceId,"FcRemind");
            d = DateUtil.parseDate(remindStr);
        } catch (Exception e) {
            Log.e("error", "获取业务提醒表中，油耗业务的最后修改时间出错" + e.getMessage());
        }
        return d;
    }
}
