/*
 * Keeps one official maintenance setting per sn in the maintain_official_setting table.
 * parseDataFromLocalDb loads a row into the fields. updateToLocal writes the fields, as an update
 * when a row for Sn exists and as an insert otherwise. addNewMaToLocal adds ma to Dma and writes
 * only into an existing row. Both writers query by Sn first, run their statements through
 * SqliteManager with the Business name, and log failures instead of throwing.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Date;

public class MaintainOfficialSetting extends BaseSerializer {
	public String Sn = "";
	public String Type = "2"; // 0-进口车 1-国产车/合资车 2-未设置 3-legacy型号车
	public String BuyDate = "20030111";
	public String Dma = "0"; // default 0.

	/**
	 * Column 0, the id, is skipped. BuyDate is reformatted with getDate_yyyyMMdd and falls back to
	 * today when the column is null or cannot be parsed.
	 */
	public void parseDataFromLocalDb(Cursor c) {
		if (c != null) {
			Sn = c.getString(1);
			Type = c.getString(2);
			String time = c.getString(3);
			Date tm = null;
			if(time != null){
				tm = DateUtil.parseDate(time);
			}
			BuyDate = DateUtil.getDate_yyyyMMdd(tm == null? new Date():tm);
			
			Dma = c.getString(4);
		}
	}

	private static final String INSERT_MAINTAIN_OFFICIAL = "insert into maintain_official_setting values('%s', '%s', '%s', datetime('%s'), '%s');";
	private static final String UPDATE_MAINTAIN_OFFICIAL = "update maintain_official_setting set type = '%s', buy_date = datetime('%s'), dma = '%s' where sn = '%s';";
	private static final String SELECT_MAINTAIN_OFFICIAL_BY_SN = "select * from maintain_official_setting where sn = '%s';";
	private static final String DEBUG = " sn='%s', type='%s', buy_date='%s', dma='%s'";

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Only a non-empty Sn with Type 0 or 1 is written; anything else is logged and ignored. A
	 * BuyDate that cannot be parsed is stored as the current time.
	 */
	public void updateToLocal() {
		//若sn字段为空、type不是国产车或进口车，返回
		if(TextUtils.isEmpty(Sn) || !("0".equals(Type) || "1".equals(Type))) { 
			Log.e("error", "更新本地官方保养设置表失败. " + String.format(DEBUG, Sn, Type, BuyDate, Dma));
			return;
		}
		
		Cursor c = null;
		String cmd = "";
		try {
			Date date = DateUtil.parseDate(BuyDate);
			String buyDate = DateUtil.getDate_LONGTIME(new Date());
			if(date != null) {
				buyDate = DateUtil.getDate_LONGTIME(date);
			}
			cmd = String.format(SELECT_MAINTAIN_OFFICIAL_BY_SN, sqlText(Sn));
			c = SqliteManager.getInstance().executeQuery(cmd, 
					"Business");
			// A row found for Sn means update; no row means insert.
			if(c != null && c.moveToNext()) { //update
				cmd = String.format(UPDATE_MAINTAIN_OFFICIAL, sqlText(Type), sqlText(buyDate), sqlText(Dma), sqlText(Sn));
				SqliteManager.getInstance().executeNoQuery(cmd, "Business");
				Log.e("error", "更新本地官方保养设置表成功. " + String.format(DEBUG, Sn, Type, BuyDate, Dma));
			} else { //insert
				// A new row gets a random id as its first value.
				cmd = String.format(INSERT_MAINTAIN_OFFICIAL, RandomUtil.getRandomDbTableId(),
						sqlText(Sn), sqlText(Type), sqlText(buyDate), sqlText(Dma));
				SqliteManager.getInstance().executeNoQuery(cmd, "Business");
				Log.e("error", "创建本地官方保养设置表成功. " + String.format(DEBUG, Sn, Type, BuyDate, Dma));
			}
		} catch (Exception e) {
			Log.e("error", "更新本地官方保养设置表出错. " + String.format(DEBUG, Sn, Type, BuyDate, Dma) + "  e:" + e.getMessage());
		}
		// Runs after the try as well when an exception was caught and logged, so the cursor is
		// still closed.
		if (c != null) {
			c.close();
		}
	}
	
	/**
	 * Dma is increased in memory before any query, so it stays increased even when no row exists
	 * or the update fails. A missing row is only logged, never inserted, and Sn and Type are not
	 * checked. For example, if Dma parses to 100 and ma is 25.5, the sum 125.5 is formatted back
	 * into Dma.
	 */
	public void addNewMaToLocal(double ma) {
		Dma = StringUtil.formatDouble2Decimal(NumberUtil.toDouble(Dma)+ma);
		Cursor c = null;
		String cmd = "";
		try {
			Date date = DateUtil.parseDate(BuyDate);
			String buyDate = DateUtil.getDate_LONGTIME(new Date());
			if(date != null) {
				buyDate = DateUtil.getDate_LONGTIME(date);
			}
			cmd = String.format(SELECT_MAINTAIN_OFFICIAL_BY_SN, sqlText(Sn));
			c = SqliteManager.getInstance().executeQuery(cmd, 
					"Business");
			if(c != null && c.moveToNext()) { //update
				cmd = String.format(UPDATE_MAINTAIN_OFFICIAL, sqlText(Type), sqlText(buyDate), sqlText(Dma), sqlText(Sn));
				SqliteManager.getInstance().executeNoQuery(cmd, "Business");
				Log.e("error", "本地官方保养设置表增加新增里程成功. " + String.format(DEBUG, Sn, Type, BuyDate, Dma));
			} else { //no need to update.
				Log.e("error", "本地无官方设置记录，不更新. " + String.format(DEBUG, Sn, Type, BuyDate, Dma));		
			}
		} catch (Exception e) {
			Log.e("error","增加新行驶公里数到本地官方设置表出错. " + String.format(DEBUG, Sn, Type, BuyDate, Dma) + "  e:" + e.getMessage());
		}
		
		if (c != null) {
			c.close();
		}
	}

}
