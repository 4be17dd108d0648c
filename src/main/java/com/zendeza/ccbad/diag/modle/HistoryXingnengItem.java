/*
 * Serializable record of one day's value. The fields are public and also have getters; date starts
 * null while accel_lot starts as an empty string.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 性能每日历史数据 (accel_info entry of VC1005): the day (yyyyMMdd) and its average acceleration time.
 */
public class HistoryXingnengItem implements Serializable {

	private static final long serialVersionUID = 1001089L;

	public String date;
	public String accel_lot = "";

	public String getDate() {
		return date;
	}

	public String getAccel_lot() {
		return accel_lot;
	}
}
