/*
 * Plain holder pairing a date string with a value string for one comparison point.
 */
package com.zendeza.ccbad.diag.modle;

/**
 * @description 对比Item
 */
public class CompareItemInfo {
	public String mDate;
	public String mValue;
}
