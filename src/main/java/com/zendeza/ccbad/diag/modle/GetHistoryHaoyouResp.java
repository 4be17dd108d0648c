/*
 * Fuel history response holding daily, weekly and monthly consumption lists plus a y-axis maximum.
 * Each is a public field that also has a getter and setter.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 好油记录历史返回数据对象
 * 
 */
public class GetHistoryHaoyouResp extends BaseResp implements Serializable {

	private static final long serialVersionUID = 1000089L;
	public List<HistoryItem> fc_info; // 历史记录
	public List<HistoryWeekItem> week_fc_info; // 周历史数据
	public List<HistoryMonthItem> month_fc_info; // 月历史数据
	/**
	 * Kept as a string, so any numeric scaling of the axis is done by the reader.
	 */
	public String max_y_axis; // 最大值

	/**
	 * Field-named accessor that returns the same list as getFc_info.
	 */
	public List<HistoryItem> fc_info() {
		return fc_info;
	}

	public List<HistoryItem> getFc_info() {
		return fc_info;
	}

	public void setFc_info(List<HistoryItem> fc_info) {
		this.fc_info = fc_info;
	}

	public List<HistoryWeekItem> getWeek_fc_info() {
		return week_fc_info;
	}

	public void setWeek_fc_info(List<HistoryWeekItem> week_fc_info) {
		this.week_fc_info = week_fc_info;
	}

	public List<HistoryMonthItem> getMonth_fc_info() {
		return month_fc_info;
	}

	public void setMonth_fc_info(List<HistoryMonthItem> month_fc_info) {
		this.month_fc_info = month_fc_info;
	}

	public String getMax_y_axis() {
		return max_y_axis;
	}

	public void setMax_y_axis(String max_y_axis) {
		this.max_y_axis = max_y_axis;
	}

}
