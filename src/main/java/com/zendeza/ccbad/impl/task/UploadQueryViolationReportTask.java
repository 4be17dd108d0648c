/*
 * Uploads every stored violation query report through SC1154UploadReport and deletes each report
 * from the local table once the server answers 0000. Reports that fail to upload stay in the table
 * until a later run. The task does nothing when no user is logged in or the network is
 * unavailable.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;

import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.table.QueryViolationReport;
import com.zendeza.ccbad.model.BaseSCInfo;
import com.zendeza.ccbad.server.cmd.SC1154UploadReport;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.TimerTask;

public class UploadQueryViolationReportTask extends TimerTask {

	private final static String SELECT_REPORT = "select * from query_violation_report;";

	@Override
	public void run() {
		if (!UserUtil.isUserLogin()) {
			return;
		}

		if (GeneralUtil.isNetworkAvailable() == false) {
			return;
		}

		Cursor cursor = null;

		try {
			cursor = SqliteManager.getInstance()
					.executeQuery(SELECT_REPORT);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					QueryViolationReport report = new QueryViolationReport();
					report.parseDataFromLocalDb(cursor);
					BaseSCInfo result = SC1154UploadReport.exec(report);

					// A null result or any other state code leaves the row in place for the next
					// run.
					if (result != null && result.StateCode.equals("0000")) {
						report.deleteFromLocalDb();
					}
				}
			}
		} catch (Exception ex) {
			// An exception stops the remaining rows for this run; the cursor is still closed in
			// finally.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
