/*
 * Serializable record for one day of fuel history: a date, fuel per 100 km and fuel per hour, each
 * with a getter and setter.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 每日历史数据
 */
public class HistoryItem implements Serializable {

	private static final long serialVersionUID = 1001089L;

	public String date;
	/**
	 * Defaults to an empty string, so an unset value reads as "" rather than null.
	 */
	public String fc_100km="";

	 /**
	  * Defaults to "0", unlike fc_100km, so an unset hourly value reads as zero; date has no
	  * default and stays null.
	  */
	 public String fc_ph="0";
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFc_100km() {
		return fc_100km;
	}

	public void setFc_100km(String fc_100km) {
		this.fc_100km = fc_100km;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getFc_ph() {
		return fc_ph;
	}

	public void setFc_ph(String fc_ph) {
		this.fc_ph = fc_ph;
	}
}
