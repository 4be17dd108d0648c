/*
 * Serializable holder for one day: the date text and the list of trips on that day. Both are
 * read-only here and null until filled from data.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 油耗里程快照的一天 (ma_info entry of VC1037 / VC1003, built by FuelMileageShapshotParser.parse):
 * the day as text and its trips.
 */
public class FuelConsumptionRemindItemResp implements Serializable {

	private static final long serialVersionUID = 1L;
	private String date;
	private List<FuelConsumptionRemindListResp> list;

	public String getDate() {
		return date;
	}

	public List<FuelConsumptionRemindListResp> getList() {
		return list;
	}
}
