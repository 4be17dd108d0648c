/*
 * Serializable record for one week of fuel history, holding fuel per 100 km, a week label and the
 * week's first day, all as strings with getters and setters.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 周 每天历史数据
 *
 */

public class HistoryWeekItem  implements Serializable {

	private static final long serialVersionUID = 1001089L;

	/**
	 * Each field starts as an empty string, so unset values never read as null.
	 */
	public String fc_100km="";
	public String week="";
	public String begin_day_of_week="";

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
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getBegin_day_of_week() {
		return begin_day_of_week;
	}
	public void setBegin_day_of_week(String begin_day_of_week) {
		this.begin_day_of_week = begin_day_of_week;
	}
}
