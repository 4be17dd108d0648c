/*
 * Serializable record for one month of fuel history, holding fuel per 100 km, a month label and
 * the month's first day, all as strings with getters and setters.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 月 每天的历史数据
 *
 */ 
public class HistoryMonthItem implements Serializable {

	private static final long serialVersionUID = 1001089L;

	/**
	 * Each field starts as an empty string, so unset values never read as null.
	 */
	public String fc_100km="";
	public String month="";
	public String begin_day_of_month="";
	public String getFc_100km() {
		return fc_100km;
	}
	public void setFc_100km(String fc_100km) {
		this.fc_100km = fc_100km;
	}
	/**
	 * Static accessor for the id 1001089L, which the other history item classes here also use.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getBegin_day_of_month() {
		return begin_day_of_month;
	}
	public void setBegin_day_of_month(String begin_day_of_month) {
		this.begin_day_of_month = begin_day_of_month;
	}
}
