/*
 * Deletes old mileage rows from the local SQLite database each time the timer fires. It keeps only
 * rows whose begin_time is on or after local midnight 365 days ago.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.util.DateUtil;

import java.util.Date;
import java.util.TimerTask;

/**
 * @Description: 清除本地存储的里程日期快照。
 */
public class ClearMileageSnapshotTask extends TimerTask {
	private static final String DELETE_MILEAGE = "delete from mileage where begin_time < datetime('%s');";
	
	@Override
	public void run() {
		clearMileageSnapshotBeforeLastMonth();
	}

	private void clearMileageSnapshotBeforeLastMonth() {
		try {
			// 31536000000 ms is 365 × 24 × 3600 × 1000, so the cutoff is one year back, and the
			// next lines move it to midnight.
			Date saveDate = new Date(new Date().getTime() - 31536000000L);
			saveDate.setHours(0);
			saveDate.setMinutes(0);
			saveDate.setSeconds(0);
			String dateString = DateUtil.getDate_STANDARD(saveDate);
			String deleteString = String.format(DELETE_MILEAGE, dateString);
			SqliteManager.getInstance().executeNoQuery(deleteString, "Business");
		} catch (Exception e) {
			Log.e("error", "清除本地保存天数前的里程快照出错", e);
		}		
	}
}
