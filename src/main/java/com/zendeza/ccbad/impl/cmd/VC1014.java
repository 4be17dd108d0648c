/*
 * Builds a fuel-consumption report for the connected device's last maintenance period. exec picks
 * a flag-1 maintain_data record: the newest one, or the nearest before or after currentdate
 * depending on req_type. It reads daily figures between that record's init_time and lutime through
 * PerformanceFinder. The reply carries lm_ma, lm_time and fc_info, a day list padded to 20 entries
 * with zero days before the maintenance date. GET_BAO_YANG_DATA is an instance field that exec may
 * rewrite, so it must be set before GetBaoYangDate(String) reads it. Any empty lookup returns an
 * empty fc_info with lm_ma 0.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.util.CommonData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VC1014 implements VirtualCommand
{
	// 本地数据库中，执行此查询，返回查询到的"保养日期 init_time,最后更新时间 lutime,保养公里数 lm_ma,dma"
	private String GET_BAO_YANG_DATA = "select * from " +
			"(select init_time,lutime,lm_ma,dma from maintain_data " +
			"where sn ='%s' and maintegerain_flag=1) order by lutime desc limit 1;";
	
	@Override
	public String exec(String arg) {
		JSONObject reqJsonObject = null;
		JSONObject result = new JSONObject();
		
		try
		{
			reqJsonObject = new JSONObject(arg);
			// Without a vcmd key the reply is 3302.
			if (reqJsonObject.has("vcmd")) 
			{
				result.put("scode", "0000");
				String strvcmd = reqJsonObject.getString("vcmd");
				if (!strvcmd.equals("VC1014"))
				{
					result.put("scode", "3302");
					return result.toString();
				}
				
				result.put("scode", "0000");
				String currentdate = "";//查询日期，为空时取默认的保养数据
				// The currentdate key is required, or the reply is 3303; an empty value keeps the
				// default query.
				if (reqJsonObject.has("currentdate")) 
				{
					currentdate = reqJsonObject.getString("currentdate");
					
					if (!currentdate.equals(""))
					{
						// 获取上一周期/下一周期的本地保养数据
						String req_type = reqJsonObject.getString("req_type");
						// A missing req_type throws and ends as 3301. "0" reads rows with lutime
						// before currentdate and "1" rows after. lutime is compared as text. "0"
						// uses the newest match and "1" the oldest.
						if (req_type == null || !req_type.equals("0") && !req_type.equals("1"))
						{
							result.put("scode", "3303");
							return result.toString();
						}
						
						// Doubling single quotes keeps the date inside its SQL string literal.
						String escapedDate = currentdate.replace("'", "''");
						// These queries have no limit, but GetBaoYangDate reads only the first
						// row.
						if (req_type.equals("0"))
						{
							GET_BAO_YANG_DATA = "select * from " +
									"(select init_time,lutime,lm_ma,dma from maintain_data " +
									"where sn ='%s' and maintegerain_flag=1 and lutime<'"+escapedDate+"') order by lutime desc;";
						}
						if (req_type.equals("1"))
						{
							GET_BAO_YANG_DATA = "select * from " +
									"(select init_time,lutime,lm_ma,dma from maintain_data " +
									"where sn ='%s' and maintegerain_flag=1 and lutime>'"+escapedDate+"') order by lutime asc;";
						}
					}
				} else
				{
					result.put("scode", "3303");
					return result.toString();
				}
				
				// 保养相关的日期和公里数
				String sn = CommonData.LastConnectedDevice.ObdSn;
				JSONObject tmpJS = GetBaoYangDate(sn);
				
				// GetBaoYangDate sets all four keys together, so their absence means no matching
				// row or a failed query.
				if (!tmpJS.has("lm_ma") && !tmpJS.has("lutime"))
				{
					// 没有查到保养数据
					result.put("fc_info", new JSONArray());
					result.put("lm_ma", 0);
					result.put("lm_time", "");
					result.put("scode", "0000");
					return result.toString();
				}
				
				// 如果当前传入的日期为空 检查是否存在未保养的记录
				JSONObject curJS = null;
				// With no date given, an unmaintained (flag 0) row must also exist; curJS is used
				// only for this check.
				if (currentdate.equals(""))
				{
					curJS = GetBaoYangDate();
					if (!curJS.has("lm_ma") || !curJS.has("lutime"))
					{
						// 没有未保养的记录
						result.put("fc_info", new JSONArray());
						result.put("lm_ma", 0);
						result.put("lm_time", "");
						result.put("scode", "0000");
						return result.toString();
					}
				}
				
				// 获取起始的时间
				SimpleDateFormat dfString = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				SimpleDateFormat dfDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String startdatestr = tmpJS.getString("init_time");
				String enddatestr = tmpJS.getString("lutime");
				Date startDate = null;
				Date endDate = null;
				startDate = dfString.parse(startdatestr);
				endDate = dfDate.parse(enddatestr);
				PerformanceFinder finder = new PerformanceFinder();
				// Each element holds a date and an info object whose fc_p100 is read below, kept
				// in the order returned.
				JSONArray jSONArray = finder.getContinueDaysPerformances(startDate, endDate);
				// 以上皆为了获取一个油耗的list
				if (jSONArray.length() == 0)// 没有该区间的油耗 直接返回
				{
					result.put("fc_info", new JSONArray());
					result.put("lm_ma", 0);
					result.put("lm_time", "");
					result.put("scode", "0000");
					return result.toString();
				} else// 有该区间的油耗 拼数据
				{
					JSONObject jSONObject = new JSONObject();
					// lm_ma is rounded to two decimals, so 1234.567 becomes 1234.57.
					jSONObject.put("lm_ma",
							FormatFloat(Float.valueOf(tmpJS.getString("lm_ma"))));//当前里程
					jSONObject.put("lm_time", tmpJS.get("lutime"));//当前更新时间
					jSONObject.put("scode", "0000");//是否成功
					
					// 取当次保养日起的年、月、日
					int year = Integer.valueOf(tmpJS.getString("init_time")
							.split(" ")[0].split("-")[0]);
					int month = Integer.valueOf(tmpJS.getString("init_time")
							.split(" ")[0].split("-")[1]);
					int day = Integer.valueOf(tmpJS.getString("init_time")
							.split(" ")[0].split("-")[2]);
					
					JSONArray tempjr = new JSONArray();
					for (int i = 0; i < jSONArray.length(); i++)
					{
						JSONObject jb = jSONArray.getJSONObject(i);
						String date = jb.getString("date");
						
						String fc_100km = "0.0";
						// Days without an fc_p100 value are reported as "0.0".
						if (!jb.getJSONObject("info").has("fc_p100"))
						{
							fc_100km = "0.0";
						} else
						{
							fc_100km = jb.getJSONObject("info").getString("fc_p100");
						}
						// 把当前油耗重新拼进数组
						JSONObject jo = new JSONObject();
						jo.put("date", date);
						jo.put("fc_100km", fc_100km);
						tempjr.put(jo);
					}
					// 在保养日之前补足共20天的空油耗数据
					JSONArray tempInfo = new JSONArray();
					// The number of padding entries is 20 minus the days found, so 5 days give 15
					// and 20 or more give none. Days count back from the day before init_time.
					// Within that month, reaching day 0 moves to the last day of the previous month
					// (December of the previous year before January), and after that each entry is
					// one day lower. With init day 2 in March and three entries the days are 01
					// March, then 28 (or 29) and 27 February. Dates are written as yyyyMMdd.
					for (int i = 0; i < 20 - jSONArray.length(); i++)
					{
						if (month == Integer.valueOf(tmpJS.getString("init_time")
															.split(" ")[0]
															.split("-")[1]))// 如果间隔的月份与当次保养的月份一致
						{
							if (--day<=0)
							{
								month -= 1;
								if (month <= 0)
								{
									month = 12;
									year -= 1;
								}
								Calendar cal = Calendar.getInstance();
								cal.set(year, month - 1, 1);
								day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
							}
							
							// Year is followed by a two-digit month and a two-digit day.
							tempInfo.put(
									new JSONObject().put("date",
										String.format("%d%s%s", year, month < 10 ? "0" + month : month,
													(day < 10 ? "0" + day : day))).put(
																"fc_100km", "0.0"));
						}
						else
						{
							tempInfo.put(new JSONObject().put("date",
										String.format("%d%s%s", year, month < 10 ? "0" + month : month,
													(--day < 10 ? "0" + day : day))).put(
																	"fc_100km", "0.0"));
						}
					}
					// 由于所添加的数据是日期逐渐变小 所以调换数组的内部顺序
					JSONArray finalInfo= new JSONArray();
					// Padding was built newest first, so reversing it puts the oldest day first,
					// followed by the found days in their own order.
					for (int i = tempInfo.length()-1; i>-1 ; i--) 
					{
						finalInfo.put(tempInfo.get(i));
					}
					// 然后把当前周期内的油耗数据添加进去 让空的数据在前面 
					for (int i = 0; i < tempjr.length(); i++) 
					{
						finalInfo.put(tempjr.get(i));
					}
					jSONObject.put("fc_info", finalInfo);
					return jSONObject.toString();
				}
			} 
			else 
			{
				result.put("scode", "3302");
			}
		} catch (Exception e)
		{
			Log.e("error", "VC1014 exec", e);
			try
			{
				result.put("scode", "3301");
			} catch (JSONException e2)
			{
				e2.printStackTrace();
			}
		}
		
		return result.toString();
	}
	
	/**
	 * 从本地查询保养日期
	 * @return 保养日期相关信息
	 */
	private JSONObject GetBaoYangDate(String sn) {
		Cursor cursor = null;
		JSONObject jSONObject = new JSONObject();
		
		try {
			String sqlString = String.format(GET_BAO_YANG_DATA, sn);
			cursor = SqliteManager.getInstance().executeQuery(sqlString);
			
			if (!(cursor.getCount() == 0)) {
				while (cursor.moveToNext()) {
					jSONObject.put("init_time", cursor.getString(0));
					String lutime = cursor.getString(1);
					jSONObject.put("lutime", lutime);
					jSONObject.put("lm_ma", cursor.getFloat(2));
					jSONObject.put("dma",cursor.getFloat(3) );
					break;
				}
			}
		} catch (Exception e) {
			Log.e("error", "VC1014 GetBaoYangDate", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e1) {
				}
			}
		}

		return jSONObject;
	}
	
	/**
	 * Same row reading as above, but with a fixed query for the newest flag-0 row of the connected
	 * serial.
	 */
	private JSONObject GetBaoYangDate() {
		Cursor cursor = null;
		JSONObject jSONObject = new JSONObject();
		String tmpSql = "select * from "
				+ "(select init_time,lutime,lm_ma,dma from maintain_data "
				+ "where sn ='%s' and maintegerain_flag=0) order by lutime desc limit 1;";
		String sn = CommonData.LastConnectedDevice.ObdSn;
		
		try {
			String sql = String.format(tmpSql, sn);
			cursor = SqliteManager.getInstance().executeQuery(sql);
			if (!(cursor.getCount() == 0)) {
				while (cursor.moveToNext()) {
					jSONObject.put("init_time", cursor.getString(0));
					String lutime = cursor.getString(1);
					jSONObject.put("lutime", lutime);
					jSONObject.put("lm_ma", cursor.getFloat(2));
					jSONObject.put("dma", cursor.getFloat(3));
					break;
				}
			}
		} catch (Exception e) {
			Log.e("error", "VC1014 GetBaoYangDate", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e1) {
				}
			}
		}

		return jSONObject;
	}
	
	/**
	 * 根据给定的数字返回小数点后两位的数字
	 */
	private float FormatFloat(float num) {
		float flaot = 0f;
		DecimalFormat dformat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		System.out.println(dformat.format(num));
		flaot = Float.valueOf(dformat.format(num));
		return flaot;
	}
}
