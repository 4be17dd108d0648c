/*
 * Serializable holder for one breakdown row with its item name, data text and level. It has
 * getters only, so the three strings are filled by whatever builds it from data and otherwise stay
 * null.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 油耗里程明细的一行 (detail entry of a trip): level "1" is a total, level "2" a part of the total
 * above it.
 */
public class FuelConsumptionRemindDetailResp implements Serializable {

	private static final long serialVersionUID = 1L;
	private String itemName;
	private String data;
	private String level;

	public String getItemName() {
		return itemName;
	}

	public String getData() {
		return data;
	}

	public String getLevel() {
		return level;
	}
}
