/*
 * Dashboard grid cell holding an int type and a first flag that starts true.
 */
package com.zendeza.ccbad.diag.modle;

/**
 *@description 仪表盘Item
 */
public class MeterGridViewItemInfo {
	public boolean mIsFirst = true;
	public int mType;
}
