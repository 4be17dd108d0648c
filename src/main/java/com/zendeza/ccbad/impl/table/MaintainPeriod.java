/*
 * Holds one maintenance period for an sn and builds a plain insert statement for maintain_period,
 * with a freshly drawn random id as its first value.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.util.RandomUtil;

public class MaintainPeriod extends BaseSerializer {
	public String Sn = "";
	public String Index = "1";
	public String Mileage = "0";
	public String Month = "6";
	public String Items = "";

	/**
	 * Column 0, the id, is skipped; columns 1 to 5 fill Sn, Index, Mileage, Month and Items.
	 */
	public void parseDataFromLocalDb(Cursor c) {
		if (c != null) {
			Sn = c.getString(1);
			Index = c.getString(2);
			Mileage = c.getString(3);
			Month = c.getString(4);
			Items = c.getString(5);
		}
	}

	private static final String INSERT_MAINTAIN_PERIOD = "insert into maintain_period values('%s', '%s', '%s', '%s', '%s', '%s');";
	/**
	 * A plain insert with a new random id on each call, so repeated calls add rows instead of
	 * replacing one.
	 */
	public String getInsertCmd() {
		String cmd = String.format("insert into maintain_period values('%s', '%s', '%s', '%s', '%s', '%s');",
				RandomUtil.getRandomDbTableId(), 
				sqlText(Sn), sqlText(Index), sqlText(Mileage), sqlText(Month), sqlText(Items));
		return cmd;
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
