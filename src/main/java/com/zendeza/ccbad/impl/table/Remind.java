/*
 * Converts a remind row to fields and back. getRemindInsertCmd returns insert-or-replace text
 * without executing it and reuses the Id field, so if id is a unique column, saving a parsed
 * reminder again replaces its row.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;

public class Remind extends BaseSerializer {
	private static final String INSERT_REPLACE = "insert or replace into remind (id, device_id, business, flag, count, setting, upload_flag) values('%s', '%s', '%s', '%s', '%s', '%s', '%s');";
	public String Id = "";
	public String DeviceId = "";
	public String Business = "";
	public String Flag = "0";
	public String Count = "0";
	public String Setting = "";
	public String UploadFlag = "0";

	public void parseAlarmFromLocalDb(Cursor cursor) {
		if (cursor != null) {
			// 列顺序: id, device_id, business, flag, count, setting, upload_flag
			this.Id = cursor.getString(0);
			this.DeviceId = cursor.getString(1);
			this.Business = cursor.getString(2);
			this.Flag = cursor.getString(3);
			this.Count = cursor.getString(4);
			this.Setting = cursor.getString(5);
			this.UploadFlag = cursor.getString(6);
		}
	}

	public String getRemindInsertCmd() {
		// Values follow the column list named inside the statement, so this argument order must
		// match that list, not the table's physical order.
		String sql = String.format(INSERT_REPLACE,
				escapeSql(this.Id), escapeSql(this.DeviceId),
				escapeSql(this.Business), escapeSql(this.Flag),
				escapeSql(this.Count), escapeSql(this.Setting),
				escapeSql(this.UploadFlag));
		return sql;
	}

	private static String escapeSql(String value) {
		// Doubling single quotes keeps each value within its quoted literal; a null is returned as
		// null.
		return value == null ? null : value.replace("'", "''");
	}
}
