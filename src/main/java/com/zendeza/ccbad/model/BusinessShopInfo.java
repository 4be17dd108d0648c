package com.zendeza.ccbad.model;

import java.util.ArrayList;

public class BusinessShopInfo {
	
	public String MerchantId;		// 商家id
	public String MerchantshopType;// 类型，参见目录
	public ArrayList<String> ServiceType;//维修保养区分id:1发动机、2变速箱、4空调、8假日、16美容
	public String ImageUrl;		// 图片
	public String Name;			// 名称
    public String Grade;			// 评分
    public String JoinTime;		// 上架时间
    public String Distance;		// 距离   -- 计算
	public String Address;     	// 地址
	/**
	 * Longitude and Latitude are kept as strings and must be parsed before any distance
	 * calculation.
	 */
	public String FullAddress;		// 完整的地址，用来计算距离
	public String Longitude;
	public String Latitude;
	
	
	
}
