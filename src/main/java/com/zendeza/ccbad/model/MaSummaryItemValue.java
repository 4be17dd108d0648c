/*
 * Holds one display row of a mileage summary: a name, a value text with its unit, a percent text
 * and a group flag, read through getters and printed by toString for logging; this class declares
 * no setters.
 */
package com.zendeza.ccbad.model;

/**
 * 里程汇总的一行 (values entry of VC1043, built by FuelMileageShapshotParser.parseSummary): a group row
 * carries a total and an empty percent, the rows after it its parts with their share, e.g. "33.33%".
 */
public class MaSummaryItemValue {
	/** 名称 */
	private String name;
	/** 值(含单位) */
	private String value;
	/** 占比 */
	private String percent;
	/** 是否为分组(总计)行 */
	private boolean isGroup;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getPercent() {
		return percent;
	}

	public boolean isGroup() {
		return isGroup;
	}

	@Override
	public String toString() {
		return "MaSummaryItemValue [name=" + name + ", value=" + value + ", percent=" + percent
				+ ", isGroup=" + isGroup + "]";
	}
}
