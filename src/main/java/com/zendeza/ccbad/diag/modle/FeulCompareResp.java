/*
 * Fuel comparison response holding the last maintenance mileage and time as strings, plus a list
 * of daily HistoryItem fuel records. Each is a public field that also has a getter and setter.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
  *@description 油耗对比返回消息
 */
public class FeulCompareResp extends BaseResp implements Serializable{
	
	public /**当前全局ma_ma的值*/
	String lm_ma ;
	public /** 当前保养提醒的时间 当前全局ma_time 的值*/
	String lm_time ;

	public /** 每日油耗信息列表*/
	List<HistoryItem> fc_info;
	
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
	 * Hands back the stored list reference unchanged; it is null until set.
	 */
	public List<HistoryItem> getFc_info() {
		return fc_info;
	}
	
	public void setFc_info(List<HistoryItem> fc_info) {
		this.fc_info = fc_info;
	}
	
}
