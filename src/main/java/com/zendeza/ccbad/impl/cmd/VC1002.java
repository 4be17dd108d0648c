/*
 * Answers VC1002 with per-day fuel figures for a date range, weekly and monthly per-100 km
 * averages, and a Y-axis maximum for a chart. Once start_date and end_date parse, the method walks
 * the PerformanceFinder rows in order, placing each row in a week and a month with a Calendar.
 * When the week or month number changes, the finished group is written to its array and its
 * accumulators are reset. After the loop, the last open week and month are written. A group
 * average is its total fc divided by its total ma_len, times 100, capped at 49.99.
 */
package com.zendeza.ccbad.impl.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 按日、周、月统计指定日期范围内百公里油耗的查询 */
public class VC1002 implements VirtualCommand {

	@Override
	public String exec(String param){
		
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(param);
			String strVcmd =  jsonParams.getString("vcmd");
			if(strVcmd.equals("VC1002")){
				//规格参数传入解析
				Date beginDate = null,endDate = null;
				// Any exception while reading or parsing either date leaves that date null, which
				// leads to scode 3303 below.
				try {
					String strStartDate = jsonParams.getString("start_date");
					String strEndDate = jsonParams.getString("end_date");
					beginDate = DateUtil.parseDate(strStartDate);
					endDate = DateUtil.parseDate(strEndDate);
				} catch (Exception e) {}
				
				//如果日期不正确，返回3303
				if(beginDate != null && endDate != null){
					//define vairables
					Calendar calendar = Calendar.getInstance();
					String weekString = "", monthString = "" ,beginDayOfWeek = "",beginDayOfMonth = "";
					// A value of -1 in week or month means no group is open yet; this makes the
					// first row start a group instead of closing one.
					int week = -1,month = -1;
					// A fuel total of -1 means the group has no row with info yet. Such a group is
					// written without fc_100km, because its per-100 km value would not be
					// meaningful.
					double weekFc = -1.0,weekMa = 0.0,monthFc = -1.0,monthMa = 0.0;
					String lastFcP100 = "0";
					
					//声明需要返回的JsonArray
					JSONArray jsonArray = new JSONArray();
					JSONArray jArrayWeek = new JSONArray();
					JSONArray jArrayMonth = new JSONArray();
					
					//execute query
					JSONArray jArray = new PerformanceFinder().getContinueDaysPerformances(beginDate,endDate);
					// A group is closed only when the number differs from the previous row's
					// number, so rows for one week or month must arrive one after another.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						JSONObject jsDay = new JSONObject();
						try {
									String date = jObject.optString("date");
									calendar.setTime(DateUtil.parseDate(date));
									int year = calendar.get(Calendar.YEAR);
									int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
									// A Sunday is counted with the week number one lower, so it
									// joins the days before it. On a Sunday in week 1 the current
									// week number is reused instead of stepping back to 0.
									if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
										if(weekOfYear == 1){
											weekOfYear = week;//第一周的周日，周数定为计算的上一周的周数
										}else{
											weekOfYear--;//其它周的周日，归入上一周计算
										}
									}
									int monthOfYear = calendar.get(Calendar.MONTH)+1;
									if(month == -1){//标记第一次进入的循环
										month = monthOfYear;
										monthString = year+"年"+monthOfYear+"月";
										beginDayOfMonth = date;
									}else if(month != monthOfYear){//如果与记录值不符，先将已有数据算出来，然后置非法
										JSONObject jObjectMonth = new JSONObject();
										jObjectMonth.put("month", monthString);
										jObjectMonth.put("begin_day_of_month", beginDayOfMonth);
										if(monthFc != -1 && monthMa != 0){
											// Example: fc totals 12.6 over ma_len 150 gives 12.6 /
											// 150 * 100 = 8.4. Any result above 49.99 is stored as
											// 49.99.
											double fcp100 = (monthFc / monthMa) * 100;
											if(fcp100 > 49.99){
												fcp100 = 49.99;
											}
											jObjectMonth.put("fc_100km", StringUtil.formatDouble2Decimal(fcp100));
										}
										jArrayMonth.put(jObjectMonth);
										monthFc = -1;
										monthMa = 0;
										month = monthOfYear;
										monthString = year+"年"+monthOfYear+"月";
										beginDayOfMonth = date;
									}
									if(week == -1){//标记第一次进入的循环
										week = weekOfYear;
										beginDayOfWeek = date;
										// A December date that Calendar puts in week 1 belongs to
										// next year's first week, so it is labelled with year + 1
										// and is not shown as week 1 of the current year.
										if(monthOfYear == 12 && weekOfYear == 1){
											weekString = (year+1)+"年"+weekOfYear+"周";
										}else{
											weekString = year+"年"+weekOfYear+"周";
										}
									}else if(week != weekOfYear){
										JSONObject jObjectWeek = new JSONObject();
										jObjectWeek.put("week", weekString);
										jObjectWeek.put("begin_day_of_week", beginDayOfWeek);
										if(weekFc != -1 && weekMa != 0){
											double fcp100 = (weekFc / weekMa) * 100;
											if(fcp100 > 49.99){
												fcp100 = 49.99;
											}
											jObjectWeek.put("fc_100km", StringUtil.formatDouble2Decimal(fcp100));
										}
										jArrayWeek.put(jObjectWeek);
										weekFc = -1;
										weekMa = 0;
										week = weekOfYear;
										beginDayOfWeek =  date;
										if(monthOfYear == 12 && weekOfYear == 1){
											weekString = (year+1)+"年"+weekOfYear+"周";
										}else{
											weekString = year+"年"+weekOfYear+"周";
										}
									}
									// Every row adds a day entry, even without info. An exception
									// part-way still adds the partly filled jsDay, because the put
									// at the end of the loop sits outside this try.
									jsDay.put("date", jObject.get("date"));
									if(jObject.has("info")){
										JSONObject info = jObject.getJSONObject("info");
										// lastFcP100 keeps the value from the last row that has
										// info, and the Y-axis maximum below is derived from it.
										lastFcP100 = info.getString("fc_p100");
										String fcPh = info.getString("fc_ph");
										jsDay.put("fc_100km", StringUtil.formatDouble2Decimal(lastFcP100));
										jsDay.put("fc_ph", StringUtil.formatDouble2Decimal(fcPh));
										//加一个周百公里油耗和月百公里油耗的计算
										double fc = NumberUtil.toDouble(info.optString("fc"));
										double ma = NumberUtil.toDouble(info.optString("ma_len"));
										weekMa += ma;
										monthMa += ma;
										if(weekFc == -1){
											weekFc = fc;
										}else{
											weekFc += fc;
										}
										if(monthFc == -1){
											monthFc = fc;
										}else{
											monthFc += fc;
										}
									}
								
						}catch (Exception e) {}
						jsonArray.put(jsDay);
					}

					//大循环结束后，处理剩余部分
					JSONObject jObjectMonth = new JSONObject();
					jObjectMonth.put("month", monthString);
					jObjectMonth.put("begin_day_of_month", beginDayOfMonth);
					if(monthFc != -1 && monthMa != 0){
						double fcp100 = (monthFc / monthMa) * 100;
						if(fcp100 > 49.99){
							fcp100 = 49.99;
						}
						jObjectMonth.put("fc_100km", StringUtil.formatDouble2Decimal(fcp100));
					}
					jArrayMonth.put(jObjectMonth);
					JSONObject jObjectWeek = new JSONObject();
					jObjectWeek.put("week", weekString);
					jObjectWeek.put("begin_day_of_week", beginDayOfWeek);
					if(weekFc != -1 && weekMa != 0){
						double fcp100 = (weekFc / weekMa) * 100;
						if(fcp100 > 49.99){
							fcp100 = 49.99;
						}
						jObjectWeek.put("fc_100km", StringUtil.formatDouble2Decimal(fcp100));
					}
					jArrayWeek.put(jObjectWeek);
					
					//检查是否有固定的y轴最大值，如果没有，则以最后一组数据的百公里油耗来计算
					String maxYAxis = CommonData.getString(CommonData.LastConnectedDevice.ObdSn);
					if(TextUtils.isEmpty(maxYAxis)){
						double fc = NumberUtil.toDouble(lastFcP100);
						if(fc > 0){
							
							// 在满足Y轴上限不低于当前油耗8个单位的情况下，最大不超过30
							if(fc <= 22){
								maxYAxis = (8 + (int)fc) +"";
							}else{
								maxYAxis = "30";
							}
							
							CommonData.putString(CommonData.LastConnectedDevice.ObdSn, maxYAxis);
						}else{
							maxYAxis = "8";//默认8个单位
						}
					}
					//向客户端返回数据
					jsonObject.put("fc_info", jsonArray);
					jsonObject.put("week_fc_info", jArrayWeek);
					jsonObject.put("month_fc_info", jArrayMonth);
					jsonObject.put("max_y_axis", maxYAxis);
				
					jsonObject.put("scode", "0000");
				}else{
					jsonObject.put("scode", "3303");
				}
				
			}else{
				// The wrong-vcmd code here is 3002, while VC1001 and VC1004 use 3302.
				jsonObject.put("scode", "3002");//vcmd不等于VC1002
			}
		} catch (IOException e) {
			try {
				jsonObject.put("scode", "3311");//IO错误
			} catch (Exception e1) {}
		} catch (Exception e) {
			try {
				jsonObject.put("scode", "3301");//内部异常
			} catch (JSONException e1) {}
		}
		return jsonObject.toString();
	}

}
