/*
 * Maps rows of user_events to an object and builds the SQL strings that read, insert and delete
 * them, without running any. Times are held in memory as epoch-millisecond strings: they are
 * converted from the stored date text when read and back to date text through DateUtil when
 * written. Every value placed in a quoted literal goes through sqlText. Builders that reject their
 * input return an empty string instead of a statement.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.RandomUtil;

import java.lang.reflect.Field;
import java.util.Date;

public class Event extends BaseSerializer {
	public String Id = "";
	public String EventId = "";
	public String BeginTime = "";
	public String EndTime = "";
	public String Msg = "";

	/**
	 * Columns 0 to 4 are read in table order. A begin or end time that DateUtil cannot parse is
	 * stored as 0.
	 */
	public void parseDataFromLocalDb(Cursor c) {
		if (c != null) {
			Id = c.getString(0);
			EventId = c.getString(1);
			Date date = DateUtil.parseDate(c.getString(2));
			if(date != null){
				BeginTime = date.getTime()+"";
			} else {
				BeginTime = "0";
			}
			date = DateUtil.parseDate(c.getString(3));
			if(date != null){
				EndTime = date.getTime()+"";
			} else {
				EndTime = "0";
			}
			Msg = c.getString(4);
		}
	}

	private static final String SELECT_ALL_FROM_USER_EVENTS = "select * from user_events;";
	public static String getSelectCmd(){
		return SELECT_ALL_FROM_USER_EVENTS;
	}
	
	private static final String INSERT_VALUES_TO_USER_EVENTS = "insert or replace into user_events values('%s','%s', '%s', '%s', '%s');";
	/**
	 * Each call draws a fresh random id instead of using Id, so repeated calls write separate
	 * rows. If date conversion throws, the error is logged and an empty string is returned.
	 */
	public String getInsertOrReplaceCmd() {
		String sql = "";
		try{
			String beginTime = DateUtil.getDate_yyyyMMddHHmmssSSS(DateUtil.parseDate(BeginTime));
			String endTime = DateUtil.getDate_yyyyMMddHHmmssSSS(DateUtil.parseDate(EndTime));
			sql = String.format(
					INSERT_VALUES_TO_USER_EVENTS,
					RandomUtil.getRandomDbTableId(),
					sqlText(EventId),
					sqlText(beginTime), 
					sqlText(endTime), 
					sqlText(Msg));
		}catch(Exception e){
			Log.e("error", "日期格式转换出错", e);
		}
		return sql;
	}
	
	private static final String DELET_WHERE_FROM_USER_EVENTS = "delete from user_events where %s = '%s';";
	/**
	 * Only names of public fields of Event, matched case-sensitively after trimming, are accepted.
	 * Any other name gives an empty string, and a null field throws.
	 */
	public static String getDeleteCmdByField(String field, String value){
		field = field.trim();
		Field[] fields = Event.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (field.equals(fields[i].getName())) {
				// The column is the field name in snake case: EventId gives event_id.
				return String.format(DELET_WHERE_FROM_USER_EVENTS, field.replaceAll("([a-z])([A-Z])", "$1_$2"), sqlText(value));
			}
		}
		return "";
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private static final String DELET_BY_TIME_FROM_USER_EVENTS = "delete from user_events where begin_time > '%s' and begin_time < '%s' ;";
	/**
	 * Both bounds are exclusive. Each input must be exactly as long as yyyy-MM-dd HH:mm:ss.SSS, 23
	 * characters, or an empty string is returned. If anything in the try throws, the error is
	 * logged and the statement is still formatted from the values as they stand.
	 */
	public static String getDeleteCmdByTime(String fromTime, String toTime){
		try{
			fromTime = fromTime.trim();
			toTime = toTime.trim();
			if(TextUtils.isEmpty(fromTime) || TextUtils.isEmpty(toTime)){
				return "";
			}
			int len = "yyyy-MM-dd HH:mm:ss.SSS".length();
			if(fromTime.length() != len || toTime.length() != len){
				Log.d("debug", "获取按时间段条件删除数据的sql语句时，输入查询数据不合法");
				return "";
			}
			fromTime = DateUtil.getDate_yyyyMMddHHmmssSSS(new Date(NumberUtil.toLong(fromTime)));
			toTime = DateUtil.getDate_yyyyMMddHHmmssSSS(new Date(NumberUtil.toLong(toTime)));
		} catch (Exception e) {
			Log.e("error", "日期格式转换出错", e);
		}
		return String.format(DELET_BY_TIME_FROM_USER_EVENTS, sqlText(fromTime), sqlText(toTime));
	}
	
	private static final String SELECT_COUNT_FROM_USER_EVENTS = "select count(*) from user_events;";
	public static String getSelectCountCmd(){
		return SELECT_COUNT_FROM_USER_EVENTS;
	}
	
	private static final String SELECT_BY_LIMIT_COUNT_FROM_USER_EVENTS = "SELECT * FROM user_events limit 0,";
	/**
	 * Returns the first limitCount rows; for example, 20 gives SELECT * FROM user_events limit
	 * 0,20;.
	 */
	public static String getSelectLimitCountCmd(int limitCount){
		String sql = SELECT_BY_LIMIT_COUNT_FROM_USER_EVENTS + limitCount +";";
		return sql;
	}
	
	
	private static final String DELET_BY_ID_FROM_USER_EVENTS = "delete from user_events where id in(";
	/**
	 * Ids are trimmed and quoted, and the last one closes the list: {" a ","b"} gives delete from
	 * user_events where id in('a','b');. A null or empty array gives an empty string, and a null
	 * element throws.
	 */
	public static String getDeleteByIdsCmd(String[] ids){
		if(ids == null || ids.length < 1){
			return "";
		}
		
		StringBuilder sql = new StringBuilder(DELET_BY_ID_FROM_USER_EVENTS);
		for (int i = 0; i < ids.length; i++) {
			String sid = sqlText(ids[i].trim());
			if (i == ids.length-1) {
				sql.append("'" + sid + "'").append(");");
			} else {
				sql.append("'" + sid + "'").append(",");
			}
		}
		return sql.toString().trim();
	}
	
	private static final String DELET_ALL_FROM_USER_EVENTS = "delete from user_events;";
	public static String getDeleteCmd(){
		return DELET_ALL_FROM_USER_EVENTS; 
	}
	
}
