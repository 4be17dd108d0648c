/*
 * Moves a trouble_report row to fields and back. It converts the check time between the table's
 * date text and the millisecond count held in CheckTime.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;

import java.util.Date;

public class TroubleReport extends BaseSerializer {

	private static final String INSERT_REPORT = "insert into trouble_report values('%s', '%s', '%s', datetime('%s'), '%s');";

	public String Id = "";
	public String Sn = "";
	public String TroubleCodeList = "";
	public String CheckTime = "0";
	public String UploadFlag = "0";

	public void parseDataFromLocalDb(Cursor cursor) {
		if (cursor != null) {
			// 列顺序: Id, Sn, TroubleCodeList, CheckTime, UploadFlag
			this.Id = cursor.getString(0);
			this.Sn = cursor.getString(1);
			this.TroubleCodeList = cursor.getString(2);

			// The stored date text becomes epoch milliseconds as a string. If DateUtil returns
			// null, the value is reset to "0", which a later insert turns back into the epoch
			// date.
			Date checkTime = DateUtil.parseDate(cursor.getString(3));
			if (checkTime != null) {
				this.CheckTime = "" + checkTime.getTime();
			} else {
				this.CheckTime = "0";
			}

			this.UploadFlag = cursor.getString(4);
		}
	}

	public String getInsertOrReplaceCmd() {
		// This is the reverse step: CheckTime is read as a long, formatted by DateUtil and wrapped
		// in SQLite's datetime() inside the statement.
		String checkTime = DateUtil.getDate_LONGTIME(new Date(NumberUtil
				.toLong(this.CheckTime)));
		String cmd = String.format(INSERT_REPORT, escapeSql(this.Id),
				escapeSql(this.Sn), escapeSql(this.TroubleCodeList),
				escapeSql(checkTime), escapeSql(this.UploadFlag));
		return cmd;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
