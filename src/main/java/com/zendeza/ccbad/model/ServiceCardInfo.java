/*
 * O2O service card whose string fields default to "" or "0" rather than null. Only a Status of "7"
 * counts as buyable, and setCanBuy writes "7" or "" so isCanBuy reads the flag back consistently.
 * getVehicleTypeString maps "1", "2" and "3" to vehicle size labels and falls back to the "1"
 * label for null or any other value.
 */
package com.zendeza.ccbad.model;

/**
 * 服务数据(O2O服务)
 */
public class ServiceCardInfo {
	public String ServiceId = "";			// 服务id
	public String ServiceCardName = "";		// 服务名称
	public String Num = "0";				// 有效次数
	public String Price = "0";				// 价格
	public String Validity = "0";			// 有效期（天）
	public String CountAll = "0"; 	       	// 总共使用减去已使用次数 便是剩余次数
	public String ImageUrl = "";			// 图片
	public String Status = "";				// 服务状态（7有效 9过期）， ConsumedNum<LimitNum才可购买
	public String VehicleType = "";			// 车型（1小型车 2中型车 3大型车）
	
	public boolean isCanBuy() {
		return Status != null && Status.equals("7") ? true : false;
	}
	
	public void setCanBuy(boolean isCanBuy) {
		if(isCanBuy) {
			this.Status = "7";
		} else {
			this.Status = "";
		}
	}
	
	public String getVehicleTypeString() {
		String typeText = "小型车";
		if(this.VehicleType != null) {
			if(this.VehicleType.equals("1")) {
				typeText = "小型车";
			} else if(this.VehicleType.equals("2")) {
				typeText = "中型车";
			} else if(this.VehicleType.equals("3")) {
				typeText = "大型车";
			} else {
				typeText = "小型车";
			}
		} else {
			typeText = "小型车";
		}
		return typeText;
	}
	
	public ServiceCardInfo(){}
	
	public ServiceCardInfo(String serviceId, String name){
		this.ServiceId = serviceId;
		this.ServiceCardName = name;
	}
}
