/*
 * Holds one maintenance record and moves it between a cursor and an insert-or-replace statement
 * for maintain_data. The two time fields are kept as epoch-millisecond strings in memory and are
 * stored as SQLite datetime values.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;

import java.util.Date;

public class MaintainData extends BaseSerializer {
	public String MntId = "";
	public String Lpno = "";
	public String Dma = "0"; // default 0.
	public String LmMa = "0"; // default 0.
	public String InitMa = "0"; // default 0.
	public String InitTime = "0";
	public String LuTime = "0";
	public String MntFlag = "0";
	public String Sn = "";
	public String PeriodMa = "0"; // default 0.
	public String PeriodMonth = "0"; // default 0.

	public MaintainData() {
		
	}

	/**
	 * Columns 0 to 10 are read by position. Columns 5 and 6 are parsed as dates and become
	 * epoch-millisecond strings, or 0 when they cannot be parsed. The other columns are copied as
	 * text.
	 */
	public void parseDataFromLocalDb(Cursor c) {
		if(c != null) {
			MntId = c.getString(0);
			Lpno = c.getString(1);
			Dma = c.getString(2);
			LmMa = c.getString(3);
			InitMa = c.getString(4);
			Date date = DateUtil.parseDate(c.getString(5));
			if(date != null){
				InitTime = date.getTime()+"";
			} else {
				InitTime = "0";
			}
			date = DateUtil.parseDate(c.getString(6));
			if(date != null){
				LuTime = date.getTime()+"";
			} else {
				LuTime = "0";
			}
			MntFlag = c.getString(7);
			Sn = c.getString(8);
			PeriodMa = c.getString(9);
			PeriodMonth = c.getString(10);
		}
	}

	/**
	 * Twelve placeholders receive twelve arguments. The two times are wrapped in datetime(), and
	 * the last argument, 1, fills upload_flag.
	 */
	private final String INSERT_MAINTAIN_DATA = "Insert Or Replace into maintain_data(id,lpno,dma,lm_ma,init_ma,init_time,lutime,maintegerain_flag,sn,period_ma,period_month,upload_flag) values('%s','%s','%s','%s','%s',datetime('%s'),datetime('%s'),'%s','%s','%s','%s','%s')";
	public String getInsertOrReplaceCmd() {
		// InitTime and LuTime are read back as longs and formatted with getDate_LONGTIME, the
		// reverse of the conversion in parseDataFromLocalDb.
		String init_time = DateUtil.getDate_LONGTIME(new Date(NumberUtil.toLong(InitTime)));
		String lutime = DateUtil.getDate_LONGTIME(new Date(NumberUtil.toLong(LuTime)));
		String sql = String.format(
				INSERT_MAINTAIN_DATA,
				sqlText(MntId),
				sqlText(Lpno), 
				sqlText(Dma), 
				sqlText(LmMa),
				sqlText(InitMa), 
				sqlText(init_time),
				sqlText(lutime),
				sqlText(MntFlag),
				sqlText(Sn), 
				sqlText(PeriodMa), 
				sqlText(PeriodMonth),
				1);
		return sql;
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
