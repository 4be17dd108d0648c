/*
 * Maps a query_violation_report row to fields and back. parseDataFromLocalDb reads columns 0 to 6,
 * including the private id. getInsertOrReplaceCmd returns SQL text without executing it, and
 * deleteFromLocalDb removes the row by that id.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.util.RandomUtil;

public class QueryViolationReport extends BaseSerializer {

	private static final String INSERT_REPLACE_CMD = "Insert Or Replace Into query_violation_report (id, user_id, vehicle_id, interface_id, begin_time, end_time, status) values ('%s','%s','%s','%s','%s','%s','%s')";

	public String UserId = "";
	public String VehicleInfoId = "";
	public String InterfaceId = "";
	public String BeginTime = "";
	public String EndTime = "";
	public String Status = "";
	private String id = "";

	public void parseDataFromLocalDb(Cursor cursor) {
		if (cursor != null) {
			this.id = cursor.getString(0);
			this.UserId = cursor.getString(1);
			this.VehicleInfoId = cursor.getString(2);
			this.InterfaceId = cursor.getString(3);
			this.BeginTime = cursor.getString(4);
			this.EndTime = cursor.getString(5);
			this.Status = cursor.getString(6);
		}
	}

	public String getInsertOrReplaceCmd() {
		// The first value is a fresh random id rather than the id field, so this statement does
		// not reuse the key of the row the object was read from.
		return String.format(INSERT_REPLACE_CMD,
				RandomUtil.getRandomDbTableId(), escapeSql(this.UserId),
				escapeSql(this.VehicleInfoId), escapeSql(this.InterfaceId),
				escapeSql(this.BeginTime), escapeSql(this.EndTime),
				escapeSql(this.Status));
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void deleteFromLocalDb() {
		// id is set only by parseDataFromLocalDb. On an object filled any other way it stays "",
		// so the delete matches rows whose id is empty.
		String sql = "delete from query_violation_report where id = '"
				+ escapeSql(id) + "'";
		try {
			SqliteManager.getInstance().executeNoQuery(sql,
					"Business");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
