/*
 * Plain public-field holder for one order's details, with every value, amounts and dates included,
 * kept as a string.
 */
package com.zendeza.ccbad.model;

public class OrderDetailsInfo {
	public String OrderNo;	        // 订单编号	
	public String Num ;
	public String BeginDate;		//服务开始时间
	public String ExpireDate;	//服务结束时间
	public String Amount;//订单总金额（元），留两位小数
	public String PayTime;
	public String ServiceName;
	public String Status;//订单状态
	public String CreateTime;
}
