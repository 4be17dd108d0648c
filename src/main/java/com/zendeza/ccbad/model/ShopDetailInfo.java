/*
 * Describes one shop with public fields, including its service cards, extra notes and introduction
 * blocks. Images holds several image references in one comma-separated string. Each IntroduceInfo
 * carries a Type equal to TYPE_TEXT or TYPE_IMG, which decides whether its Content is text to show
 * or an image link. copy pulls all of another instance's data into this one.
 */
package com.zendeza.ccbad.model;

import java.util.ArrayList;

public class ShopDetailInfo {
	public String MechantId;			// 商家id
	public String Name;			// 名称
	public String Grade; 			// 评分
	public String MerchantshopType; 			// 类型，参见目录
	public String MaintainBrand; 			// 品牌
	public String Address;			// 地址
	public String Longitude;			// 经度
	public String Latitude;			// 纬度
	public String Tel;			// 商家电话（电话、手机号）（移动、联通、电信）
	public String PhoneNo; 			// 商家固定电话（手机号）
	public String OpenTime; 			// 营业时间 （整点）
	public String CloseTime;       	// 结束时间
	public String Extrointroduce; 	   	 	// 商店介绍
	public String Images; 			// 商家小图，逗号分隔
	public ArrayList<ServiceCardInfo> ServiceInfos 	= new ArrayList<ServiceCardInfo>();			// 服务列表
    public ArrayList<ContentInfo> ServiceExtra 		= new ArrayList<ContentInfo>();	// 额外说明，具体参考服务内容中的”<”和”>”符号介绍
    public ArrayList<IntroduceInfo> Introduce 		= new ArrayList<IntroduceInfo>();	// 图文介绍，分文字和图片
    
    /**
     * IntroduceInfo is an inner, non-static class, so creating one needs an enclosing
     * ShopDetailInfo instance.
     */
    public class IntroduceInfo {
    	public static final String TYPE_TEXT = "Text";
    	public static final String TYPE_IMG = "Img";
    	public String Type = "";	// 图片：Img、文字：Text
    	public String Content = "";	// 类型是图片则 为图片链接、类型是文字则为文字内容
    }
    
    public void copy(ShopDetailInfo info){
    	this.MechantId 			= info.MechantId;
    	this.Name 				= info.Name;
    	this.Grade 				= info.Grade;
    	this.MerchantshopType 	= info.MerchantshopType;
    	this.MaintainBrand 		= info.MaintainBrand;
		this.Address 			= info.Address;
		this.Longitude			= info.Longitude;
		this.Latitude			= info.Latitude;
		this.Tel 				= info.Tel;
		this.PhoneNo 			= info.PhoneNo;
		this.OpenTime 			= info.OpenTime;
		this.CloseTime 			= info.CloseTime;
		this.Extrointroduce		= info.Extrointroduce;
		this.Images 			= info.Images;
		// The two lists are appended to, not replaced, so entries already in this instance stay
		// and a repeated copy adds the same entries again.
		this.ServiceInfos.addAll(info.ServiceInfos);
		this.ServiceExtra.addAll(info.ServiceExtra);
		// Introduce is taken by reference, so afterwards both instances share one list and a
		// change through either shows in both.
		this.Introduce			= info.Introduce;
    }
}
