/*
 * Performance comparison response holding the last maintenance mileage and time as strings, plus a
 * daily HistoryXingnengItem acceleration list. Each is a public field that also has a getter and
 * setter.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 *  性能对比返回消息
 */
public class PerformanceCompareResp extends BaseResp implements Serializable{
	
	/** 当前全局ma_ma的值*/
	public String lm_ma ;
	 /** 当前保养提醒的时间 当前全局ma_time 的值*/
	public String lm_time ;
	
	 /** 每日加速度命令信息列表*/
	public List<HistoryXingnengItem> accel_info;
	
	public String getLm_ma() {
		return lm_ma;
	}
	
	public void setLm_ma(String lm_ma) {
		this.lm_ma = lm_ma;
	}
	
	public String getLm_time() {
		return lm_time;
	}
	
	public void setLm_time(String lm_time) {
		this.lm_time = lm_time;
	}
	
	/**
	 * Returns the stored reference itself, so the result is null if never set and otherwise shared
	 * with the caller.
	 */
	public List<HistoryXingnengItem> getAccel_info() {
		return accel_info;
	}
	
	public void setAccel_info(List<HistoryXingnengItem> accel_info) {
		this.accel_info = accel_info;
	}
	
}
