/*
 * Maps a message row of id, user id, time and text to fields and builds its insert text. The
 * public select and delete templates are filled in elsewhere, and this class applies no escaping
 * to them.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.util.DateUtil;

import java.util.Date;

public class ZytMessage extends BaseSerializer {
	private static final String INSERT_MESSAGE = "insert into message values('%s','%s','%s','%s');";
	public static final String SELECT_MESSAGE_BY_USERID_DESC = "select * from message where user_id = '%s' order by id desc";
	public static final String DELETE_MESSAGE_BY_USERID = "delete from message where user_id = '%s';";

	public String Id = "";
	public String UserId = ""; // 用户id
	public String Dt = ""; // 消息时间
	public String Msg = ""; // 内容

	public void parseFromLocalDb(Cursor cursor) {
		if (cursor != null) {
			Id = cursor.getString(0);
			UserId = cursor.getString(1);
			// The time text is parsed and reformatted. When parsing fails, Dt keeps its earlier
			// value, which is "" on a new object.
			Date dt = DateUtil.parseDate(cursor.getString(2));
			if (dt != null) {
				Dt = DateUtil.getDate_yyyyMMddHHmmss(dt);
			}

			Msg = cursor.getString(3);
		}
	}

	public String getInsertCmd() {
		return String.format(INSERT_MESSAGE, escapeSql(Id), escapeSql(UserId),
				escapeSql(Dt), escapeSql(Msg));
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
