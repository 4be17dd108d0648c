/*
 * Holds one year's amounts and late-fee period, the row's selection state, and the choose-all row
 * views with their checkbox.
 */
package com.zendeza.ccbad.ownerpay.at;

import android.widget.CheckBox;
import android.widget.LinearLayout;

public class OpAtItemData  {
	public int basisAmount;// 基本金额
	public int surcharge;// 服务费
	public int lateFee;// 滞纳金
	public int commission;// 手续费
	public String year;
	public String lateBeginDate;// 滞纳金起始日期
	public String lateEndDate;// 滞纳金截止日期
	public boolean isCbChecked = false;// 选择状态
	
    public LinearLayout lnlyChooseAllItem;
	public CheckBox cbChooseAllItem;
}
