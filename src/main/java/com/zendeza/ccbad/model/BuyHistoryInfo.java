/*
 * Plain holder of one purchase record's names, validity and consume time.
 */
package com.zendeza.ccbad.model;

public class BuyHistoryInfo {
	public String MerchantName;	// 名称 
    public String ServiceName; 	// 服务名称
    public String ValidityTo;		// 有效期
    public String ConsumeTime;
}
