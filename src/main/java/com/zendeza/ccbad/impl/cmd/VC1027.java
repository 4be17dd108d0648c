/*
 * Handles VC1027 by comparing the accel_lot figure from PerformanceFinder for the current week,
 * Monday to now, with the previous Monday-to-Sunday week. If the current week has a positive
 * ma_len, its result object gains accel_index and accel_index_trend. scode ends as 0000, or as
 * 3311 for IOException and 3301 for other exceptions.
 */
package com.zendeza.ccbad.impl.cmd;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VC1027 implements VirtualCommand {

	@Override
	public String exec(String param) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(param);
			String strVcmd=jsonParams.getString("vcmd");
			if (!strVcmd.equals("VC1027")) {// 失败--错误命令字
				jsonObject.put("scode", "3302");
			} else {
				PerformanceFinder pFinder = new PerformanceFinder();

				// 计算本周时间范围

				Calendar calendar = Calendar.getInstance();
				// Sunday=1 and Monday=2, so Thursday gives 3 days back, and Sunday's -1 is turned
				// into 6.
				int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
						- Calendar.MONDAY ;
				if (todayOfWeek < 0) {
					todayOfWeek = 6;
				}

				// 取当前时间
				Date endDate = new Date();
				// 取本周一时间
				Date startDate = new Date(endDate.getTime() - todayOfWeek
						* 1000L * 60L * 60L * 24L);
				// The start is now minus whole days and keeps the current time of day: Thursday
				// 09:00 gives Monday 09:00.
				JSONObject jObject = pFinder.getContinueDaysPerformance(//本周
						startDate, endDate);
				if (jObject.getDouble("ma_len") > 0) {
					jsonObject = jObject;// 复制关键数据到返回包

					// 计算本周平均加速度
					double thisWeekAvgAcclt = jsonObject.getDouble("accel_lot");
					
					// 计算上周时间范围
					endDate = new Date(startDate.getTime() - 1000L * 60L * 60L
							* 24L);// 取上周日
					// 取上周一时间
					startDate = new Date(endDate.getTime() - 1000L * 60L * 60L
							* 24L * (6L));
					// 计算上周平均加速度
					jObject = pFinder.getContinueDaysPerformance(startDate,
							endDate);// 上周
					// This figure covers last Monday to last Sunday, one day before this week's
					// start, each at the current time of day.
					double lastWeekAvgAcclt = jObject.getDouble("accel_lot");// 上周平均加速度
					// 计算同比指数
					double accltIndex = 0.0;
					if (lastWeekAvgAcclt != 0) {
						// For example, 1.2 this week and 1.5 last week give -0.2, written as
						// "-0.2000" with trend D.
						accltIndex = (thisWeekAvgAcclt - lastWeekAvgAcclt)
								/ lastWeekAvgAcclt;
						jsonObject.put("accel_index",
								String.format("%.4f", accltIndex));
					} else {
						// A zero previous value leaves accltIndex at 0, so the trend is F.
						jsonObject.put("accel_index", "暂无数据");
					}

					// 判断指数变化趋势
					if (accltIndex > 0) {
						jsonObject.put("accel_index_trend", "U");// U升 D降 F不变
					} else if (accltIndex == 0) {
						jsonObject.put("accel_index_trend", "F");
					} else {
						jsonObject.put("accel_index_trend", "D");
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
