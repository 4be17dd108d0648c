/*
 * Builds fuel and driving statistics from mileage snapshots, both per day and over a whole period.
 * getContinueDaysPerformances loads snapshots through MileageSnapshotFinder and buckets them by
 * the calendar day of their begin time. It then emits one entry per day of the range, adding an
 * info object from getADayPerformanceBySnapshot for each day that had data.
 * getContinueDaysPerformance folds those daily info objects into one period summary, so the key
 * names written per day must match the ones read back there.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformanceFinder
{
    /**
     * 根据表格类获得一个时间段的性能
     * 
     * @param startDate
     *            开始时间
     * @param endDate
     *            结束时间
     * @return 性能
     * @throws IOException
     */
    public JSONObject getContinueDaysPerformance(Date startDate, Date endDate) throws IOException 
    {
        // Any exception other than IOException is logged, including the IllegalArgumentException
        // for a null date, and this object is then returned with whatever keys were already put,
        // often none.
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONArray jArray = getContinueDaysPerformances(startDate, endDate);
            double fcP100 = 0;
            double fuelCost = 0;
            double maLen = 0;
            double avgAcclt = 0;
            double highestAcclt = 0;
            double lowestAcclt = 0;
            double fc = 0;
            double idlingAndLowSpeedFc = 0;
            double idlingAndLowSpeedLen = 0;
            double fcPh = 0;
            long travelLen = 0;
            int maxEnload = 0;
            int maxCoolTemp = 0;
            int maxRpm = 0;
            int legalAvgAccltCount = 0; // 有效的平均急加速天数，平均急加速不为0，才认为是有效天数
            
            double hAcclt = 0;
            double lAcclt = 0;
            for (int i = 0; i < jArray.length(); i++)
            {
                 // Days without info are skipped, and an entry that throws is printed and the loop
                 // continues with the next day.
                 try{
                     JSONObject jsObject = jArray.getJSONObject(i);
                     if (jsObject.has("info")){
                        JSONObject jsDetail = jsObject.getJSONObject("info");
                        
                        fuelCost += jsDetail.getDouble("fuel_cost");
                        maLen += jsDetail.getDouble("ma_len");
                        fc += jsDetail.getDouble("fc");
                        travelLen += jsDetail.getLong("travel_len");
                        idlingAndLowSpeedFc += jsDetail.getDouble("idling_lowspeed_fc");
                        idlingAndLowSpeedLen += jsDetail.getDouble("idling_lowspeed_len");
                        
                        // Only positive daily averages count, so zero days do not pull the result
                        // down: daily values 2.0, 0 and 4.0 give (2.0 + 4.0) / 2 = 3.0. The result
                        // is a mean of daily means and is not weighted by each day's snapshot
                        // count.
                        double accel_lot = jsDetail.getDouble("accel_lot");
                        if (accel_lot > 0){
                            avgAcclt += accel_lot;
                            legalAvgAccltCount++;
                        }
                        
                        hAcclt = jsDetail.getDouble("max_accel_lot");
                        lAcclt = jsDetail.getDouble("min_accel_lot");
                        // Keeps the largest positive daily maximum; if no day has a positive
                        // value, highestAcclt stays 0.
                        if (hAcclt > 0)
                        {
                            if (hAcclt > highestAcclt || highestAcclt <= 0)
                            {
                                highestAcclt = hAcclt;
                            }
                            
                        }
                        if (lAcclt > lowestAcclt)
                        {
                            lowestAcclt = lAcclt;
                        }
                        
                        int hEnload = jsDetail.getInt("max_enload");
                        int hCoolTemp = jsDetail.getInt("max_cool_temp");
                        int hRpm = jsDetail.getInt("max_rpm");
                        // The maxima start at 0, so negative readings never replace them and a
                        // period without a positive reading reports 0.
                        if (hEnload > maxEnload)
                        {
                            maxEnload = hEnload;
                        }
                        if (hCoolTemp > maxCoolTemp)
                        {
                            maxCoolTemp = hCoolTemp;
                        }
                        if (hRpm > maxRpm)
                        {
                            maxRpm = hRpm;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            // Derived from summed fuel and distance rather than an average of daily fc_p100
            // values, so days with more distance weigh more: fc 6 over ma_len 80 gives 6 / 80 *
            // 100 = 7.5. With ma_len at 0 the value stays 0.
            if(maLen > 0)
                fcP100 = fc / maLen * 100;
            
            // Same 49.99 ceiling as the daily figure.
            if (fcP100 > 49.99)
            {
                fcP100 = 49.99;
            }
            
            if(legalAvgAccltCount > 0)
                avgAcclt = avgAcclt / legalAvgAccltCount;
            
            // Also derived from the summed pooled fuel and length: 0.5 over 1200 gives 0.5 / 1200
            // * 3600 = 1.5, capped at 9.99.
            if(idlingAndLowSpeedLen > 0)
            {
                fcPh = (idlingAndLowSpeedFc / idlingAndLowSpeedLen) * 3600;
                
                if(fcPh > 9.99){
                    fcPh = 9.99;
                }
            }
            
            jsonObject.put("fc_p100", StringUtil.formatDouble2Decimal(fcP100));
            // Fuel cost uses one decimal here, while the daily object uses two.
            jsonObject.put("fuel_cost", StringUtil.formatDouble1Decimal(fuelCost));
            jsonObject.put("ma_len", StringUtil.formatDouble2Decimal(maLen));
            jsonObject.put("accel_lot", StringUtil.formatDouble2Decimal(avgAcclt));
            jsonObject.put("max_accel_lot", StringUtil.formatDouble2Decimal(highestAcclt));
            jsonObject.put("min_accel_lot", StringUtil.formatDouble2Decimal(lowestAcclt));
            jsonObject.put("fc_ph", StringUtil.formatDouble2Decimal(fcPh));
            // travel_len and the three maxima are stored as numbers; the other keys go through the
            // StringUtil formatters.
            jsonObject.put("travel_len", travelLen);
            jsonObject.put("max_enload", maxEnload);
            jsonObject.put("max_cool_temp", maxCoolTemp);
            jsonObject.put("max_rpm", maxRpm);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            Log.e("error", "getContinueDaysPerformance", e);
        }
        
        return jsonObject;
    }
    
    /**
     * 根据表格类获得一个时间段每天的性能
     * 
     * @param startDate
     *            开始时间
     * @param endDate
     *            结束时间
     * @return 性能
     * @throws IOException
     */
    public JSONArray getContinueDaysPerformances(Date startDate, Date endDate) throws IllegalArgumentException,
            IOException
    {
        if (startDate == null)
        {
            throw new IllegalArgumentException("startDate is null!");
        }
        
        if (endDate == null)
        {
            throw new IllegalArgumentException("endDate is null!");
        }
        
        // Each element holds a yyyyMMdd date and, only for days with snapshots, an info object, so
        // the array has one entry per calendar day even when a day has no data.
        JSONArray jsonArray = new JSONArray();
        String strStartDate = DateUtil.getDate_yyyyMMdd(startDate);
        String strEndDate = DateUtil.getDate_yyyyMMdd(endDate);
        // This call is outside the try block, so an IOException from the finder reaches the
        // caller, while errors in the grouping below are only logged.
        List<MileageSnapshot> mList = new MileageSnapshotFinder().getContinueDaysSnapshot(strStartDate, strEndDate);
        try
        {
            HashMap<String, List<MileageSnapshot>> dateMap = new HashMap<String, List<MileageSnapshot>>();
            for (int i = 0; i < mList.size(); i++)
            {
                
                try
                {
                    MileageSnapshot mSnapshot = mList.get(i);
                    // MaBeginTime is read as epoch milliseconds and reduced to its yyyyMMdd day,
                    // which serves as the map key; a snapshot whose handling throws is printed and
                    // left out.
                    Date date = new Date(NumberUtil.toLong(mSnapshot.MaBeginTime));
                    String strDate = DateUtil.getDate_yyyyMMdd(date);
                    if (!dateMap.containsKey(strDate))
                    {
                        dateMap.put(strDate, new ArrayList<MileageSnapshot>());
                    }
                    dateMap.get(strDate).add(mSnapshot);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
            }
            
            // Both ends are cut to midnight so that deltaDay counts calendar days: a start at
            // 15:00 on one day and an end at 09:00 two days later give 2, so the range has three
            // entries. If endDate precedes startDate, deltaDay is negative and the array stays
            // empty.
            Date d2 = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate());
            Date d1 = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate());
            final long time = 1000 * 60 * 60 * 24;
            int deltaDay = (int) ((d2.getTime() - d1.getTime()) / time);
            ArrayList<String> dayList = new ArrayList<String>();
            for (int i = 0; i <= deltaDay; i++)
            {
                // Each day string comes from startDate plus i whole days of 86,400,000 ms, keeping
                // startDate's time of day.
                Date date = new Date(startDate.getTime() + i * time);
                dayList.add(DateUtil.getDate_yyyyMMdd(date));
            }
            
            for (int i = 0; i < dayList.size(); i++)
            {
                JSONObject jObject = new JSONObject();
                String date = dayList.get(i);
                jObject.put("date", date);
                
                JSONObject jsonObject = new JSONObject();
                // Days missing from the map get only the date key, which the has("info") check in
                // getContinueDaysPerformance skips.
                if (dateMap.containsKey(date))
                {
                    jsonObject = getADayPerformanceBySnapshot(dateMap.get(date));
                    jObject.put("info", jsonObject);
                }
                
                jsonArray.put(jObject);
            }
            
            dayList.clear();
            dateMap.clear();
        }
        catch (Exception e)
        {
            Log.e("error", "getContinueDaysPerformances", e);
        }
        
        return jsonArray;
    }
    
    /**
     * Computes sums, averages and maxima for one day's snapshots, reading their string fields
     * through NumberUtil. It follows the same rules as the period method and also writes fc,
     * idling_lowspeed_fc and idling_lowspeed_len, so that the period ratios can be rebuilt from
     * sums.
     */
    private JSONObject getADayPerformanceBySnapshot(List<MileageSnapshot> mList)
    {
        JSONObject jsonObject = new JSONObject();
        double fcP100 = 0;
        double fuelCost = 0;
        double maLen = 0;
        double avgAcclt = 0;
        double highestAcclt = 0;
        double lowestAcclt = 0;
        double fc = 0;
        double idlingFc = 0;
        double lowSpeedFc = 0;
        long idlingLen = 0;
        long lowSpeedLen = 0;
        double fcPh = 0;
        long travelLen = 0;
        int maxEnload = 0;
        int maxCoolTemp = 0;
        int maxRpm = 0;
        int legalAvgAccltCount = 0; // 有效的平均急加速记录数，平均急加速不为0，才认为是有效记录
        
        try
        {
            for (int i = 0; i < mList.size(); i++)
            {
                // A snapshot that throws during conversion is skipped silently; values already
                // added from it stay in the sums.
                try
                {
                    fuelCost += NumberUtil.toDouble(mList.get(i).Ecost);
                    maLen += NumberUtil.toDouble(mList.get(i).TravelMa);
                    fc += NumberUtil.toDouble(mList.get(i).Fc);
                    travelLen += NumberUtil.toLong(mList.get(i).TravelLen);
                    idlingFc += NumberUtil.toDouble(mList.get(i).IdlingFc);
                    lowSpeedFc += NumberUtil.toDouble(mList.get(i).LowSpeedFc);
                    idlingLen += NumberUtil.toLong(mList.get(i).IdlingLen);
                    lowSpeedLen += NumberUtil.toLong(mList.get(i).LowSpeedLen);
                    
                    // Only positive per-snapshot averages enter the mean: values 3.0 and 0 from
                    // two snapshots average to 3.0.
                    double acclt  = NumberUtil.toDouble(mList.get(i).AvgAcclt);
                    if (acclt > 0){
                        avgAcclt += acclt;
                        legalAvgAccltCount++;
                    }
                    
                    double hAcclt = NumberUtil.toDouble(mList.get(i).HighestAcclt);
                    double lAcclt = NumberUtil.toDouble(mList.get(i).LowestAcclt);
                    if (hAcclt > 0)
                    {
                        if (hAcclt > highestAcclt || highestAcclt <= 0)
                        {
                            highestAcclt = hAcclt;
                        }
                    }
                    if (lAcclt > lowestAcclt)
                    {
                        lowestAcclt = lAcclt;
                    }
                    
                    int hEnload = NumberUtil.toInt(mList.get(i).HighestEnload);
                    int hCoolTemp = NumberUtil.toInt(mList.get(i).HighestEncoolTemp);
                    int hRpm = NumberUtil.toInt(mList.get(i).HighestRpm);
                    if (hEnload > maxEnload)
                    {
                        maxEnload = hEnload;
                    }
                    if (hCoolTemp > maxCoolTemp)
                    {
                        maxCoolTemp = hCoolTemp;
                    }
                    if (hRpm > maxRpm)
                    {
                        maxRpm = hRpm;
                    }
                }
                catch (Exception e)
                {
                }
            }
            
            if(maLen > 0)
            {
                fcP100 = fc / maLen * 100;
            }
            
            if (fcP100 > 49.99)
            {
                fcP100 = 49.99;
            }
            
            //取平均急加速
            if(legalAvgAccltCount > 0){
                avgAcclt = avgAcclt / legalAvgAccltCount;
            }
            
            // Idling and low-speed fuel are pooled over their pooled length: 0.2 and 0.4 over
            // lengths 300 and 420 give 0.6 / 720 * 3600 = 3.0, capped at 9.99. If both lengths are
            // 0, fc_ph stays 0.
            if(idlingLen + lowSpeedLen > 0)
            {
                fcPh = ((idlingFc + lowSpeedFc) / (idlingLen + lowSpeedLen)) * 3600; // 转换成每小时的耗油
                
                if (fcPh > 9.99)
                {
                    fcPh = 9.99;
                }
            }
            
            jsonObject.put("fc_p100", StringUtil.formatDouble2Decimal(fcP100));
            jsonObject.put("fuel_cost", StringUtil.formatDouble2Decimal(fuelCost));
            jsonObject.put("ma_len", StringUtil.formatDouble2Decimal(maLen));
            jsonObject.put("accel_lot", StringUtil.formatDouble2Decimal(avgAcclt));
            jsonObject.put("max_accel_lot", StringUtil.formatDouble2Decimal(highestAcclt));
            jsonObject.put("min_accel_lot", StringUtil.formatDouble2Decimal(lowestAcclt));
            jsonObject.put("fc", StringUtil.formatDouble2Decimal(fc));
            jsonObject.put("fc_ph", StringUtil.formatDouble2Decimal(fcPh));
            jsonObject.put("travel_len", travelLen);
            jsonObject.put("idling_fc", StringUtil.formatDouble2Decimal(idlingFc));
            // These pooled values feed the period-level fc_ph, so changing their keys or meaning
            // also changes that result.
            jsonObject.put("idling_lowspeed_fc", StringUtil.formatDouble2Decimal(idlingFc + lowSpeedFc));
            jsonObject.put("idling_lowspeed_len", StringUtil.formatDouble2Decimal(idlingLen + lowSpeedLen));
            jsonObject.put("max_enload", maxEnload);
            jsonObject.put("max_cool_temp", maxCoolTemp);
            jsonObject.put("max_rpm", maxRpm);
        }
        catch (Exception e)
        {
            Log.e("error", "processADaySnapshot", e);
        }
        
        return jsonObject;
    }
}
