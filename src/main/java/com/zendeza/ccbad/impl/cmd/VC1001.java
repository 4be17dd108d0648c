/*
 * Answers the VC1001 command with today's fuel cost, distance and consumption figures plus the
 * change in per-100 km consumption since yesterday. The request must carry vcmd "VC1001".
 * PerformanceFinder returns rows for yesterday through today, and the two days are picked out by
 * their yyyyMMdd date strings. Metrics are written only when today's ma_len is positive. Every
 * reply ends with an scode field: "0000" on success, otherwise the code for the check or exception
 * that stopped it.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 今日油耗统计信息查询 */
public class VC1001 implements VirtualCommand {

	@Override
	public String exec(String param)  {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(param);
			String strVcmd = jsonParams.getString("vcmd");
			if(strVcmd.equals("VC1001")){
				PerformanceFinder pFinder = new PerformanceFinder();
				
				//获取前一天日期，格式为：20070206
				Date yesterdayDate = new Date(new Date().getTime() - 86400000L);
				String strYesterday = DateUtil.getDate_yyyyMMdd(yesterdayDate);
				//获取当前日期，格式为：20070207
				String strToday=  DateUtil.getDate_yyyyMMdd(new Date());
				//查询昨天和今天的数据
				JSONArray jsonArray = pFinder.getContinueDaysPerformances(yesterdayDate, new Date());
				
				//define variables
				double todayECost = 0,todayMaLen = 0,todayFcP100 = 0,yesterdayFcP100 = 0,todayFcPh = 0;
				long todayTravelLen = 0;
				// Rows are matched by date string alone. A row missing any of the read keys throws
				// inside the inner try and is skipped, so that day's variables keep their 0
				// defaults.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jObject = jsonArray.getJSONObject(i);
						if(jObject.getString("date").equals(strYesterday)){
							yesterdayFcP100 =  jObject.getJSONObject("info").getDouble("fc_p100");
						}else if(jObject.getString("date").equals(strToday)){
							JSONObject jsADay = jObject.getJSONObject("info");
							todayECost = jsADay.getDouble("fuel_cost");
							todayMaLen = jsADay.getDouble("ma_len");
							todayFcP100 = jsADay.getDouble("fc_p100");
							todayFcPh = jsADay.getDouble("fc_ph");
							todayTravelLen = jsADay.getLong("travel_len");
						}
					} catch (Exception e) {
					}
				}
				
				//只有在今日行程大于零时才得出数据结果
				if(todayMaLen > 0){
					jsonObject.put("fuel_cost", StringUtil.formatDouble1Decimal(todayECost));
					jsonObject.put("ma_len", StringUtil.formatDouble2Decimal(todayMaLen));
					jsonObject.put("fc_p100", StringUtil.formatDouble2Decimal(todayFcP100));
					jsonObject.put("fc_ph", StringUtil.formatDouble2Decimal(todayFcPh));
					jsonObject.put("travel_len", todayTravelLen);
					
					// When yesterday's value is 0 the index stays 0, so fc_index holds the no-data
					// text and the trend becomes "F". Example: today 8.4 and yesterday 8.0 give
					// (8.4 - 8.0) / 8.0 = 0.05, written as "0.0500" with trend "U".
					double fcIndex = 0;
					if(yesterdayFcP100 != 0){
						fcIndex = (double)(todayFcP100 - yesterdayFcP100) / yesterdayFcP100;
						jsonObject.put("fc_index", String.format("%.4f", fcIndex));
					}else{
						jsonObject.put("fc_index", "暂无数据");
					}
					if(fcIndex > 0){
						jsonObject.put("fc_index_trend", "U");
					}else if(fcIndex == 0){
						jsonObject.put("fc_index_trend", "F");
					}else{
						jsonObject.put("fc_index_trend", "D");
					}
				}
				
				// Success is also reported when today's ma_len is 0, so a reply carrying only
				// scode "0000" means no driving has been recorded for today.
				jsonObject.put("scode", "0000");
			}else{
				jsonObject.put("scode", "3302");//vcmd参数错误
			}
		} catch (IOException e) {
			// This branch is reached only through a call in the try block that declares
			// IOException. Its nested try keeps a failing put from escaping, so the reply is still
			// returned.
			try {
				jsonObject.put("scode", "3311");//IO错误
			} catch (Exception e1) {}
		} catch (Exception e) {
			// Any other failure lands here, including unparsable param JSON or a missing vcmd key.
			try {
				jsonObject.put("scode", "3301");//内部异常
			} catch (JSONException e1) {}
		}
		
		return jsonObject.toString();
	}

}
