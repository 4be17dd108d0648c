/*
 * Maintenance reminder response holding the plate number, current, last-maintenance and initial
 * mileage, reminder mileage, mileage and month periods, last maintenance time, data source and an
 * official-data flag. All are public strings with getter and setter pairs.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 *保养提醒页面网络请求结果基类
 * 
 */
public class MaintainBaseResp extends BaseResp implements Serializable  {
	/**
	 * Fixed at 1L, unlike the larger ids declared by other responses in this package.
	 */
	private static final long serialVersionUID = 1L;
	public String lpno;// 车牌号
	public String current_ma;// 当前里程数
	public String lm_ma;// 上次保养里程
	public String ma_after_init;// 初始保养里程
	public String ma_for_mt;// 保养提醒里程数
	public String ma_period;// 里程数
	/**
	 * Defaults to "6", the only field with a default; every other field is null until assigned.
	 */
	public String month_period="6";// 提醒时间
	public String lm_time;//上次保养时间
	public String data_source;//数据来源
	/**
	 * 当前车型是否有官方数据
	 */
	public String has_official_data;

	/**
	 * Accessors store and return values unchanged; no mileage or date parsing happens here, so
	 * numeric checks such as comparing current_ma with ma_for_mt are up to callers.
	 */
	public String getLpno() {
		return lpno;
	}

	public void setLpno(String lpno) {
		this.lpno = lpno;
	}

	public String getCurrent_ma() {
		return current_ma;
	}

	public void setCurrent_ma(String current_ma) {
		this.current_ma = current_ma;
	}

	public String getLm_ma() {
		return lm_ma;
	}

	public void setLm_ma(String lm_ma) {
		this.lm_ma = lm_ma;
	}

	public String getMa_after_init() {
		return ma_after_init;
	}

	public void setMa_after_init(String ma_after_init) {
		this.ma_after_init = ma_after_init;
	}

	public String getMa_for_mt() {
		return ma_for_mt;
	}

	public void setMa_for_mt(String ma_for_mt) {
		this.ma_for_mt = ma_for_mt;
	}

	public String getMa_period() {
		return ma_period;
	}

	public void setMa_period(String ma_period) {
		this.ma_period = ma_period;
	}

	public String getMonth_period() {
		return month_period;
	}

	public void setMonth_period(String month_period) {
		this.month_period = month_period;
	}

	public String getLm_time() {
		return lm_time;
	}

	public void setLm_time(String lm_time) {
		this.lm_time = lm_time;
	}

	public String getData_source() {
		return data_source;
	}

	public void setData_source(String data_source) {
		this.data_source = data_source;
	}

	public String getHas_official_data() {
		return has_official_data;
	}

	public void setHas_official_data(String has_official_data) {
		this.has_official_data = has_official_data;
	}
}
