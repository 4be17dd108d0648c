/*
 * Province node with a name, a code and its cities, bound from the JSON keys n, c and s.
 * provinceFullName has no @Expose, so it stays "" after parsing.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntityProvince {

	/** 省名 */
	@Expose
	@SerializedName("n")
	public String provinceName = "";

	/** @deprecated 省全名 */
	@Deprecated
	public String provinceFullName = "";
	
	/** 省编码 */
	@Expose
	@SerializedName("c")
	public String provinceCode = "";

	/** 省下的市数据 */
	@Expose
	@SerializedName("s")
	public ArrayList<EntityCity> lstCity = new ArrayList<EntityCity>();

	/**
	 * Writes provinceFullName, which is "" for parsed data, and then each city's toString.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(provinceFullName).append("\n");
		if (lstCity != null) {
			for (EntityCity city : lstCity) {
				sb.append(city.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Returns city names in list order for the picker, or an empty array when the list is null or
	 * empty.
	 */
	public String[] getCitys() {
		if (lstCity == null || lstCity.size() == 0) {
			return new String[] {};
		}
		int length = lstCity.size();
		String[] citys = new String[length];
		for (int i = 0; i < length; i++) {
			EntityCity city = lstCity.get(i);
			citys[i] = city.cityName;
		}
		return citys;
	}
}
