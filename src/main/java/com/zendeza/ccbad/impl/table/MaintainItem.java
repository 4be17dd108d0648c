/*
 * Holds one maintenance item and builds a plain insert statement for maintain_item, with a freshly
 * drawn random id as its first value.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.util.RandomUtil;

public class MaintainItem extends BaseSerializer {
	public String Index = "1";
	public String Name = "";
	public String Desc = "";

	/**
	 * Column 0, the id, is skipped; columns 1 to 3 fill Index, Name and Desc.
	 */
	public void parseDataFromLocalDb(Cursor c) {
		if (c != null) {
			Index = c.getString(1);
			Name = c.getString(2);
			Desc = c.getString(3);
		}
	}

	private static final String INSERT_MAINTAIN_ITEM = "insert into maintain_item values('%s', '%s', '%s', '%s');";
	/**
	 * A plain insert with a new random id on each call, so calling it twice adds two rows.
	 */
	public String getInsertCmd() {
		String cmd = String.format("insert into maintain_item values('%s', '%s', '%s', '%s');",
				RandomUtil.getRandomDbTableId(), 
				sqlText(Index), sqlText(Name), sqlText(Desc));
		return cmd;
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
