package com.zendeza.ccbad.model;

/**
 * Minimal shop reference whose fields stay null until assigned.
 */
public class ShopInfo {
	public String MerchantId;	// 商家id
	public String Name; 		// 名称
	public String Address; 	// 地址
}
