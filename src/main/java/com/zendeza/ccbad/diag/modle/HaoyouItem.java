/*
 * Serializable record of one trip in a day's report. Times, acceleration, id, remark and detail
 * have getters. Fuel, cost, distance, gas label, speeds and temperature have setters but no
 * getters, so code outside this class can set them but cannot read them back through it. Every
 * value is a string, kept as given.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 某天日报详情中的一条里程 (ma_info entry of VC1006). start_time and end_time are HHmmss, accel_lot is
 * the trip's average acceleration time and detail its name/value rows.
 */
public class HaoyouItem implements Serializable {

	/**
	 * A fixed serial version lets serialized instances stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1000089L;

	private String start_time;
	private String end_time;
	private String accel_lot;
	private String id;
	private String remark;
	/**
	 * Null until filled from data; getDetail() returns this same list.
	 */
	private List<ItemData> detail;
	private String fc;
	private String fc_p100;
	private String fuel_cost;
	private String ma_len;
	private String gas_label;
	private String avg_speed;
	private String max_speed;
	private String avg_tempt;

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getAccel_lot() {
		return accel_lot;
	}

	public void setAccel_lot(String accel_lot) {
		this.accel_lot = accel_lot;
	}

	public String getId() {
		return id;
	}

	public String getRemark() {
		return remark;
	}

	public List<ItemData> getDetail() {
		return detail;
	}

	public void setFc(String fc) {
		this.fc = fc;
	}

	public void setFc_p100(String fc_p100) {
		this.fc_p100 = fc_p100;
	}

	public void setFuel_cost(String fuel_cost) {
		this.fuel_cost = fuel_cost;
	}

	public void setMa_len(String ma_len) {
		this.ma_len = ma_len;
	}

	public void setGas_label(String gas_label) {
		this.gas_label = gas_label;
	}

	public void setAvg_speed(String avg_speed) {
		this.avg_speed = avg_speed;
	}

	public void setMax_speed(String max_speed) {
		this.max_speed = max_speed;
	}

	public void setAvg_tempt(String avg_tempt) {
		this.avg_tempt = avg_tempt;
	}
}
