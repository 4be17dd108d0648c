package com.zendeza.ccbad.ownerpay.tp;

import android.widget.CheckBox;

import org.json.JSONObject;

/**
 * One order row for a list. isCbChecked keeps the check state apart from the CheckBox view in cb1,
 * and jsTpData keeps the raw JSON the row was built from.
 */
public class OpTpItemData {
	/** 违章发生日期 */
	public String violationDatetime;
	/** 省份 */
	public String province;
	/** 地区 */
	public String area;
	/** 地址 */
	public String address;
	/** 活动类型 */
	public String activity;
	/** 订单编号 */
	public String orderNo;
	/** 订单状态 */
	public String orderStatus;
	/** 罚款状态 */
	public String penaltyStatus;
	/** 扣分 */
	public String deductPoints;
	/** 滞纳金 */
	public int lateFee;
	/** 本金 */
	public int principal;
	/** 佣金 */
	public int commission;
	/** 订单总金额 */
	public String totolOrderAmount;
	/** 拒绝原因 */
	public String rejectDesc;
	/** Checkbox的状态 */
	public boolean isCbChecked = false;
	/** Checkbox */
	public CheckBox cb1;
	/** 违章原始数据 */
	public JSONObject jsTpData;
}
