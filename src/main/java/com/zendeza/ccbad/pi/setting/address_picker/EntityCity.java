/*
 * City node with a name, a code and a district list. Only the @Expose fields, under the keys n, c
 * and s, are read from JSON. The deprecated fields keep their defaults, so cityFullName stays ""
 * and the three string lists stay null unless set in code.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntityCity {
	/**城市名*/
	@Expose
	@SerializedName("n")
    public String cityName = "";
	
	/**完整地址名*/
	@Deprecated
	public String cityFullName = "";

	/**城市编码*/
	@Expose
	@SerializedName("c")
	public String cityCode = "";

	/**城市下的区县数据*/
	@Expose
	@SerializedName("s")
	public ArrayList<EntityArea> lstAreas = new ArrayList<EntityArea>();
	
	/**城市下的区县名称数据*/
	@Deprecated
	public ArrayList<String> lstArea;

	/**城市下的区县完整地址名称数据*/
	@Deprecated
	public ArrayList<String> lstAreaFullName;

	/**城市下的区县ID数据*/
	@Deprecated
	public ArrayList<String> lstAreaId;

	public EntityCity() {
		// Puts a placeholder area with an empty id and code at index 0 of the default list, so it
		// appears first in getAreas. Any list assigned later, such as one parsed from the s key,
		// replaces it.
		lstAreas.add(0, new EntityArea("", "", "全城区域"));
	}

	/**
	 * Reads the deprecated lstArea, which is null unless set in code, so by default this prints
	 * only cityFullName and a newline.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(cityFullName).append("\n");
		if (lstArea != null) {
			for (String area : lstArea) {
				sb.append(area).append("\n");
			}
		}
		return sb.toString();
	}

	 /**
	  * Returns district names in list order, including the placeholder while the default list is
	  * in use; a null or empty list gives an empty array.
	  */
	 public String[] getAreas() {
		 if (lstAreas == null || lstAreas.size() == 0) {
			 return new String[] {};
		 }
		 int length = lstAreas.size();
		 String[] areas = new String[length];
		 for (int i = 0; i < length; i++) {
			 EntityArea area = lstAreas.get(i);
			 areas[i] = area.areaName;
		 }
		 return areas;
	 }
}
