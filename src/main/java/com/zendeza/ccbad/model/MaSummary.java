package com.zendeza.ccbad.model;

import java.util.List;

/**
 * 保养概览
 * */
public class MaSummary {
	/** 车辆里程 */
	private String scode;
	/** 保养等级 */
	private String maSize;
	/** 保养项目值列表 */
	private List<MaSummaryItemValue> values;

	/**
	 * @return the maSize
	 */
	public String getMaSize() {
		return maSize;
	}

	/**
	 * @param maSize
	 *            the maSize to set
	 */
	public void setMaSize(String maSize) {
		this.maSize = maSize;
	}

	/**
	 * @return the values
	 */
	public List<MaSummaryItemValue> getValues() {
		// Returns the stored list itself, so changes made by the caller affect this summary.
		return values;
	}

	/**
	 * @param values
	 *            the values to set
	 */
	public void setValues(List<MaSummaryItemValue> values) {
		this.values = values;
	}

	/**
	 * @return the scode
	 */
	public String getScode() {
		return scode;
	}

	/**
	 * @param scode
	 *            the scode to set
	 */
	public void setScode(String scode) {
		this.scode = scode;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		// values is printed through the list's own toString, so each item shows its own toString
		// result.
		buffer.append("MaSummary [scode=").append(scode);
		buffer.append(", maSize=").append(maSize);
		buffer.append(", values=").append(values);
		buffer.append("]");

		return buffer.toString();
	}
}
