/*
 * Handles VC1025 by comparing average fuel use per 100 km for the current week, Monday to now,
 * with the previous Monday-to-Sunday week. Both figures come from
 * PerformanceFinder.getContinueDaysPerformance. When the current week has a positive ma_len, that
 * result object is returned with fc_index and fc_index_trend added. IOException maps to 3311 and
 * other failures to 3301.
 */
package com.zendeza.ccbad.impl.cmd;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VC1025 implements VirtualCommand {

	@Override
	public String exec(String param) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(param);
			String strVcmd=jsonParams.getString("vcmd");
			if (!strVcmd.equals("VC1025")) {// 失败--错误命令字
				jsonObject.put("scode", "3302");
			} else {
				PerformanceFinder pFinder = new PerformanceFinder();
				
				Calendar calendar = Calendar.getInstance();
				// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so Monday gives 0 and Wednesday
				// gives 2. Sunday gives -1, which is mapped to 6 days back.
				int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
						- Calendar.MONDAY;
				if (todayOfWeek < 0) {
					todayOfWeek = 6;
				}

				// 取当前时间
				Date endDate = new Date();
				// 取本周一时间
				Date startDate = new Date(endDate.getTime() - todayOfWeek
						* 1000L * 60L * 60L * 24L);
				// Whole days are subtracted from now, so the start keeps the current time of day.
				// On a Wednesday at 09:00 the start is Monday at 09:00.
				JSONObject jObject = pFinder.getContinueDaysPerformance(
						startDate, endDate);
				if (jObject.getDouble("ma_len") > 0) {
					// The response reuses the finder's object, so all its fields are returned
					// alongside the added ones.
					jsonObject = jObject;// 复制关键数据到返回包

					// 计算本周平均百公里油耗
					double thisWeekFcP100 = jsonObject.getDouble("fc_p100");
					
					// 计算上周时间范围
					endDate = new Date(startDate.getTime() - 1000L * 60L * 60L * 24L);// 取上周日
					// 取上周一时间
					startDate = new Date(endDate.getTime() - 1000L * 60L * 60L
							* 24L * (6L));
					// 计算上周平均百公里油耗
					jObject = pFinder.getContinueDaysPerformance(startDate,
							endDate);
					// The previous week runs from one day before this week's start, last Sunday,
					// back six more days to last Monday.
					double lastWeekFcP100 = jObject.getDouble("fc_p100");// 上周平均油耗
					// 计算同比指数
					double fcIndex = 0.0;
					if (lastWeekFcP100 != 0) {
						// This gives the relative change: 8.4 this week and 8.0 last week give
						// 0.05, written as "0.0500" with trend U.
						fcIndex = (thisWeekFcP100 - lastWeekFcP100)
								/ lastWeekFcP100;
						jsonObject.put("fc_index",
								String.format("%.4f", fcIndex));
					} else {
						// With a zero previous figure fcIndex stays 0, so the trend is reported as
						// F.
						jsonObject.put("fc_index", "暂无数据");
					}

					// 判断指数变化趋势
					if (fcIndex > 0) {
						jsonObject.put("fc_index_trend", "U");// U升 D降 F不变
					} else if (fcIndex == 0) {
						jsonObject.put("fc_index_trend", "F");
					} else {
						jsonObject.put("fc_index_trend", "D");
					}
				}
				jsonObject.put("scode", "0000");
			}
		} catch (IOException ie) {
			try {
				jsonObject.put("scode", "3311");
			} catch (Exception e1) {
			}
		} catch (Exception e) {
			try {
				jsonObject.put("scode", "3301");
			} catch (JSONException e1) {
			}
		}
		return jsonObject.toString();
	}

}
