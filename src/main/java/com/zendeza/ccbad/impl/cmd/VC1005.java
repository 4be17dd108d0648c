/*
 * Answers the VC1005 command with per-day acceleration values between start_date and end_date,
 * plus week and month groups that average those day values. exec checks the command name and both
 * dates, takes the day list from PerformanceFinder and walks it once in order. For the open week
 * and the open month it keeps a running sum and count; when a day's week or month number differs
 * from the open one, the open group is written out and a new one starts with that day. Status goes
 * in scode: 0000 on success, 3302 for a wrong vcmd, 3303 for unparseable dates, 3311 for an
 * IOException and 3301 for any other failure.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加速度计算，请求用户指定时间之间的各天的加速度值。
 * 
 */
public class VC1005 implements VirtualCommand {

	@Override
	public String exec(String params) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(params);
			String strVcmd = jsonParams.getString("vcmd");
			if (!strVcmd.equals("VC1005")) {
				jsonObject.put("scode", "3302");
			} else {
				// A parse failure is swallowed here, so a date left null reaches the 3303 branch
				// instead of the outer 3301 handler.
				Date startDate = null;
				Date endDate = null;
				try {
					startDate = DateUtil.parseDate(jsonParams
							.getString("start_date"));
					endDate = DateUtil.parseDate(jsonParams.getString("end_date"));
				} catch (Exception e) {
				}
				if (startDate == null || endDate == null) {
					jsonObject.put("scode", "3303");
				} else {
					Calendar calendar = Calendar.getInstance();
					String weekString = "";
					String monthString = "";
					String beginDayOfWeek = "";
					String beginDayOfMonth = "";
					// The value -1 in week, month and both sums means no group is open or no value
					// has been added yet; the counts track only the days that added a value.
					int week = -1;
					int month = -1;
					double weekAcclt = -1;
					double monthAcclt = -1;
					int weekCount = 0;
					int monthCount = 0;
					JSONArray jsonArray = new JSONArray();
					JSONArray jArrayWeek = new JSONArray();
					JSONArray jArrayMonth = new JSONArray();
					PerformanceFinder finder = new PerformanceFinder();
					// Days are grouped only by comparing with the open group, so this list must be
					// in date order; a week or month number seen again after a gap opens a second
					// group.
					JSONArray jArray = finder.getContinueDaysPerformances(
							startDate, endDate);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						JSONObject jsDay = new JSONObject();
						try {
							String date = jObject.optString("date");
							calendar.setTime(DateUtil.parseDate(date));
							int year = calendar.get(Calendar.YEAR);
							int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
							// A Sunday takes the previous week number, so it closes the week
							// before it rather than opening a new one; a Sunday in week 1 takes
							// the open group's number instead, which is -1 if it is the first day.
							if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
								if (weekOfYear == 1) {
									weekOfYear = week;
								} else {
									weekOfYear--;
								}
							}
							int monthOfYear = calendar.get(Calendar.MONTH) + 1;
							// month
							if (month == -1) {
								month = monthOfYear;
								monthString = year + "年" + monthOfYear + "月";
								beginDayOfMonth = date;
							} else if (month != monthOfYear) {
								JSONObject jObjectMonth = new JSONObject();
								jObjectMonth.put("month", monthString);
								jObjectMonth
										.put("begin_day_of_month", beginDayOfMonth);
								if (monthAcclt != -1 && monthCount != 0) {
									monthAcclt = monthAcclt / monthCount;
									jObjectMonth.put("accel_lot", StringUtil
											.formatDouble2Decimal(monthAcclt));
								}
								jArrayMonth.put(jObjectMonth);
								monthAcclt = -1;
								monthCount = 0;
								month = monthOfYear;
								monthString = year + "年" + monthOfYear + "月";
								beginDayOfMonth = date;
							}
							// week
							if (week == -1) {
								week = weekOfYear;
								beginDayOfWeek = date;
								// Calendar can put the last days of December in week 1 of the next
								// year, so such days are labelled with year + 1, e.g. a
								// late-December day of year Y in week 1 becomes (Y+1)年1周.
								if (monthOfYear == 12 && weekOfYear == 1) {
									weekString = (year + 1) + "年" + weekOfYear
											+ "周";
								} else {
									weekString = year + "年" + weekOfYear + "周";
								}

							} else if (week != weekOfYear) {
								JSONObject jObjectWeek = new JSONObject();
								jObjectWeek.put("week", weekString);
								jObjectWeek.put("begin_day_of_week", beginDayOfWeek);
								if (weekAcclt != -1 && weekCount != 0) {
									weekAcclt = weekAcclt / weekCount;
									jObjectWeek.put("accel_lot", StringUtil
											.formatDouble2Decimal(weekAcclt));
								}

								jArrayWeek.put(jObjectWeek);
								weekAcclt = -1;
								weekCount = 0;
								week = weekOfYear;
								beginDayOfWeek = date;
								if (monthOfYear == 12 && weekOfYear == 1) {
									weekString = (year + 1) + "年" + weekOfYear
											+ "周";
								} else {
									weekString = year + "年" + weekOfYear + "周";
								}
							}
							//day
							jsDay.put("date", date);
							// Every day shows its own accel_lot when info is present, but only
							// values above zero enter the week and month sums.
							if (jObject.has("info")) {
								JSONObject info = jObject.getJSONObject("info");
								double avgAcclt = info.getDouble("accel_lot");
								jsDay.put("accel_lot", StringUtil
										.formatDouble2Decimal(avgAcclt));
								if (avgAcclt > 0) {
									if (weekAcclt == -1) {
										weekAcclt = avgAcclt;
									} else {
										weekAcclt += avgAcclt;
									}
									if (monthAcclt == -1) {
										monthAcclt = avgAcclt;
									} else {
										monthAcclt += avgAcclt;
									}
									weekCount++;
									monthCount++;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A day that failed above, such as one with a bad date or a missing
						// accel_lot, is still appended with whatever fields were set before the
						// error.
						jsonArray.put(jsDay);
					}
					//month
					JSONObject jObjectMonth = new JSONObject();
					jObjectMonth.put("month", monthString);
					jObjectMonth.put("begin_day_of_month", beginDayOfMonth);
					if (monthAcclt != -1 && monthCount != 0) {
						jObjectMonth.put("accel_lot", StringUtil
								.formatDouble2Decimal(monthAcclt / monthCount));
					}
					jArrayMonth.put(jObjectMonth);
					//week
					JSONObject jObjectWeek = new JSONObject();
					jObjectWeek.put("week", weekString);
					jObjectWeek.put("begin_day_of_week", beginDayOfWeek);
					if (weekAcclt != -1 && weekCount != 0) {
						jObjectWeek.put("accel_lot", StringUtil
								.formatDouble2Decimal(weekAcclt / weekCount));
					}
					jArrayWeek.put(jObjectWeek);

					jsonObject.put("accel_info", jsonArray);
					jsonObject.put("week_accel_info", jArrayWeek);
					jsonObject.put("month_accel_info", jArrayMonth);
					jsonObject.put("scode", "0000");
				}
			}
		} catch (IOException e) {
			// The IOException clause must stay before the general one; on either error the
			// response keeps any fields already put.
			e.printStackTrace();
			try {
				jsonObject.put("scode", "3311");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				jsonObject.put("scode", "3301");
			} catch (JSONException e1) {
			}
		}
		return jsonObject.toString();
	}
}
