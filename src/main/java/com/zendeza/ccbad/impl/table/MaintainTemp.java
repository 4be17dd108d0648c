/*
 * Keeps a running mileage total for each device serial in the Business database's maintain_temp
 * table. Once Sn and NewMa are set, addNewMaToLocal adds NewMa to the stored total, or inserts a
 * row when none exists. updateToLocal instead overwrites an existing total, and
 * parseDataFromLocalDb fills the fields from a row. Failures are logged and swallowed, never
 * thrown.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.RandomUtil;

public class MaintainTemp extends BaseSerializer {
	private static final String SELECT_MAINTAIN_TEMP_BY_SN = "select * from maintain_temp where sn = '%s';";
	private static final String UPDATE_MAINTAIN_TEMP = "update maintain_temp set new_ma = '%s' where sn = '%s';";
	private static final String INSERT_MAINTAIN_TEMP = "insert into maintain_temp values('%s', '%s', '%s');";

	public String Sn = "";
	public String NewMa = "0"; // 累加的新里程

	/**
	 * 将NewMa累加到该设备已存的里程上；记录不存在时插入新记录。
	 */
	public void addNewMaToLocal() {
		if (TextUtils.isEmpty(Sn)) {
			Log.e("error", "更新本地保养模式表失败. sn=" + Sn + "  NewMa=" + NewMa);
		} else {
			Cursor cursor = null;
			try {
				// 1.查询设备是否存在
				String sql_select = String.format(SELECT_MAINTAIN_TEMP_BY_SN,
						escapeSql(Sn));
				cursor = SqliteManager.getInstance().executeQuery(sql_select,
						"Business");
				if (cursor != null && cursor.moveToNext()) {
					// 存在，则累加里程
					double ma = cursor.getFloat(2);
					ma += NumberUtil.toDouble(NewMa);
					String sql_update = String.format(UPDATE_MAINTAIN_TEMP, ma,
							escapeSql(Sn));
					SqliteManager.getInstance().executeNoQuery(sql_update,
							"Business");
					Log.e("error", "更新保养临时数据表成功. sn=" + Sn + "  NewMa="
							+ NewMa);
				} else {
					// 不存在，则插入
					String sql_insert = String.format(INSERT_MAINTAIN_TEMP,
							RandomUtil.getRandomDbTableId(), escapeSql(Sn),
							escapeSql(NewMa));
					// A new row stores NewMa as given, without parsing it, and puts a random id in
					// the first column.
					SqliteManager.getInstance().executeNoQuery(sql_insert,
							"Business");
					Log.e("error", "创建保养临时数据表成功. sn=" + Sn + "  NewMa="
							+ NewMa);
				}

			} catch (Exception e) {
				Log.e("error", "更新保养临时数据表出错. sn=" + Sn + "  NewMa=" + NewMa
						+ "  e:" + e.getMessage());
			}
			// This is still reached after an exception, because the catch above takes every
			// Exception, so the cursor is closed on both paths.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void updateToLocal() {
		if (TextUtils.isEmpty(Sn)) {
			Log.e("error", "覆盖本地保养模式表失败. sn=" + Sn + "  NewMa=" + NewMa);
		} else {
			try {
				// Only an UPDATE is issued, so when no row has this sn nothing is written.
				String sql_update = String.format(UPDATE_MAINTAIN_TEMP,
						NumberUtil.toDouble(NewMa), escapeSql(Sn));
				SqliteManager.getInstance().executeNoQuery(sql_update,
						"Business");
				Log.e("error", "覆盖保养临时数据表成功. sn=" + Sn + "  NewMa="
						+ NewMa);
			} catch (Exception e) {
				Log.e("error", "覆盖保养临时数据表出错. sn=" + Sn + "  NewMa=" + NewMa
						+ "  e:" + e.getMessage());
			}
		}
	}

	private static String escapeSql(String value) {
		// Doubling single quotes keeps the value inside its '%s' literal, so ab'c becomes ab''c. A
		// null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public void parseDataFromLocalDb(Cursor cursor) {
		if (cursor != null) {
			this.Sn = cursor.getString(1);
			this.NewMa = cursor.getString(2);
		}
	}
}
