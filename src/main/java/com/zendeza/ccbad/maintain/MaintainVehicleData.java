/*
 * Mutable name/value pair for one row of the vehicle data list. Both strings are null until set
 * and are returned as given.
 */
package com.zendeza.ccbad.maintain;

/**
 * One row of the vehicle data confirmation list: a field name and its current value.
 */
public class MaintainVehicleData {

	private String name;

	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
