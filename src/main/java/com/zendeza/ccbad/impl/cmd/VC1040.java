/*
 * Builds the maintenance schedule summary for the connected device. It loads the official
 * maintenance setting, preferring the server (request 1086, then cached locally) over the local
 * table. It then loads the period list from the local maintain_period table, falling back to the
 * server (request 1089, which rebuilds the local rows). Depending on the setting's Type, it finds
 * the current period either by total mileage Dma or by months elapsed since BuyDate. It returns
 * the setting fields plus the computed values under Info, and data_source tells where the setting
 * came from.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainOfficialSetting;
import com.zendeza.ccbad.impl.table.MaintainPeriod;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取官方保养设置数据并计算保养周期
 */
public class VC1040 implements VirtualCommand {
    // 查询保养官方设置
    private final static String SELECT_MAINTAIN_OFFICAL
            = "select * from maintain_official_setting where sn = %s;";

    // 删除保养周期
    private final static String DELETE_MAINTAIN_PERIOD
            = "delete from maintain_period where sn = %s;";

    // 查询保养周期
    private final static String SELECT_MAINTAIN_PERIOD
            = "select * from maintain_period where sn = %s;";

    @Override
    public String exec(String params) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParams = new JSONObject(params);
            String strVcmd = jsonParams.getString("vcmd");
            // A wrong vcmd yields scode 3302 alone, with no Info or data_source; execution then
            // falls through to the final return.
            if (!strVcmd.equals("VC1040")) {
                jsonObject.put("scode", "3302");
            } else {
                String userid = CommonData.getString(Vars.UserId.name());
                String sn = CommonData.LastConnectedDevice.ObdSn;

                // "2" is kept when neither source gives a setting, and it is also reported when a
                // setting exists but no period list could be obtained.
                String dataSrc = "2";

                // These defaults are returned unchanged when the chosen branch below does not set
                // them.
                double lma = 0;
                double nma = 0;
                String lmd = "";
                String nmd = "";
                // Stays 1 unless the vehicle is found to be past the final listed period, in
                // either mode.
                int IsNoOfficialData = 1;
                int maintainPeriodIndex = 0;
                JSONObject jObject = new JSONObject();

                // The server copy wins whenever it is available and is written to the local table,
                // so the local table is read only when the server call fails or returns a non-0000
                // state.
                MaintainOfficialSetting mSetting
                        = getMaintainOfficialSettingFromServer(userid, sn);
                if (mSetting != null) {
                    mSetting.updateToLocal();
                    dataSrc = "0"; // 数据来自服务器
                } else {
                    mSetting = getMaintainOfficialSettingFromLocal(sn);
                    if (mSetting != null) {
                        dataSrc = "1"; // 数据来自本地
                    }
                }

                if (mSetting != null) {
                    // Local rows come first. The server is asked only when the local query finds
                    // no rows, because getMaintainPeriodsFromLocal returns null rather than an
                    // empty list in that case.
                    List<MaintainPeriod> mList
                            = getMaintainPeriodsFromLocal(sn);
                    if (mList == null) {
                        mList = getMaintainPeriodFromServer(userid, sn);
                    }
                    if (mList != null && mList.size() > 0) {
                        // Info starts as the setting's own serialized fields, and the computed
                        // values are added on top of them.
                        jObject = new JSONObject(mSetting.deSerialize());

                        double dma = NumberUtil.toDouble(mSetting.Dma); // 总行驶里程
                        Calendar c = Calendar.getInstance();
                        c.setTime(DateUtil.parseDate(mSetting.BuyDate));
                        // MaxNmd is BuyDate shifted by the Month of the last element; a last
                        // period of 24 months gives the purchase date plus 24 months in yyyyMMdd
                        // form.
                        c.add(Calendar.MONTH
                                , NumberUtil.toInt(
                                        mList.get(mList.size() - 1).Month));

                        String MaxNmd = DateUtil.getDate_yyyyMMdd(c.getTime());
                        // MaxNma and MaxMnm also come from the last element, which the whole
                        // calculation treats as the final period, so mList is expected in
                        // ascending order.
                        double MaxNma = NumberUtil.toDouble(
                                mList.get(mList.size() - 1).Mileage);
                        int MaxMnm = NumberUtil.toInt(
                                mList.get(mList.size() - 1).Month);

                        // Mileage mode walks adjacent pairs of periods. With a single period the
                        // loop never runs, so Lma, Nma and the index stay 0. Any Type other than
                        // "0" or "1" skips both branches and returns the defaults beside the Max
                        // fields.
                        if (mSetting.Type.equals("0")) { // 按里程数
                            for (int i = 0; i < mList.size() - 1; i++) {
                                double ama = NumberUtil.toDouble(
                                        mList.get(i).Mileage);
                                double bma = NumberUtil.toDouble(
                                        mList.get(i + 1).Mileage);

                                // Only the first pair can place the vehicle before the first
                                // period. With mileages 5000, 10000 and 20000 and Dma 3000, this
                                // gives Lma 0, Nma 5000 and index 1.
                                if ((i == 0) && (dma <= ama)) {
                                    lma = 0;
                                    nma = ama;
                                    maintainPeriodIndex = i + 1;
                                    break;
                                } else if ((ama < dma) && (bma >= dma)) {
                                    lma = ama;
                                    nma = bma;
                                    maintainPeriodIndex = (i + 2);
                                    break;
                                } else if ((i == (mList.size() - 2))
                                        && (dma > bma)) {
                                    IsNoOfficialData = 0;
                                    lma = bma;
                                    nma = MaxNma + 1000;
                                    maintainPeriodIndex = mList.size();
                                    break;
                                }
                            }
                        } else if (mSetting.Type.equals("1")) { // 按时间
                            Calendar beginCalendar = Calendar.getInstance();
                            beginCalendar.setTime(
                                    DateUtil.parseDate(mSetting.BuyDate));
                            Date today = DateUtil.parseDate(
                                    DateUtil.getDate_STANDARD_DATE(
                                            new Date()));
                            beginCalendar.setTime(
                                    DateUtil.parseDate(mSetting.BuyDate));

                            Calendar aCalendar = null;
                            Calendar bCalendar = null;

                            // Each period whose due date (BuyDate plus its Month) is not after
                            // today overwrites the index with that period's Index, so with
                            // ascending months the last passed period wins. The branches below use
                            // the result as a 1-based position in mList, so they rely on each
                            // Index matching its row's position.
                            for (int i = 0; i < mList.size(); i++) {
                                aCalendar = (Calendar) beginCalendar.clone();
                                aCalendar.add(Calendar.MONTH
                                        , NumberUtil.toInt(
                                                mList.get(i).Month));
                                if (today.getTime()
                                        >= aCalendar.getTimeInMillis()) {
                                    maintainPeriodIndex = NumberUtil.toInt(
                                            mList.get(i).Index);
                                }
                            }

                            aCalendar = (Calendar) beginCalendar.clone();
                            // Before the first due date, Lmd is one month before BuyDate, Nmd is
                            // the first due date, and the index becomes 1. With periods at 6, 12
                            // and 24 months and a car bought 3 months ago, Nmd is BuyDate plus 6
                            // months.
                            if (maintainPeriodIndex == 0) {
                                aCalendar.add(Calendar.MONTH, -1);
                                lmd = DateUtil.getDate_yyyyMMdd(
                                        aCalendar.getTime());
                                bCalendar = (Calendar) beginCalendar.clone();
                                bCalendar.add(Calendar.MONTH
                                        , NumberUtil.toInt(
                                                mList.get(0).Month));
                                nmd = DateUtil.getDate_yyyyMMdd(
                                        bCalendar.getTime());
                                maintainPeriodIndex = 1;
                            } else if (maintainPeriodIndex
                                    >= mList.size()) {
                                aCalendar.add(Calendar.MONTH
                                        , NumberUtil.toInt(
                                                mList.get(mList.size() - 1)
                                                        .Month));
                                if (today.getTime() >=
                                        aCalendar.getTimeInMillis()) {
                                    lmd = DateUtil.getDate_yyyyMMdd(
                                            aCalendar.getTime());
                                    nmd = lmd;
                                    IsNoOfficialData = 0;
                                }
                            } else {
                                // Between periods, Lmd is the due date at position index - 1 and
                                // Nmd that of the next position. A car 8 months old in the 6/12/24
                                // example has index 1, so Lmd is BuyDate plus 6 months and Nmd is
                                // BuyDate plus 12.
                                aCalendar.add(Calendar.MONTH
                                        , NumberUtil.toInt(
                                                mList.get(
                                                maintainPeriodIndex - 1)
                                                        .Month));
                                lmd = DateUtil.getDate_yyyyMMdd(
                                        aCalendar.getTime());

                                bCalendar = (Calendar) beginCalendar.clone();
                                bCalendar.add(Calendar.MONTH
                                        , NumberUtil.toInt(
                                                mList.get(
                                                maintainPeriodIndex)
                                                        .Month));
                                nmd = DateUtil.getDate_yyyyMMdd(
                                        bCalendar.getTime());
                            }
                        }

                        jObject.put("MaxMnm", MaxMnm);
                        jObject.put("MaxNmd", MaxNmd);
                        jObject.put("MaxNma", MaxNma);
                        jObject.put("IsNoOfficialData", IsNoOfficialData);
                        jObject.put("Lma", lma);
                        jObject.put("Nma", nma);
                        jObject.put("Lmd", lmd);
                        jObject.put("Nmd", nmd);
                        // Lpno is read from the last connected device, not from the setting.
                        jObject.put("Lpno"
                                , CommonData.LastConnectedDevice.Lpno);
                        jObject.put("NmpIdx", maintainPeriodIndex);
                    } else {
                        dataSrc = "2";
                    }
                } else {
                    dataSrc = "2";
                }

                // When no setting or no periods were found, Info is an empty object and scode is
                // still 0000, so data_source is the only sign that nothing was computed.
                jsonObject.put("Info", jObject);
                jsonObject.put("data_source", dataSrc);
                jsonObject.put("scode", "0000");
            }
        } catch (Exception e) {
            // Any exception from parsing, the lookups or the calculation turns the whole reply
            // into scode 3301 with no Info.
            Log.e("error", "VC1040执行出错  e:" + e.getMessage());
            try {
                jsonObject.put("scode", "3301");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Returns null both for a non-0000 state code and for a thrown exception, so exec falls back
     * to the local table in either case. On success the reply's Info object fills the setting.
     */
    private MaintainOfficialSetting getMaintainOfficialSettingFromServer(
            String userid, String sn) {

        MaintainOfficialSetting mSetting = null;

        try {
            JSONObject jsparams = new JSONObject();
            jsparams.put(Vars.UserId.name(), userid);
            jsparams.put("Sn", sn);

            SocketUtil su = new SocketUtil();
            JSONObject jObject = su.sendAndWait("1086", jsparams);
            String strStateCode = jObject.optString("StateCode");
            if (strStateCode.equals("0000")) {
                mSetting = new MaintainOfficialSetting();
                mSetting.serialize(jObject.getJSONObject("Info"));
            } else {
                Log.e("error", "从服务器获取官方保养设置失败  ret:"
                        + jObject.toString());
            }

        } catch (Exception e) {
            Log.e("error", "从服务器获取官方保养设置出错  sn=" + sn + "e:"
                    + e.getMessage());
        }

        return mSetting;
    }

    private MaintainOfficialSetting getMaintainOfficialSettingFromLocal(
            String sn) {
        MaintainOfficialSetting mSetting = null;

        Cursor cursor = null;

        try {
            // sqlEscapeString wraps the value in single quotes and escapes embedded quotes, which
            // is why %s in the template has no quotes around it. String.valueOf turns a null sn
            // into the text null.
            cursor = SqliteManager.getInstance().executeQuery(
                    String.format(
                            SELECT_MAINTAIN_OFFICAL,
                            DatabaseUtils.sqlEscapeString(String.valueOf(sn))));
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                mSetting = new MaintainOfficialSetting();
                mSetting.parseDataFromLocalDb(cursor);
            } else {
                Log.e("error", "从本地获取官方保养设置失败，本地无数据。  sn=" + sn);
            }
        } catch (Exception e) {
            Log.e("error", "从本地获取官方保养设置出错  sn=" + sn + "e:"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mSetting;
    }

    /**
     * Returns null when the query yields no rows or fails before the list exists, which is what
     * makes exec ask the server. Otherwise it returns one MaintainPeriod per row, in cursor order.
     */
    private List<MaintainPeriod> getMaintainPeriodsFromLocal(String sn) {
        List<MaintainPeriod> mList = null;

        Cursor cursor = null;

        try {
            cursor = SqliteManager.getInstance().executeQuery(
                    String.format(
                            SELECT_MAINTAIN_PERIOD,
                            DatabaseUtils.sqlEscapeString(String.valueOf(sn))));

            if (cursor != null && cursor.getCount() > 0) {
                mList = new ArrayList<MaintainPeriod>();
                while (cursor.moveToNext()) {
                    MaintainPeriod mPeriod = new MaintainPeriod();
                    mPeriod.parseDataFromLocalDb(cursor);
                    mList.add(mPeriod);
                }
            }
        } catch (Exception e) {
            Log.e("error", "从本地获取保养周期数据出错  sn=" + sn + "e:"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mList;
    }

    /**
     * On success the local rows for sn are deleted first, and each received period is inserted as
     * it is parsed, so the local table is rebuilt from the server list. An empty Info array clears
     * the rows and returns an empty list.
     */
    private List<MaintainPeriod> getMaintainPeriodFromServer(String userid,
                                                             String sn) {
        List<MaintainPeriod> mList = null;
        try {
            JSONObject jsParams = new JSONObject();
            jsParams.put(Vars.UserId.name(), userid);
            jsParams.put("Sn", sn);

            SocketUtil su = new SocketUtil();
            JSONObject jResult = su.sendAndWait("1089", jsParams);
            String strStateCode = jResult.optString("StateCode");
            if (strStateCode.equals("0000")) {
                // 删除本地保养周期
                SqliteManager.getInstance().executeNoQuery(
                        String.format(
                                DELETE_MAINTAIN_PERIOD,
                                DatabaseUtils.sqlEscapeString(
                                        String.valueOf(sn))));
                mList = new ArrayList<MaintainPeriod>();
                // If Info is missing or an element is malformed, the exception is logged and the
                // list built so far is returned, after the local rows have already been deleted.
                for (int i = 0; i < jResult.getJSONArray("Info").length(); i++) {
                    MaintainPeriod mPeriod = new MaintainPeriod();
                    mPeriod.serialize(jResult.getJSONArray("Info")
                            .getJSONObject(i));
                    // 保存到本地
                    SqliteManager.getInstance().executeNoQuery(
                            mPeriod.getInsertCmd());
                    mList.add(mPeriod);
                }
            } else {
                Log.e("error", "从服务器获取保养周期失败  ret:" + jResult.toString());
            }
        } catch (Exception e) {
            Log.e("error", "从服务器获取保养周期失败  sn=" + sn + " e:"
                    + e.getMessage());
        }
        return mList;
    }
}
