/*
 * Performance history response holding daily, weekly and monthly acceleration lists. Each is
 * public and paired with a getter and setter.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 性能页返回的历史数据信息
 *
 */
public class GetHistoryXingnengResp extends BaseResp implements Serializable {

	private static final long serialVersionUID = 1000089L;

	public List<HistoryXingnengItem> accel_info; // 历史记录

	public List<HistoryXingNengWeekItem> week_accel_info; // 周历史数据
	public List<HistoryXingNengMonthItem> month_accel_info; // 月历史数据



	/**
	 * Despite the fc_info name, this returns accel_info, the same list as getAccel_info.
	 */
	public List<HistoryXingnengItem> fc_info() {
		return accel_info;
	}

	public List<HistoryXingnengItem> getAccel_info() {
		return accel_info;
	}

	public void setAccel_info(List<HistoryXingnengItem> accel_info) {
		this.accel_info = accel_info;
	}

	public List<HistoryXingNengWeekItem> getWeek_accel_info() {
		return week_accel_info;
	}

	public void setWeek_accel_info(List<HistoryXingNengWeekItem> week_accel_info) {
		this.week_accel_info = week_accel_info;
	}

	public List<HistoryXingNengMonthItem> getMonth_accel_info() {
		return month_accel_info;
	}

	public void setMonth_accel_info(List<HistoryXingNengMonthItem> month_accel_info) {
		this.month_accel_info = month_accel_info;
	}

}
