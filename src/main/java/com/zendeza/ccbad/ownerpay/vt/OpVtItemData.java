/*
 * Holds one vehicle tax entry: the view and checked state of its select-all checkbox, plus the
 * payment year, owner name, late-payment period and amounts.
 */
package com.zendeza.ccbad.ownerpay.vt;

import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * 车船税条目实体
 * */
public class OpVtItemData {
	public LinearLayout lnlyChooseAllItem;
	public CheckBox cbChooseAllItem;
	public boolean isCbChecked = false;
	
	public String year;//缴费年度
	
	public String vehicleOwnName;//车主名称
	
	public String lateBeginDate;//滞纳起始时间
	public String lateEndDate;
	
	public long price;//税款
	public int lateFee;//滞纳金
	public int surcharge;//加收滞纳金
}
