/*
 * Mutable holder for one group row of the details list. All five strings start null and are set
 * one by one through the setters, and the getters return them unchanged.
 */
package com.zendeza.ccbad.diag.modle;

/**
 * 性能详情列表的分组项: one trip (title, time span, acceleration, remark and mileage id).
 */
public class GroupItem {
	private String title;
	private String time;
	private String fcPer100;
	private String remark;
	private String id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFcPer100() {
		return fcPer100;
	}

	public void setFcPer100(String fcPer100) {
		this.fcPer100 = fcPer100;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
