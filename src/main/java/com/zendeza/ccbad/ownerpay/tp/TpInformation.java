/*
 * Holds one traffic-violation record as public string fields that start as "" for text and "0" for
 * amounts, codes and points, so unset values are never null. It extends BaseSerializer. It also
 * carries a selection flag, kept private behind accessors.
 */
package com.zendeza.ccbad.ownerpay.tp;

import com.zendeza.ccbad.BaseSerializer;

/**
 * 车辆交通违章信息
 * 
 */
public class TpInformation extends BaseSerializer {

	/** 佣金 */
	public String Commission = "";
	/** 确认日期 */
	public String ConfirmDate = "";
	/** 车辆识别代号后4位 */
	public String FrameNoLast4 = "";
	/** 迟缴开始日期 */
	public String LateBeginDate = "";
	/** 迟缴结束日期 */
	public String LateEndDate = "";
	/** 迟缴费(附加费) */
	public String LateFee = "0";
	/** 罚款 */
	public String PenaltyAmount = "0";
	/** 记录号 */
	public String PenaltyFileNo = "0";
	/** 打印标识 */
	public String PenaltyFileType = "0";
	/** 信息状态码 */
	public String PenaltyStatus = "0";
	/** 扣分 */
	public String Point = "0";
	/** 车辆所属省份 */
	public String Province = "";
	/** 滞纳金 */
	public String Surcharge = "0";
	/** 车辆类型 */
	public String VehicleType = "";
	/** 违章发生城市 */
	public String ViolationCity = "";
	/** 违章代码 */
	public String ViolationCode = "";
	/** 违章时间 */
	public String ViolationDateTime = "";
	/** 违章描述 */
	public String ViolationDescription = "";
	/** 违章地点 */
	public String ViolationLocation = "";
	/** 立即办理费用 */
	public String TwoHourCommission = "0";
	/** 立即办理佣金 */
	public String TpCost = "0";
	/** 优惠金额 */
	public String AllowDisc = "0";
	/** 是否选中 */
	private boolean isSelected = false;
	
	/**
	 * The selection flag is not part of the violation data and is reached only through these
	 * accessors.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
