/*
 * Extends the trip record with the day it belongs to and adds setters for every inherited
 * protected field. A caller can then copy a trip's values one by one and tag the copy with its
 * date. Because it is a subclass, a group entry can be passed wherever a
 * FuelConsumptionRemindListResp is expected.
 */
package com.zendeza.ccbad.diag.modle;

import java.util.List;

/**
 * 油耗列表的一组: a trip copied out of FuelConsumptionRemindListResp together with the day it
 * belongs to, so the screens can show all days in one flat list.
 */
public class FuelConsumptionRemindGroupResp extends FuelConsumptionRemindListResp {

	private static final long serialVersionUID = 1L;
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setTravel_len(String travel_len) {
		this.travel_len = travel_len;
	}

	public void setFc_p100(String fc_p100) {
		this.fc_p100 = fc_p100;
	}

	public void setMa_len(String ma_len) {
		this.ma_len = ma_len;
	}

	public void setFuel_cost(String fuel_cost) {
		this.fuel_cost = fuel_cost;
	}

	public void setFc(String fc) {
		this.fc = fc;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through getDetail().
	 */
	public void setDetail(List<FuelConsumptionRemindDetailResp> detail) {
		this.detail = detail;
	}
}
