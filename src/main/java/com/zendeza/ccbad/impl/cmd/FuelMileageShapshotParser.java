/*
 * Turns a list of MileageSnapshot records into JSON arrays for display, in two forms. parse groups
 * each snapshot under the date of its start time and numbers the trips within each date. It gives
 * every trip a fixed list of labelled detail rows, and the date groups come out in sorted key
 * order. parseSummary adds the numeric fields of all snapshots together and emits one row per
 * total, each with its share of the matching total. The private helpers getPercent,
 * adjustPerHundred and convertTime build the summary's percentage and duration strings. parse
 * empties the caller's list when it finishes, so calling parseSummary with the same list
 * afterwards yields an empty array.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelMileageShapshotParser {
  /**
   * Values of the "level" key in parse's detail rows: LEVEL_1 marks a headline row, and LEVEL_2
   * marks a breakdown row listed under the preceding headline.
   */
  private static final String LEVEL_1 = "1";
  private static final String LEVEL_2 = "2";
  /**
   * Prefixes for itemName in the detail rows: headline rows get SPACE_1 and breakdown rows get the
   * longer SPACE_2, so the label text itself carries the nesting.
   */
  private static final String SPACE_1 = " ";
  private static final String SPACE_2 = "    ";

  /**
   * Returns an array of {"date", "list"} objects, one per distinct start date, and a null list
   * gives an empty array. Each element of "list" describes one snapshot. A snapshot whose fields
   * make any step throw is left out entirely, because the catch below swallows the exception
   * before the trip is added to its date group.
   */
  public static JSONArray parse(List<MileageSnapshot> mList) {
    JSONArray jsonArray = new JSONArray();
    if (mList != null) {
      // Key is the date string of a snapshot's start time; value collects that date's trip objects
      // in input order.
      HashMap<String, JSONArray> dateMap = new HashMap<String, JSONArray>();
      int i = 0;
      for (; i < mList.size(); i++) {
        try {
          MileageSnapshot mst = mList.get(i);
          // MaBeginTime and MaEndTime are read as epoch milliseconds in decimal strings; a
          // non-numeric or null value throws here and drops the snapshot.
          Date starTime = new Date(Long.parseLong(mst.MaBeginTime));
          Date endTime = new Date(Long.parseLong(mst.MaEndTime));
          String date = DateUtil.getDate_Chinese_STANDARD_DATE(starTime);
          // Trip number within its date: the first snapshot seen for a date gets 1, and later ones
          // get the current group size plus one. For example, the third snapshot on one date finds
          // two entries and is numbered 3. Numbering follows list order, not start time.
          int index = 1;
          if (!dateMap.containsKey(date)) {
            dateMap.put(date, new JSONArray());
          } else {
            index = (dateMap.get(date)).length() + 1;
          }
          JSONObject jObject = new JSONObject();
          jObject.put("name", "里程" + index);
          jObject.put("start_time", DateUtil.getTime_HHmmss(starTime));
          jObject.put("end_time", DateUtil.getTime_HHmmss(endTime));
          jObject.put("travel_len", mst.TravelLen);
          // Numeric fields are formatted to two decimals except fuel cost, which uses one decimal;
          // the detail rows below repeat the same formats.
          jObject.put("fc_p100", StringUtil.formatDouble2Decimal(mst.AvgFc));
          jObject.put("id", mst.MaId);
          jObject.put("ma_len", StringUtil.formatDouble2Decimal(mst.TravelMa));
          jObject.put("fuel_cost", StringUtil.formatDouble1Decimal(mst.Ecost));
          jObject.put("fc", StringUtil.formatDouble2Decimal(mst.Fc));
          jObject.put("mark", mst.FcMark);
          // An empty remark is replaced by a fixed prompt string; a null Remark throws here and
          // the snapshot is skipped.
          if (mst.Remark.equals("")) {
            jObject.put("remark", "长按添加备注");
          } else {
            jObject.put("remark", mst.Remark);
          }
          // Eighteen detail rows follow in fixed display order: distance with its low- and
          // high-speed split, then travel time with flameout, idling, low- and high-speed time.
          // Next come fuel with its idling, low- and high-speed split, fuel cost with the same
          // split, and finally average and top speed.
          JSONArray jArray = new JSONArray();
          JSONObject jsItem = new JSONObject();
          jsItem.put("itemName", SPACE_1 + "行驶里程");
          jsItem.put("data", StringUtil.formatDouble2Decimal(mst.TravelMa) + "KM");
          jsItem.put("level", LEVEL_1);
          jArray.put(jsItem);
          JSONObject jsItem1 = new JSONObject();
          jsItem1.put("itemName", SPACE_2 + "低速里程");
          jsItem1.put("data", StringUtil.formatDouble2Decimal(mst.LowSpeedTravelMa) + "KM");
          jsItem1.put("level", LEVEL_2);
          jArray.put(jsItem1);
          JSONObject jsItem2 = new JSONObject();
          jsItem2.put("itemName", SPACE_2 + "高速里程");
          jsItem2.put("data", StringUtil.formatDouble2Decimal(mst.HighSpeedTravelMa) + "KM");
          jsItem2.put("level", LEVEL_2);
          jArray.put(jsItem2);
          JSONObject jsItem3 = new JSONObject();
          jsItem3.put("itemName", SPACE_1 + "里程时间");
          // Durations go through NumberUtil.toLong and DateUtil.convertChineseFormatTime here,
          // whereas parseSummary formats them with its own convertTime.
          jsItem3.put("data", DateUtil.convertChineseFormatTime(
              Long.valueOf(NumberUtil.toLong(mst.TravelLen))));
          jsItem3.put("level", LEVEL_1);
          jArray.put(jsItem3);
          JSONObject jsItem4 = new JSONObject();
          jsItem4.put("itemName", SPACE_2 + "熄火时间");
          jsItem4.put("data", DateUtil.convertChineseFormatTime(
              Long.valueOf(NumberUtil.toLong(mst.FlameoutLen))));
          jsItem4.put("level", LEVEL_2);
          jArray.put(jsItem4);
          JSONObject jsItem5 = new JSONObject();
          jsItem5.put("itemName", SPACE_2 + "怠速时间");
          jsItem5.put("data", DateUtil.convertChineseFormatTime(
              Long.valueOf(NumberUtil.toLong(mst.IdlingLen))));
          jsItem5.put("level", LEVEL_2);
          jArray.put(jsItem5);
          JSONObject jsItem6 = new JSONObject();
          jsItem6.put("itemName", SPACE_2 + "低速(≤15KM/H)时间");
          jsItem6.put("data", DateUtil.convertChineseFormatTime(
              Long.valueOf(NumberUtil.toLong(mst.LowSpeedLen))));
          jsItem6.put("level", LEVEL_2);
          jArray.put(jsItem6);
          JSONObject jsItem7 = new JSONObject();
          jsItem7.put("itemName", SPACE_2 + "高速时间");
          jsItem7.put("data", DateUtil.convertChineseFormatTime(
              Long.valueOf(NumberUtil.toLong(mst.HighSpeedLen))));
          jsItem7.put("level", LEVEL_2);
          jArray.put(jsItem7);
          JSONObject jsItem8 = new JSONObject();
          jsItem8.put("itemName", SPACE_1 + "耗油总量");
          jsItem8.put("data", StringUtil.formatDouble2Decimal(mst.Fc) + "L");
          jsItem8.put("level", LEVEL_1);
          jArray.put(jsItem8);
          JSONObject jsItem9 = new JSONObject();
          jsItem9.put("itemName", SPACE_2 + "怠速耗油");
          jsItem9.put("data", StringUtil.formatDouble2Decimal(mst.IdlingFc) + "L");
          jsItem9.put("level", LEVEL_2);
          jArray.put(jsItem9);
          JSONObject jsItem10 = new JSONObject();
          jsItem10.put("itemName", SPACE_2 + "低速耗油");
          jsItem10.put("data", StringUtil.formatDouble2Decimal(mst.LowSpeedFc) + "L");
          jsItem10.put("level", LEVEL_2);
          jArray.put(jsItem10);
          JSONObject jsItem11 = new JSONObject();
          jsItem11.put("itemName", SPACE_2 + "高速耗油");
          jsItem11.put("data", StringUtil.formatDouble2Decimal(mst.HighSpeedFc) + "L");
          jsItem11.put("level", LEVEL_2);
          jArray.put(jsItem11);
          JSONObject jsItem12 = new JSONObject();
          jsItem12.put("itemName", SPACE_1 + "里程油费");
          // Only the total cost row carries GasLabel; the breakdown cost rows end with a single
          // space instead.
          jsItem12.put("data", "￥" + StringUtil.formatDouble1Decimal(mst.Ecost) + "  " + mst.GasLabel);
          jsItem12.put("level", LEVEL_1);
          jArray.put(jsItem12);
          JSONObject jsItem13 = new JSONObject();
          jsItem13.put("itemName", SPACE_2 + "怠速油费");
          jsItem13.put("data", "￥" + StringUtil.formatDouble1Decimal(mst.IdlingEcost) + " ");
          jsItem13.put("level", LEVEL_2);
          jArray.put(jsItem13);
          JSONObject jsItem14 = new JSONObject();
          jsItem14.put("itemName", SPACE_2 + "低速油费");
          jsItem14.put("data", "￥" + StringUtil.formatDouble1Decimal(mst.LowSpeedEcost) + " ");
          jsItem14.put("level", LEVEL_2);
          jArray.put(jsItem14);
          JSONObject jsItem15 = new JSONObject();
          jsItem15.put("itemName", SPACE_2 + "高速油费");
          jsItem15.put("data", "￥" + StringUtil.formatDouble1Decimal(mst.HighSpeedEcost) + " ");
          jsItem15.put("level", LEVEL_2);
          jArray.put(jsItem15);
          JSONObject jsItem16 = new JSONObject();
          jsItem16.put("itemName", SPACE_1 + "平均时速");
          jsItem16.put("data", mst.AvgSpeed + "KM/H");
          jsItem16.put("level", LEVEL_1);
          jArray.put(jsItem16);
          JSONObject jsItem17 = new JSONObject();
          jsItem17.put("itemName", SPACE_1 + "最高时速");
          jsItem17.put("data", mst.HighestSpeed + "KM/H");
          jsItem17.put("level", LEVEL_1);
          jArray.put(jsItem17);
          jObject.put("detail", jArray);
          // The trip joins its date group only after every row is built, so a failure part-way
          // adds nothing for that snapshot.
          dateMap.get(date).put(jObject);
          // close is called only after every field has been read from the snapshot.
          mst.close();
        } catch (Exception e) {
        }
      }
      // Keys are sorted in String natural order, so the group order follows how DateUtil formats
      // the date string.
      Object[] dates = dateMap.keySet().toArray();
      Arrays.sort(dates);
      for (i = 0; i < dates.length; i++) {
        JSONObject jObject = new JSONObject();
        try {
          jObject.put("date", dates[i]);
          jObject.put("list", dateMap.get(dates[i]));
          jsonArray.put(jObject);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // The list cleared here is the caller's own object, so it is empty after this call returns.
      dateMap.clear();
      mList.clear();
      return jsonArray;
    }
    return jsonArray;
  }

  /**
   * Adds up every numeric field over all snapshots and returns 18 rows of {name, value, percent,
   * isGroup}. isGroup true marks a total; false marks a part of the preceding total. Null or empty
   * input gives an empty array. Values are read with Float.parseFloat, so a single null or
   * non-numeric field aborts the loop, and because rows are only built after it, the result is
   * empty.
   */
  public static JSONArray parseSummary(List<MileageSnapshot> mList) {
    JSONArray jsonArray = new JSONArray();
    if ((mList == null) || (mList.size() == 0)) {
      return jsonArray;
    }
    float totalMa = 0.0F;
    float totalLowSpeedMa = 0.0F;
    float totalHighSpeedMa = 0.0F;
    float totalMaTime = 0.0F;
    float flameOutTime = 0.0F;
    float idlingTime = 0.0F;
    float lowSpeedTime = 0.0F;
    float highSpeedTime = 0.0F;
    float totalFc = 0.0F;
    float idlingFc = 0.0F;
    float lowSpeedFc = 0.0F;
    float highSpeedFc = 0.0F;
    float totalFcCost = 0.0F;
    float idlingFcCost = 0.0F;
    float lowSpeedFcCost = 0.0F;
    float highSpeedFcCost = 0.0F;
    // Accumulates each snapshot's AvgSpeed and is divided by the count after the loop, so it is an
    // unweighted mean: snapshots averaging 40 and 60 give 50 regardless of their distances.
    float avgSpeed = 0.0F;
    // Running maximum starting at 0, so negative speeds never replace it.
    float highestSpeed = 0.0F;
    int i = 0;
    try {
      for (; i < mList.size(); i++) {
        MileageSnapshot mas = mList.get(i);
        totalMa += Float.parseFloat(mas.TravelMa);
        totalLowSpeedMa += Float.parseFloat(mas.LowSpeedTravelMa);
        totalHighSpeedMa += Float.parseFloat(mas.HighSpeedTravelMa);
        totalMaTime += Float.parseFloat(mas.TravelLen);
        flameOutTime += Float.parseFloat(mas.FlameoutLen);
        idlingTime += Float.parseFloat(mas.IdlingLen);
        lowSpeedTime += Float.parseFloat(mas.LowSpeedLen);
        highSpeedTime += Float.parseFloat(mas.HighSpeedLen);
        totalFc += Float.parseFloat(mas.Fc);
        highSpeedFc += Float.parseFloat(mas.HighSpeedFc);
        idlingFc += Float.parseFloat(mas.IdlingFc);
        lowSpeedFc += Float.parseFloat(mas.LowSpeedFc);
        totalFcCost += Float.parseFloat(mas.Ecost);
        idlingFcCost += Float.parseFloat(mas.IdlingEcost);
        lowSpeedFcCost += Float.parseFloat(mas.LowSpeedEcost);
        highSpeedFcCost += Float.parseFloat(mas.HighSpeedEcost);
        avgSpeed += Float.parseFloat(mas.AvgSpeed);
        float currHighestSpeed = Float.parseFloat(mas.HighestSpeed);
        if (currHighestSpeed > highestSpeed)
          highestSpeed = currHighestSpeed;
      }
      avgSpeed /= mList.size();

      JSONObject jobj_1 = new JSONObject();
      jobj_1.put("name", "行驶总里程");
      jobj_1.put("value", StringUtil.formatDouble2Decimal(totalMa) + "KM");
      jobj_1.put("percent", "");
      jobj_1.put("isGroup", true);
      jsonArray.put(jobj_1);

      JSONObject jobj_2 = new JSONObject();
      jobj_2.put("name", " 低速里程");
      jobj_2.put("value", StringUtil.formatDouble2Decimal(totalLowSpeedMa) + "KM");
      jobj_2.put("percent", getPercent(new float[]{totalLowSpeedMa, totalMa}));
      jobj_2.put("isGroup", false);
      jsonArray.put(jobj_2);
      
      JSONObject jobj_3 = new JSONObject();
      jobj_3.put("name", " 高速里程");
      jobj_3.put("value", StringUtil.formatDouble2Decimal(totalHighSpeedMa) + "KM");
      // The high-speed distance share is 100 minus the rounded low-speed share rather than its own
      // ratio. For example, 30 KM low of 120 KM total gives 25, leaving 75 for high speed.
      jobj_3.put("percent", adjustPerHundred(new float[]{totalLowSpeedMa, totalMa}));
      jobj_3.put("isGroup", false);
      jsonArray.put(jobj_3);
      
      JSONObject jobj_4 = new JSONObject();
      jobj_4.put("name", "里程总时间");
      // convertTime treats the summed durations as seconds.
      jobj_4.put("value", convertTime(totalMaTime));
      jobj_4.put("percent", "");
      jobj_4.put("isGroup", true);
      jsonArray.put(jobj_4);
      
      JSONObject jobj_5 = new JSONObject();
      jobj_5.put("name", " 熄火时间");
      jobj_5.put("value", convertTime(flameOutTime));
      jobj_5.put("percent", getPercent(new float[]{flameOutTime, totalMaTime}));
      jobj_5.put("isGroup", false);
      jsonArray.put(jobj_5);
      
      JSONObject jobj_6 = new JSONObject();
      jobj_6.put("name", " 怠速时间");
      jobj_6.put("value", convertTime(idlingTime));
      jobj_6.put("percent", getPercent(new float[]{idlingTime, totalMaTime}));
      jobj_6.put("isGroup", false);
      jsonArray.put(jobj_6);
      
      JSONObject jobj_7 = new JSONObject();
      jobj_7.put("name", " 低速时间");
      jobj_7.put("value", convertTime(lowSpeedTime));
      jobj_7.put("percent", getPercent(new float[]{lowSpeedTime, totalMaTime}));
      jobj_7.put("isGroup", false);
      jsonArray.put(jobj_7);
      
      JSONObject jobj_8 = new JSONObject();
      jobj_8.put("name", " 高速时间");
      jobj_8.put("value", convertTime(highSpeedTime));
      // High-speed time gets the remainder after the flameout, idling and low-speed shares, so the
      // four time shares add up to 100 after rounding.
      jobj_8.put("percent", adjustPerHundred(new float[]{flameOutTime, idlingTime, lowSpeedTime, totalMaTime}));
      jobj_8.put("isGroup", false);
      jsonArray.put(jobj_8);
      
      JSONObject jobj_9 = new JSONObject();
      jobj_9.put("name", "总耗油量");
      jobj_9.put("value", StringUtil.formatDouble2Decimal(totalFc) + "L");
      jobj_9.put("percent", "");
      jobj_9.put("isGroup", true);
      jsonArray.put(jobj_9);
      
      JSONObject jobj_10 = new JSONObject();
      jobj_10.put("name", " 怠速耗油");
      jobj_10.put("value", StringUtil.formatDouble2Decimal(idlingFc) + "L");
      jobj_10.put("percent", getPercent(new float[]{idlingFc, totalFc}));
      jobj_10.put("isGroup", false);
      jsonArray.put(jobj_10);
      
      JSONObject jobj_11 = new JSONObject();
      jobj_11.put("name", " 低速耗油");
      jobj_11.put("value", StringUtil.formatDouble2Decimal(lowSpeedFc) + "L");
      jobj_11.put("percent", getPercent(new float[]{lowSpeedFc, totalFc}));
      jobj_11.put("isGroup", false);
      jsonArray.put(jobj_11);
      
      JSONObject jobj_12 = new JSONObject();
      jobj_12.put("name", " 高速耗油");
      jobj_12.put("value", StringUtil.formatDouble2Decimal(highSpeedFc) + "L");
      // The same remainder rule applies to fuel volume here and to fuel cost below.
      jobj_12.put("percent", adjustPerHundred(new float[]{idlingFc, lowSpeedFc, totalFc}));
      jobj_12.put("isGroup", false);
      jsonArray.put(jobj_12);
      
      JSONObject jobj_13 = new JSONObject();
      jobj_13.put("name", "里程总油费");
      jobj_13.put("value", "￥" + StringUtil.formatDouble2Decimal(totalFcCost));
      jobj_13.put("percent", "");
      jobj_13.put("isGroup", true);
      jsonArray.put(jobj_13);
      
      JSONObject jobj_14 = new JSONObject();
      jobj_14.put("name", " 怠速油费");
      jobj_14.put("value", "￥" + StringUtil.formatDouble2Decimal(idlingFcCost));
      jobj_14.put("percent", getPercent(new float[]{idlingFcCost, totalFcCost}));
      jobj_14.put("isGroup", false);
      jsonArray.put(jobj_14);
      
      JSONObject jobj_15 = new JSONObject();
      jobj_15.put("name", " 低速油费");
      jobj_15.put("value", "￥" + StringUtil.formatDouble2Decimal(lowSpeedFcCost));
      jobj_15.put("percent", getPercent(new float[]{lowSpeedFcCost, totalFcCost}));
      jobj_15.put("isGroup", false);
      jsonArray.put(jobj_15);
      
      JSONObject jobj_16 = new JSONObject();
      jobj_16.put("name", " 高速油费");
      jobj_16.put("value", "￥" + StringUtil.formatDouble2Decimal(highSpeedFcCost));
      jobj_16.put("percent", adjustPerHundred(new float[]{idlingFcCost, lowSpeedFcCost, totalFcCost}));
      jobj_16.put("isGroup", false);
      jsonArray.put(jobj_16);
      
      JSONObject jobj_17 = new JSONObject();
      jobj_17.put("name", "平均时速");
      // Speeds are formatted to two decimals here, while parse passes them through unformatted.
      jobj_17.put("value", StringUtil.formatDouble2Decimal(avgSpeed) + "KM/H");
      jobj_17.put("percent", "");
      jobj_17.put("isGroup", true);
      jsonArray.put(jobj_17);
      
      JSONObject jobj_18 = new JSONObject();
      jobj_18.put("name", "最高时速");
      jobj_18.put("value", StringUtil.formatDouble2Decimal(highestSpeed) + "KM/H");
      jobj_18.put("percent", "");
      jobj_18.put("isGroup", true);
      jsonArray.put(jobj_18);
    }catch (Exception e) {
      e.printStackTrace();
    }
    return jsonArray;
  }

  // Share of args[0] in args[1] as a percentage string
  private static String getPercent(float ...args) {
    // Exactly two values are required; any other count yields an empty string.
    if((args == null) || (args.length != 2)){
      return "";
    }
    float part = args[0];
    float total = args[1];
    // A zero total returns "0.0%" instead of dividing; otherwise, for example, 3 of 12 gives 25
    // before formatting.
    if(total == 0){
      return "0.0%";
    }
    String r = StringUtil.formatDouble2Decimal(part / total * 100);
    return r + "%";
  }
  
  /**
   * Formats a duration as hours, minutes and seconds, leaving out each zero unit: 3725 gives
   * 1小时2分5秒 and 3600 gives 1小时.
   */
  private static String convertTime(float seconds){
    if(seconds == 0){
      return "0秒";
    }
    // Fractions are truncated, so a positive value below one second passes the zero check above
    // but produces an empty string.
    int _seconds = (int)seconds;
    int hour = _seconds / 3600;
    int min = _seconds % 3600 / 60;
    int sec = _seconds % 60;
    StringBuilder sb = new StringBuilder();
    if(hour != 0){
      sb.append(hour).append("小时");
    }
    if(min != 0){
      sb.append(min).append("分");
    }
    if(sec != 0){
      sb.append(sec).append("秒");
    }
    return sb.toString();
  }
  
  // Remaining percentage so that the rounded parts (all but the last value, which is the total) add up to 100%
  private static String adjustPerHundred(float ... values){
    if((values == null) || (values.length == 0)){
      return "";
    }
    // The last argument is the total; every earlier argument is a part whose rounded percentage is
    // subtracted from 100.
    float totalValue = values[values.length - 1];
    // A zero total gives "0.0%", matching getPercent.
    if(totalValue == 0){
      return "0.0%";
    }
    float sum = 0.0f;
    // Each share is rounded by formatDouble2Decimal and parsed back before summing, so the
    // remainder absorbs the rounding. For example, parts 2 and 3 of total 10 give 20 and 30,
    // leaving 50. With a single argument the loop runs zero times and the result is 100.
    for(int i=0; i<values.length - 1; i++){
      float value = values[i];
      float per = value / totalValue * 100;
      sum += Float.parseFloat(StringUtil.formatDouble2Decimal(per));
    }
    String ret = StringUtil.formatDouble2Decimal(100 - sum);
    return ret + "%";
  }
}
