/*
 * Answers VC1004 with today's acceleration and engine maximums and the change in average
 * acceleration since yesterday. It follows the same steps as the fuel summary command. It checks
 * that vcmd is "VC1004", loads PerformanceFinder rows for yesterday through today, and matches
 * them by yyyyMMdd date string. Values are written only when today's ma_len is positive. scode
 * reports success or the failure branch that was taken.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 查询OBD关键属性值 */
public class VC1004 implements VirtualCommand {

	@Override
	public String exec(String param) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(param);
			String strVcmd = jsonParams.getString("vcmd");
			if(strVcmd.equals("VC1004")){
				PerformanceFinder pFinder = new PerformanceFinder();
				
				//获取前一天日期，格式为：20070206
				Date yesterdayDate = new Date(new Date().getTime() - 24*60*60*1000);
				String strYesterday = DateUtil.getDate_yyyyMMdd(yesterdayDate);
				//获取当前日期，格式为：20070207
				String strToday=  DateUtil.getDate_yyyyMMdd(new Date());
				//查询昨天和今天的数据
				JSONArray jsonArray = pFinder.getContinueDaysPerformances(yesterdayDate, new Date());
				
				//define variables
				double todayMaLen = 0,todayHighestAcclt = 0,todayLowestAcclt = 0,todayAvgAcclt = 0,yesterdayAvgAcclt = 0.0;
				// These maximums are read with getInt, so a row holding a non-integer value throws
				// and is skipped by the empty catch, which leaves that day's fields at 0.
				int todayMaxEnload = 0,todayMaxCoolTemp = 0,todayMaxRpm = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jObject = jsonArray.getJSONObject(i);
						if(jObject.getString("date").equals(strYesterday)){
							yesterdayAvgAcclt =  jObject.getJSONObject("info").getDouble("accel_lot");
						}else if(jObject.getString("date").equals(strToday)){
							JSONObject jsADay = jObject.getJSONObject("info");
							todayMaLen = jsADay.getDouble("ma_len");
							todayHighestAcclt = jsADay.getDouble("max_accel_lot");
							todayLowestAcclt = jsADay.getDouble("min_accel_lot");
							todayAvgAcclt = jsADay.getDouble("accel_lot");
							todayMaxEnload = jsADay.getInt("max_enload");
							todayMaxCoolTemp = jsADay.getInt("max_cool_temp");
							todayMaxRpm = jsADay.getInt("max_rpm");
						}
					} catch (Exception e) {
					}
				}
				
				//只有在今日行程大于零时才得出数据结果
				if(todayMaLen > 0){
					jsonObject.put("ma_len", StringUtil.formatDouble2Decimal(todayMaLen));
					jsonObject.put("max_accel_lot",  StringUtil.formatDouble2Decimal(todayHighestAcclt));
					jsonObject.put("min_accel_lot",  StringUtil.formatDouble2Decimal(todayLowestAcclt));
					jsonObject.put("accel_lot",  StringUtil.formatDouble2Decimal(todayAvgAcclt));
					jsonObject.put("max_enload", todayMaxEnload);
					jsonObject.put("max_cool_temp", todayMaxCoolTemp);
					jsonObject.put("max_rpm", todayMaxRpm);

					// Example: today's average is 1.2 and yesterday's is 1.5, which gives (1.2 -
					// 1.5) / 1.5 = -0.2, written as "-0.2000" with trend "D". When yesterday's
					// average is 0, the index stays 0 and the trend is "F".
					double accltIndex = 0;
					if(yesterdayAvgAcclt != 0){
						accltIndex = (double)(todayAvgAcclt - yesterdayAvgAcclt) / yesterdayAvgAcclt;
						jsonObject.put("accel_index", String.format("%.4f", accltIndex));
					}else{
						jsonObject.put("accel_index", "暂无数据");
					}

					if(accltIndex > 0){
						jsonObject.put("accel_index_trend", "U");
					}else if(accltIndex == 0){
						jsonObject.put("accel_index_trend", "F");
					}else{
						jsonObject.put("accel_index_trend", "D");
					}
				}
				// scode "0000" is set whether or not today had any distance, so an empty result
				// still counts as success.
				jsonObject.put("scode", "0000");
			}else{
				jsonObject.put("scode", "3302");//vcmd参数异常
			}
		} catch (IOException e) {
			// Unlike the other branch, a failing put here prints its stack trace. In both branches
			// the reply is still returned.
			try {
				jsonObject.put("scode", "3311");//IO异常
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			try {
				jsonObject.put("scode", "3301");//内部异常
			} catch (JSONException e1) {}
		}
		return jsonObject.toString();
	}

}
