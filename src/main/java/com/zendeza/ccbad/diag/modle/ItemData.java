/*
 * Name and value pair of strings for one system data item.
 */
package com.zendeza.ccbad.diag.modle;

public class ItemData {

	public String itemName; 
	public String data;

	public String getItemName() {
		return itemName;
	}

	public String getData() {
		return data;
	}

	/**
	 * Joins the two fields with a colon, so name "rpm" and data "800" give "rpm:800".
	 */
	@Override
	public String toString() {
		return itemName + ":" +data;
	}
}
