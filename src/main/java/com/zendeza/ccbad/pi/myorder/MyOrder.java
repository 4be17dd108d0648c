package com.zendeza.ccbad.pi.myorder;

/**
 * Plain holder. Every field, amount included, is stored as a string.
 */
public class MyOrder {
	public String mchId; 			//商户ID
	public String OrderNo; 			//订单号
	public String createDateTime; 	//创建时间
	public String desc;				//描述
	public String amount;			//金额
	public String licensePlateNo;	//车牌号
	public String status;			//状态
	
	public String date;				//日期
	public String time;				//时间
	
}
