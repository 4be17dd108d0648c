/*
 * Handles VC1028 by comparing accel_lot for the current month to date with the whole previous
 * month, both from PerformanceFinder. A positive ma_len for the current month returns that result
 * with accel_index and accel_index_trend added; otherwise only scode 0000 is sent. IOException
 * yields 3311 and other errors yield 3301.
 */
package com.zendeza.ccbad.impl.cmd;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VC1028 implements VirtualCommand {

	@Override
	public String exec(String param) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(param);
			if (!jsonParams.getString("vcmd").equals("VC1028")) {// 失败--错误命令字
				jsonObject.put("scode", "3302");
			} else {
				PerformanceFinder pFinder = new PerformanceFinder();

				// 取当前时间
				Date endDate = new Date();
				// 取本月第一天
				Date startDate = (Date) endDate.clone();
				// Only the day changes, so on the 20th at 18:00 the start is the 1st at 18:00.
				startDate.setDate(1);
				JSONObject jObject = pFinder.getContinueDaysPerformance(
						startDate, endDate);
				if (jObject.getDouble("ma_len") > 0) {
					jsonObject = jObject;// 复制关键数据到返回包

					// 计算本月平均加速度
					double thisMonthAvgAcclt = jsonObject.getDouble("accel_lot");
					
					// 计算上月时间范围
					endDate = new Date(startDate.getTime() - 1000L * 60L * 60L
							* 24L);// 取上月最后一天
					// The last day of the previous month, moved to day 1, gives that month's
					// start.
					startDate = (Date) endDate.clone();
					startDate.setDate(1);// 取上月第一天
					// 计算上月平均加速度
					jObject = pFinder.getContinueDaysPerformance(startDate,
							endDate);
					double lastMonthAvgAcclt = jObject.getDouble("accel_lot");// 上月平均加速度
					// 计算同比指数
					double accltIndex = 0.0;
					if (lastMonthAvgAcclt != 0) {
						// For example, 2.0 this month and 1.6 last month give 0.25, written as
						// "0.2500" with trend U.
						accltIndex = (thisMonthAvgAcclt - lastMonthAvgAcclt)
								/ lastMonthAvgAcclt;
						jsonObject.put("accel_index",
								String.format("%.4f", accltIndex));
					} else {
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
