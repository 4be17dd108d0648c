/*
 * Performance summary response holding the latest, maximum and minimum acceleration regions, a
 * performance index with its trend, mileage, and peak coolant temperature, engine load and rpm.
 * All are private strings behind getter and setter pairs.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 首页返回数据类
 *
 */
public class GetXingnengResp extends BaseResp implements Serializable {

	private static final long serialVersionUID = 1000089L;
	private String accel_lot; /*最近加速度数据区域*/
	private String accel_index ;/*性能指数*/
	private String max_accel_lot ;/* 最大加速度区域*/
	private String min_accel_lot ;/*最小加速度区域*/

	 /**
	  * Mileage string, carried as sent and never parsed here.
	  */
	 private String ma_len ;

	/**
	 * Trend value kept as a raw string; no mapping to directions happens in this class.
	 */
	private String accel_index_trend;/*性能指数趋势值*/
	private String max_cool_temp; /*  最高冷却液温度*/
	private String max_enload; /* 最大发动机负载 */
	private String max_rpm;	/* 高转速*/

	/**
	 * Like every accessor here, it returns the stored string unchanged, which may be null when the
	 * field was never set.
	 */
	public String getAccel_lot() {
		return accel_lot;
	}
	public void setAccel_lot(String accel_lot) {
		this.accel_lot = accel_lot;
	}
	public String getMax_accel_lot() {
		return max_accel_lot;
	}

	public void setMax_accel_lot(String max_accel_lot) {
		this.max_accel_lot = max_accel_lot;
	}

	public String getMin_accel_lot() {
		return min_accel_lot;
	}

	public void setMin_accel_lot(String min_accel_lot) {
		this.min_accel_lot = min_accel_lot;
	}

	 public String getMa_len() {
		return	ma_len;
	 }

	/**
	 * Stores the value without validation, so null or non-numeric text is kept as given.
	 */
	public void setMa_len(String ma_len) {

		this.ma_len=ma_len;
	}

	public String getAccel_index() {
		return accel_index;
	}
	public void setAccel_index(String accel_index) {
		this.accel_index = accel_index;
	}

	public String getAccel_index_trend() {
		return accel_index_trend;
	}
	public void setAccel_index_trend(String accel_index_trend) {
		this.accel_index_trend = accel_index_trend;
	}
	/**
	 * Static accessor for the serialization id 1000089L, shared with other responses in this
	 * package.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMax_enload() {
		return max_enload;
	}

	public void setMax_enload(String max_enload) {
		this.max_enload = max_enload;
	}

	public String getMax_cool_temp() {
		return max_cool_temp;
	}

	public void setMax_cool_temp(String max_cool_temp) {
		this.max_cool_temp = max_cool_temp;
	}

	public String getMax_rpm() {
		return max_rpm;
	}

	public void setMax_rpm(String max_rpm) {
		this.max_rpm = max_rpm;
	}
}
