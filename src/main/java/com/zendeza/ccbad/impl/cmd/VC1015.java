/*
 * Answers a VC1015 JSON request with acceleration data tied to a maintenance record of the last
 * connected device. exec checks vcmd, currentdate and req_type, and rewrites the GET_BAO_YANG_DATA
 * query to pick the record just before or just after the given time. GetBaoYangDate(String) then
 * reads that record. Its init_time and lutime bound a PerformanceFinder lookup, whose per-day
 * min_accel_lot values are returned after zero-valued padding days that fill the array up to 20
 * entries. Any exception, such as a missing req_type or an unparsable time, ends in scode 3301.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;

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

/**
 * 获取加速度数据命令
 *
 */
public class VC1015  implements VirtualCommand{
	
	/**
	 * Query template with one %s for the serial number. GetBaoYangDate(String) reads only its
	 * first row, so the ORDER BY decides which record is used. exec assigns a new query to this
	 * instance field, and the new value stays in place for later calls on the same object.
	 */
	private String GET_BAO_YANG_DATA="select * from (select init_time,lutime,lm_ma,dma from maintain_data where sn ='%s' and maintegerain_flag=1) order by lutime desc;";
	
	@Override
	public String exec(String param) {
		JSONObject jsResult=new JSONObject();
		JSONObject jsParams;
		try {
			jsParams=new JSONObject(param);
			if(jsParams.has("vcmd")){
				String vcmd=jsParams.getString("vcmd");
				if(!vcmd.equals("VC1015")){
					jsResult.put("scode", "3302");
					return jsResult.toString();
				}
				else{
					jsResult.put("scode", "0000");//解析命令成功
					// currentdate must be present, but an empty value is allowed. It skips
					// req_type entirely and leaves the query in GET_BAO_YANG_DATA unchanged.
					if(!jsParams.has("currentdate")){
						jsResult.put("scode", "3302");//无效命令
						return jsResult.toString();
					}
					else{
						/*
						 * 这是正常命令
						 * */
						String currentDate=jsParams.getString("currentdate");
						if(!currentDate.equals("")){
						   String cmdType=jsParams.getString("req_type");//命令类型
							if(cmdType!=null
								   && (cmdType.equals("0")||
								   cmdType.equals("1"))){
								//命令类型合格：1：请求currentTime之后的数据,0：请求currentTime之前的数据
								// 转义单引号，避免拼接进SQL时被注入
								String safeDate=currentDate.replace("'", "''").replace("%", "%%");
								// The date is spliced into text that later goes through
								// String.format, so each % was doubled above to come back out as a
								// single one: 10% becomes 10%% and formats back to 10%. req_type 0
								// keeps records with lutime before the date, newest first, so the
								// first row is the closest earlier record.
								if(cmdType.equals("0")){
									GET_BAO_YANG_DATA="select * from (select init_time,lutime,lm_ma,dma from maintain_data where sn ='%s' and maintegerain_flag=1 and lutime<'"+safeDate+"') order by lutime desc;";
								}
								if(cmdType.equals("1")){
									// req_type 1 keeps later records in ascending order, so the
									// first row is the closest later record.
									GET_BAO_YANG_DATA="select * from (select init_time,lutime,lm_ma,dma from maintain_data where sn ='%s' and maintegerain_flag=1 and lutime>'"+safeDate+"') order by lutime asc;";
								}
							}
							else{
								jsResult.put("scode", "3303");//无效参数命令
								return jsResult.toString();
								
							}
						}
						// If LastConnectedDevice is null, the resulting exception returns 3301.
						String sn=CommonData.LastConnectedDevice.ObdSn;
						JSONObject baoYangDate=GetBaoYangDate(sn);
						// GetBaoYangDate returns an empty object when no row matches or the query
						// fails, so a missing key means no record. This check and the two below
						// answer with the same empty-data shape and scode 0000 rather than an
						// error.
						if(!baoYangDate.has("lm_ma")||!baoYangDate.has("lutime")){
							jsResult.put("accel_info", new JSONArray());//加速度值
							jsResult.put("lm_ma", 0);
							jsResult.put("lm_time", "");//获取距离上次保养时间
							jsResult.put("scode", "0000");
							return jsResult.toString();
						}
						else{
							/*
							 * currenttime为空，查找最近一次的数据
							 * 
							 * */
							if(currentDate.equals("")){
								// With no date, a record with maintegerain_flag=0 must also exist.
								// Only its presence is checked; its values are not used.
								JSONObject latestBaoYangDate=GetBaoYangDate();
								if(!latestBaoYangDate.has("lm_ma")||!latestBaoYangDate.has("lutime")){
									jsResult.put("accel_info", new JSONArray());//加速度值
									jsResult.put("lm_ma", 0);
									jsResult.put("lm_time", "");//获取距离上次保养时间
									jsResult.put("scode", "0000");
									return jsResult.toString();
								}
							}
							/*
							 * 返回统计数据和最近20天的数据
							 * */
							SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							// Both times must match yyyy-MM-dd HH:mm:ss; a parse failure throws
							// and ends in 3301.
							String startDate=baoYangDate.getString("init_time");
							String endDate=baoYangDate.getString("lutime");
							Date startTime=dateFormat1.parse(startDate);
							Date endTime=dateFormat2.parse(endDate);
							PerformanceFinder performanceFinder=new PerformanceFinder();
							JSONArray perforFinderJsonArray=performanceFinder.getContinueDaysPerformances(startTime, endTime);
							if(perforFinderJsonArray.length()==0){
								jsResult.put("accel_info", new JSONArray());//加速度值
								jsResult.put("lm_ma", 0);
								jsResult.put("lm_time", "");//获取距离上次保养时间
								jsResult.put("scode", "0000");
								return jsResult.toString();
							}
							else{
							   JSONObject object=new JSONObject();
							    // lm_ma was stored as a float, so it is read back as text and
							    // rounded to two decimals by FormatFloat.
							    object.put("lm_ma", FormatFloat(Float.valueOf(baoYangDate.getString("lm_ma"))));
							    object.put("lm_time", baoYangDate.getString("lutime"));
							    object.put("scode", "0000");
							    // year, month and day come from the date part of init_time. They
							    // then act as a cursor that steps back one day per padding entry.
							    int year=Integer.valueOf(baoYangDate.getString("init_time").split(" ")[0].split("-")[0]);
							    int month=Integer.valueOf(baoYangDate.getString("init_time").split(" ")[0].split("-")[1]);
							    int day=Integer.valueOf(baoYangDate.getString("init_time").split(" ")[0].split("-")[2]);
							    JSONArray accelArray=new JSONArray();
							    /*
							    * 获取到最初所有的数据，下一步需要补全所有的数据为零，然后在开始填充数据
							    * 
							    * */
								for(int i=0;i<perforFinderJsonArray.length();i++){
									JSONObject object2=perforFinderJsonArray.getJSONObject(i);
									String str_date=object2.getString("date");
									String accel_lot="0.0";
									if(object2.getJSONObject("info").has("min_accel_lot")){
										accel_lot=object2.getJSONObject("info").getString("min_accel_lot");
									}
									JSONObject object3=new JSONObject();
									object3.put("date", str_date);
									object3.put("accel_lot", accel_lot);
									accelArray.put(object3);
								}
							    JSONArray allData=new JSONArray();
							    // The padding count is 20 minus the number of performance days, so
							    // no padding is added when PerformanceFinder returns 20 or more
							    // days.
							    for(int i=0;i<(20-perforFinderJsonArray.length());i++){
							    	//还是20天的数据
							    	int cur_month=Integer.valueOf(baoYangDate.getString("init_time").split(" ")[0].split("-")[1]);
							    	// Only while month still equals init_time's month does a step
							    	// below day 1 roll over. For month 3 day 1, day becomes 0,
							    	// then month becomes 2 and day becomes the last day of month 2
							    	// of that year.
							    	if(month==cur_month){
							    		day=day-1;
							    		if(day<=0){
							    			month=month-1;
							    			if(month<=0){
							    				month=12;
							    				year=year-1;
							    			}
							    			Calendar cal=Calendar.getInstance();
							    			// Calendar months are zero-based, hence month-1. The
							    			// day is set to 1 before asking for the month's
							    			// length.
							    			cal.set(year, month-1, 1);
							    			day=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
							    		}
							    		// Dates are the year digits followed by a two-digit month
							    		// and day with no separators; month 3 day 5 gives the year
							    		// then 0305.
							    		allData.put(new JSONObject().put("date", String.format("%d%s%s",year,month<10?"0"+month:month,day<10?"0"+day:day)).put("accel_lot", "0.0"));
							    	}
							    	else{
							    		day=day-1;
							    		allData.put(new JSONObject().put("date", String.format("%d%s%s",year,month<10?"0"+month:month,day<10?"0"+day:day)).put("accel_lot", "0.0"));
							    	}
							    }
							    JSONArray finalArray=new JSONArray();
							    // allData was filled newest-first walking back from init_time, so
							    // it is reversed here. The padding days then come before the
							    // PerformanceFinder days in the final array.
							    for(int i=allData.length()-1;i>-1;i--){
							    	finalArray.put(allData.get(i));
							    }
							    for(int i=0;i<accelArray.length();i++){
							    	finalArray.put(accelArray.get(i));
							    }
							    object.put("accel_info",finalArray);
							    return object.toString();
							}
						}
					}
				}
			}
			else{
				jsResult.put("scode", "3302");
				return jsResult.toString();
			}
		} catch (Exception e) {
			com.zendeza.ccbad.api.Log.e("error","VC1015 exec",e);
			try {
				jsResult.put("scode", "3301");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return jsResult.toString();
		}
	}
	
	/**
	 * Runs GET_BAO_YANG_DATA for sn and copies the first row's init_time, lutime, lm_ma and dma
	 * into a JSON object. With no rows, or on any error, the object stays empty, which is how exec
	 * detects a missing record.
	 */
	private JSONObject GetBaoYangDate(String sn){
		JSONObject jsObject=new JSONObject();
		Cursor cursor=null;
	      try{
		    String sql =String.format(GET_BAO_YANG_DATA,sn);
		    cursor=SqliteManager.getInstance().executeQuery(sql);
			if(cursor.getCount()!=0){
				if(cursor.moveToNext()){
					 jsObject.put("init_time", cursor.getString(0));
					 String lastupdatetime=cursor.getString(1);
					 jsObject.put("lutime",lastupdatetime);
					 jsObject.put("lm_ma", cursor.getFloat(2));
					 jsObject.put("dma", cursor.getFloat(3));
				 }
			 }
		}catch(Exception e) {
			com.zendeza.ccbad.api.Log.e("error", "VC1015 GetBaoYangDate", e);
		} finally {
			try {
				if(cursor!=null){
					cursor.close();
				}
				
			} catch (Exception e) {
				
			}
		}
		return jsObject;
	}
	
	
	/**
	 * Looks up the newest maintegerain_flag=0 record for the last connected device. It gives the
	 * same shape and the same empty-on-failure result as GetBaoYangDate(String).
	 */
	private JSONObject GetBaoYangDate(){
		Cursor cursor=null;
		String GET_BAO_YANG_DATE="select * from (select init_time,lutime,lm_ma,dma from maintain_data where sn ='%s' and maintegerain_flag=0) order by lutime desc limit 1;"; 
		JSONObject jsObject=new JSONObject();
		String sn=CommonData.LastConnectedDevice.ObdSn;
	    try {
		   String sql =String.format(GET_BAO_YANG_DATE, sn);
		   cursor=SqliteManager.getInstance().executeQuery(sql);
		   if(cursor.getCount()!=0){
			 if(cursor.moveToNext()){
				 jsObject.put("init_time", cursor.getString(0));
				 String lastupdatetime=cursor.getString(1);
				 jsObject.put("lutime",lastupdatetime);
				 jsObject.put("lm_ma", cursor.getFloat(2));
				 jsObject.put("dma", cursor.getFloat(3));
			 }
		   }
	    } catch (Exception e) {
			com.zendeza.ccbad.api.Log.e("error", "VC1014 GetBaoYangDate", e);
		} finally {
			try {
				if(cursor!=null){
					cursor.close();
				}
				
			} catch (Exception e) {
				
			}
		}
		return jsObject;
	}
	
	 /**
	  * Rounds to at most two decimal places and parses the text back: 3.14159 becomes 3.14 and 5.0
	  * stays 5.0. Locale.US symbols keep the separator a dot, so Float.valueOf can parse it.
	  */
	 private float FormatFloat(float number){
			DecimalFormat decimalFormat  = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
			System.out.println(decimalFormat.format(number));
			return Float.valueOf(decimalFormat.format(number));
			
		 }
}
