/*
 * Fetches mileage snapshots for the last connected device over a range of calendar days, and picks
 * the source by age. Days within the last LOCAL_SAVE_DAYS come from the local SQLite mileage
 * table, older days come from the server over a socket request, and a range that straddles the
 * cutoff is split between the two. The Date overloads turn their arguments into yyyyMMdd strings
 * and pass them to the String overload, which computes the cutoff and dispatches to
 * getLocalSnapshot or getServerSnapshot. Both sources log their own errors and return whatever
 * they collected.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MileageSnapshotFinder
{
    /**
     * Ranges that end before now minus this many days are fetched from the server; 365 days is
     * 31,536,000,000 ms in the calculation below.
     */
    public static final int LOCAL_SAVE_DAYS = 365;
    /**
     * Selects rows for one device whose begin_time lies inclusively between the bounds and whose
     * travel_len is positive, oldest first; the slots take the device id and two getDate_LONGTIME
     * strings.
     */
    private static String SELECT_MILEAGE = "select * from mileage where device_id = '%s' and (begin_time between datetime('%s') and datetime('%s')) and travel_len > 0 order by begin_time asc;";
    /**
     * Bounds end_time rather than begin_time, so a trip that began before the lower bound but
     * ended after it is included.
     */
    private static String SELECT_MILEAGE_BY_ENDTIME = "select * from mileage where device_id = '%s' and end_time >= datetime('%s') and end_time <= datetime('%s') and travel_len > 0 order by begin_time asc;";
    
    /**
     * Read once when the finder is constructed; a finder built before another device connects
     * keeps using the earlier id.
     */
    private final String deviceId = CommonData.LastConnectedDevice.ObdDeviceId;
    
    /**
     * Passes the same day as both ends, which the String overload widens to 00:00:00 through
     * 23:59:59 of that day.
     */
    public List<MileageSnapshot> getAdaySnapshot(Date date) throws IllegalArgumentException, IOException
    {
        if (date == null)
        {
            throw new IllegalArgumentException("date is null!");
        }
        
        String strDate = DateUtil.getDate_yyyyMMdd(date);
        
        return getContinueDaysSnapshot(strDate, strDate);
    }
    
    public List<MileageSnapshot> getContinueDaysSnapshot(Date beginDate, Date endDate) throws IllegalArgumentException,
            IOException
    {
        if (beginDate == null)
        {
            throw new IllegalArgumentException("beginDate is null!");
        }
        
        if (endDate == null)
        {
            throw new IllegalArgumentException("endDate is null!");
        }
        
        String begin = DateUtil.getDate_yyyyMMdd(beginDate);
        String end = DateUtil.getDate_yyyyMMdd(endDate);
        
        return getContinueDaysSnapshot(begin, end);
    }
    
    public List<MileageSnapshot> getContinueDaysSnapshot(String strStartDate, String strEndDate)
            throws IllegalArgumentException, IOException
    {
        if (strStartDate == null)
        {
            throw new IllegalArgumentException("strStartDate is null!");
        }
        if (strEndDate == null)
        {
            throw new IllegalArgumentException("strEndDate is null!");
        }
        
        List<MileageSnapshot> mList = new ArrayList<MileageSnapshot>();
        
        // 本地数据库保存时长
        final long time = 1000L * 60 * 60 * 24 * LOCAL_SAVE_DAYS;
        
        // 本地保存期限的起始日期
        Date lastMonthBeginDate = new Date(new Date().getTime() - time);
        // Only hours, minutes and seconds are zeroed, so the cutoff lands at the start of the day
        // LOCAL_SAVE_DAYS ago.
        lastMonthBeginDate.setHours(0);
        lastMonthBeginDate.setMinutes(0);
        lastMonthBeginDate.setSeconds(0);
        
        Date startDate = DateUtil.parseDate(strStartDate);
        Date endDate = DateUtil.parseDate(strEndDate);
        
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);
        
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setSeconds(59);
        
        // Example: start 400 days ago and end 300 days ago take the middle branch; the local part
        // covers the cutoff (365 days ago) to the end, and the server part covers the start to 366
        // days ago.
        if (endDate.getTime() < lastMonthBeginDate.getTime())
        {
            // 全部去服务器获取
            mList = getServerSnapshot(strStartDate, strEndDate);
        }
        else if (startDate.getTime() < lastMonthBeginDate.getTime())
        {
            // 跨服务器和本地
            mList = getLocalSnapshot(lastMonthBeginDate, endDate);
            // One day before the cutoff, so the server range ends on the day before local data
            // begins and no day is fetched from both sources.
            Date lastTowMonthEndDate = new Date(lastMonthBeginDate.getTime() - 1000L * 60 * 60 * 24);
            List<MileageSnapshot> sList = getServerSnapshot(strStartDate, DateUtil.getDate_yyyyMMdd(lastTowMonthEndDate));
            
            // Server rows follow the local ones, so the combined list is not in begin-time order;
            // PerformanceFinder groups by day and does not rely on that order.
            for (int i = 0; i < sList.size(); i++)
            {
                try
                {
                    mList.add(sList.get(i));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // 全部去本地数据库里获取
            mList = getLocalSnapshot(startDate, endDate);
            
        }
        
        return mList;
    }
    
    /**
     * Sends the inclusive yyyyMMdd range as command 1066 and reads each element of the reply's
     * Info array into a MileageSnapshot. A bad element is logged and skipped, and a failed request
     * is logged and returns what was gathered, possibly nothing, so an empty list does not
     * distinguish no data from a failure.
     */
    private List<MileageSnapshot> getServerSnapshot(String strStartDate, String strEndDate)
    {
        JSONObject jsParams = new JSONObject();
        List<MileageSnapshot> mList = new ArrayList<MileageSnapshot>();
        
        try
        {
            jsParams.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
            jsParams.put("DeviceId", deviceId);
            jsParams.put("BeginDate", strStartDate);
            jsParams.put("EndDate", strEndDate);
            jsParams.put("Action", "3");
        }
        catch (Exception e)
        {
            Log.e("error", "getContinueDaysSnapshot", e);
        }
        
        try
        {
            JSONObject jsonObject = new SocketUtil().sendAndWait("1066",
                    jsParams);
            JSONArray jsonArray = jsonObject.getJSONArray("Info");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    MileageSnapshot mSnapshot = new MileageSnapshot();
                    mSnapshot.serialize(jsonArray.getJSONObject(i));
                    mList.add(mSnapshot);
                }
                catch (Exception e)
                {
                    Log.e("error", "getServerSnapshot", e);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("error", "获取服务器里程快照出错startDate=" + strStartDate + " endData=" + strEndDate + e.getMessage());
        }
        
        return mList;
    }
    
    /**
     * A null cursor gives an empty list, and an exception partway through keeps the rows already
     * read.
     */
    private List<MileageSnapshot> getLocalSnapshot(Date startDate, Date endDate)
    {
        List<MileageSnapshot> mList = new ArrayList<MileageSnapshot>();
        
        Cursor cursor = null;
        try
        {
            String queryStr = String.format(SELECT_MILEAGE, deviceId, DateUtil.getDate_LONGTIME(startDate),
                    DateUtil.getDate_LONGTIME(endDate));
            cursor = SqliteManager.getInstance().executeQuery(queryStr);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    MileageSnapshot mSnapshot = new MileageSnapshot();
                    mSnapshot.parseDataFromLocalDb(cursor);
                    mList.add(mSnapshot);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("error", "获取本地里程快照出错startDate=" + DateUtil.getDate_yyyyMMdd(startDate) + " endData="
                    + DateUtil.getDate_yyyyMMdd(endDate), e);
        }
        // The cursor is closed after the try block, so it is released whether the rows were read
        // or an exception was logged.
        if (cursor != null)
        {
            cursor.close();
        }
        return mList;
    }
    
    /**
     * Returns local rows whose end_time lies between startTime and the current moment.
     */
    public List<MileageSnapshot> getLocalSnapshot(Date startTime)
    {
        List<MileageSnapshot> mList = new ArrayList<MileageSnapshot>();
        
        Cursor cursor = null;
        try
        {
            String queryStr = String.format(SELECT_MILEAGE_BY_ENDTIME, deviceId, DateUtil.getDate_LONGTIME(startTime),
                    DateUtil.getDate_LONGTIME(new Date()));
            cursor = SqliteManager.getInstance().executeQuery(queryStr);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    MileageSnapshot mSnapshot = new MileageSnapshot();
                    mSnapshot.parseDataFromLocalDb(cursor);
                    mList.add(mSnapshot);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("error", "获取本地里程快照出错mileageEndDate=" + DateUtil.getDate_yyyyMMdd(startTime), e);
        }
        
        if (cursor != null)
        {
            cursor.close();
        }
        
        return mList;
    }
}
