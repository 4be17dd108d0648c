/*
 * Holds one push registration row for a user and builds the insert-or-replace statement for
 * bd_push_cloud. It only builds the statement and does not run it.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;

public class BaiduPushCloud extends BaseSerializer {
	public String Id = "";
	public String UserId = "";
	public String BdUserId = "";
	public String BdChannelId = "";
	public String DeviceType = "3";//安卓
	
	/**
	 * Reads columns 0 to 3 by position; DeviceType is neither read here nor written by the insert.
	 */
	public void parseAlarmFromLocalDb(Cursor c) {
		if (c != null) {
			Id = c.getString(0);
			UserId = c.getString(1);
			BdUserId = c.getString(2);
			BdChannelId = c.getString(3);
		}
	}

	private static final String REPLACE_BAIDU_PUSH_CLOUD = "Insert Or Replace Into bd_push_cloud (id, user_id, bd_user_id, bd_channel_id) values ('%s','%s','%s','%s')";
	/**
	 * The column list is named, so only these four columns are set and the row with a clashing key
	 * is replaced.
	 */
	public String getInsertOrReplaceCmd() {
		String sql = String.format(
				REPLACE_BAIDU_PUSH_CLOUD,
				sqlText(Id),
				sqlText(UserId),
				sqlText(BdUserId), 
				sqlText(BdChannelId));
		return sql;
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	
}
