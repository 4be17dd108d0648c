/*
 * Serializable trip record whose fields are protected and have getters only. Reading code
 * therefore cannot change them, while the subclass FuelConsumptionRemindGroupResp adds the setters
 * used to build a copy. Every value, numbers included, is kept as the string it arrived as.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 一条油耗里程 (list entry of FuelConsumptionRemindItemResp). start_time and end_time are HHmmss,
 * travel_len is seconds, mark is "0" once the trip has been read, detail holds the breakdown rows.
 */
public class FuelConsumptionRemindListResp implements Serializable {

	private static final long serialVersionUID = 1L;
	protected String id;
	protected String name;
	protected String start_time;
	protected String end_time;
	protected String travel_len;
	protected String fc_p100;
	protected String ma_len;
	protected String fuel_cost;
	protected String fc;
	protected String mark;
	protected String remark;
	/**
	 * Null until set. getDetail() returns this same list, so callers share it rather than getting
	 * a copy.
	 */
	protected List<FuelConsumptionRemindDetailResp> detail;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getTravel_len() {
		return travel_len;
	}

	public String getFc_p100() {
		return fc_p100;
	}

	public String getMa_len() {
		return ma_len;
	}

	public String getFuel_cost() {
		return fuel_cost;
	}

	public String getFc() {
		return fc;
	}

	public String getMark() {
		return mark;
	}

	public String getRemark() {
		return remark;
	}

	public List<FuelConsumptionRemindDetailResp> getDetail() {
		return detail;
	}
}
