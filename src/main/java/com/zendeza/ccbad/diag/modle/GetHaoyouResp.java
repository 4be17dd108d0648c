/*
 * Home-page fuel summary response holding fuel use per 100 km and per hour, a fuel index with its
 * trend code, travel and diagnosis mileage, last fuel cost, fuel grade label and diagnosis count,
 * all as strings. Every field is package-private with a getter and setter pair, and only the grade
 * label has a default.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 首页返回数据类
 *
 */
public class GetHaoyouResp extends BaseResp implements Serializable {

	private static final long serialVersionUID = 1000089L;

	/** 每100公里耗油量 */
	String fc_p100;
	/** 好优指数 */
	 String fc_index ;
	 
	/**好优指数趋势值 1:→,2：↓,3：↑*/
	 String fc_index_trend ;
	 
	 
	/**
	 * Returns the raw trend code; per the field note, 1 means flat, 2 falling and 3 rising.
	 */
	public String getFc_index_trend() {
		return fc_index_trend;
	}

	public void setFc_index_trend(String fc_index_trend) {
		this.fc_index_trend = fc_index_trend;
	}
	/**
	 * Distance travelled as a string; like the other fields it is package-private, so code outside
	 * the package reaches it only through its accessors.
	 */
	String travel_len ;
	/** 上次耗油价格 */
	String fuel_cost ;
	 /* 诊断里程数 */
	 String ma_len ;
	 
	 /**
	  * Defaults to "97#", so a response that never sets the label still reports one.
	  */
	 String	gas_label="97#" ;	/* 汽油标号 如 92#*/
	 /** 共诊断次数 */
	 String bd_count ;
	 
	 /**
	  * Hourly fuel use, stored as sent and never parsed here.
	  */
	 String fc_ph; // 每小时耗油量
	 

	 public String getFc_p100() {
		return fc_p100;
	}
	public void setFc_p100(String fc_p100) {
		this.fc_p100 = fc_p100;
	}
	public String getFuel_cost() {
		return fuel_cost;
	}
	public void setFuel_cost(String fuel_cost) {
		this.fuel_cost = fuel_cost;
	}
	public String getFc_index() {
		return fc_index;
	}
	public void setFc_index(String fc_index) {
		this.fc_index = fc_index;
	}
	public String getMa_len() {
		return ma_len;
	}
	public void setMa_len(String ma_len) {
		this.ma_len = ma_len;
	}
	 
	public String getBd_count() {
		return bd_count;
	}
	public void setBd_count(String bd_count) {
		this.bd_count = bd_count;
	}
	/**
	 * Static accessor for the serialization id 1000089L, the same value several other responses in
	 * this package declare.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getGas_label() {
		return gas_label;
	}
	public void setGas_label(String gas_label) {
		this.gas_label = gas_label;
	}
	public String getTravel_len() {
		return travel_len;
	}
	public void setTravel_len(String travel_len) {
		this.travel_len = travel_len;
	}
	public String getFc_ph() {
		return fc_ph;
	}
	public void setFc_ph(String fc_ph) {
		this.fc_ph = fc_ph;
	}
}
