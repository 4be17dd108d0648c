/*
 * Holds one maintenance alarm row and builds the insert-or-replace statement for maintain_alarm.
 * The statement always marks the row with upload_flag 1.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;

public class MaintainAlarm extends BaseSerializer {
	public String Id = "";
	public String Sn = "";
	public String AlarmItemId = "";
	public String CondClass = "";
	public String CondMilleage = "0";
	public String CondDate = "";

	/**
	 * Columns 0 to 5 are read by position into the fields in declaration order; a null cursor
	 * changes nothing.
	 */
	public void parseAlarmFromLocalDb(Cursor c) {
		if (c != null) {
			Id = c.getString(0);
			Sn = c.getString(1);
			AlarmItemId = c.getString(2);
			CondClass = c.getString(3);
			CondMilleage = c.getString(4);
			CondDate = c.getString(5);
		}
	}

	/**
	 * upload_flag is fixed at 1 in the statement itself, so every write through this builder sets
	 * it regardless of the fields.
	 */
	private static final String REPLACE_MAINTAIN_ALARM = "Insert Or Replace Into maintain_alarm (id,sn,alarm_id,cond_class,cond_milleage,cond_date,upload_flag) values ('%s','%s','%s','%s','%s','%s',1)";
	public String getInsertOrReplaceCmd() {
		String sql = String.format(
				REPLACE_MAINTAIN_ALARM,
				sqlText(Id),
				sqlText(Sn),
				sqlText(AlarmItemId), 
				sqlText(CondClass), 
				sqlText(CondMilleage), 
				sqlText(CondDate));
		return sql;
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	
}
