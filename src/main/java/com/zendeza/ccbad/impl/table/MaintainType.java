/*
 * Stores a 0/1 maintenance type for each device serial in maintain_type. updateToLocal looks the
 * serial up, updates the row if it is found, and otherwise inserts one with a random id.
 * parseDataFromLocalDb reads sn from column 1 and type from column 2. Errors are logged, not
 * thrown.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.util.RandomUtil;

public class MaintainType extends BaseSerializer {
	private static final String SELECT_MAINTAIN_TYPE_BY_SN = "select * from maintain_type where sn = '%s';";
	private static final String UPDATE_MAINTAIN_TYPE = "update maintain_type set type = '%s' where sn = '%s';";
	private static final String INSERT_MAINTAIN_TYPE = "insert into maintain_type values('%s', '%s', '%s');";

	public String Sn = "";
	public String Type = "0"; // 只接受 "0" 或 "1"

	public void updateToLocal() {
		// Both checks must pass before any SQL runs; an empty Sn, or a Type such as "2" or "", is
		// only logged. This guard is why Type goes into the statements without escapeSql.
		if (!TextUtils.isEmpty(Sn) && ("0".equals(Type) || "1".equals(Type))) {
			Cursor cursor = null;
			try {
				// 1.查询设备是否存在
				String sql_select = String.format(SELECT_MAINTAIN_TYPE_BY_SN,
						escapeSql(Sn));
				cursor = SqliteManager.getInstance().executeQuery(sql_select,
						"Business");
				if (cursor != null && cursor.moveToNext()) {
					// 存在，则更新
					String sql_update = String.format(UPDATE_MAINTAIN_TYPE,
							Type, escapeSql(Sn));
					SqliteManager.getInstance().executeNoQuery(sql_update,
							"Business");
					Log.e("error", "更新本地保养模式表成功. sn=" + Sn + "  type="
							+ Type);
				} else {
					// 不存在，则插入
					String sql_insert = String.format(INSERT_MAINTAIN_TYPE,
							RandomUtil.getRandomDbTableId(), escapeSql(Sn), Type);
					SqliteManager.getInstance().executeNoQuery(sql_insert,
							"Business");
					Log.e("error", "创建本地保养模式表成功. sn=" + Sn + "  type="
							+ Type);
				}

			} catch (Exception e) {
				Log.e("error", "更新本地保养模式表出错. sn=" + Sn + "  type=" + Type
						+ "  e:" + e.getMessage());
			}
			// This is reached after exceptions too, since the catch swallows them, so the query
			// cursor is released whenever one was opened.
			if (cursor != null) {
				cursor.close();
			}
		} else {
			Log.e("error", "更新本地保养模式表失败. sn=" + Sn + "  type=" + Type);
		}

	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void parseDataFromLocalDb(Cursor cursor) {
		if (cursor != null) {
			this.Sn = cursor.getString(1);
			this.Type = cursor.getString(2);
		}
	}
}
