package com.zendeza.ccbad.model;

/**
 * 个人中心 - O2O消费详情 - 购买）
 */
public class BuyO2OServiceInfo {
	public String ServiceId = "";		// 服务id
	public String Name = "";			// 套餐名称
	public String Number = "0";			// 总次数
	public String OvertimeNum = "0";	// 超时次数
	public String UsedNum = "0";		// 已消费次数
	public int QrcodeNum = 0;
	public String CanConsumed = "0";	// 可以消费
	
	public String OrderNo = "";			// 订单编号
	public String BeginDate = "";		//开始时间
	public String EndDate = "";			// 结束时间
	public String Status = "";			// 服务状态（7有效 9过期）， ConsumedNum<LimitNum才可购买
	
	/**
	 * True only when Status is exactly "7". Null or any other code, including "9", gives false.
	 */
	public boolean isCanBuy() {
		return Status != null && Status.equals("7") ? true : false;
	}
	
	/**
	 * 消费码信息
	 *
	 */
	public static class ConsumeCodeInfo {

		/** 分组列表中的位置，用于区分提供同个字段的数据，如消费码、动态二维码、静态二维码 */
		public int GroupPosition = 0;
		/**消费码*/
		public String Code;

		/** 剩余时间（秒） */
		public int RemainSeconds = 0;

		/**
		 * Copies Code only. GroupPosition and RemainSeconds of this object stay unchanged.
		 */
		public void copy(ConsumeCodeInfo codeInfo) {
			this.Code = codeInfo.Code;
		}
	}
}
