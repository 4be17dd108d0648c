/*
 * Gson-mapped holder of four vehicle string fields with no logic; a field stays null when its JSON
 * key is absent.
 */
package com.zendeza.ccbad.ownerpay.newly.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleInfo {

	@Expose
	@SerializedName("vehicleType")
	public String VehicleType; // 车辆类型
	@Expose
	@SerializedName("lpNo")
	public String LpNo; // 车牌号
	@Expose
	@SerializedName("frameNo")
	public String FrameNo; // 车架号
	@Expose
	@SerializedName("engineNo")
	public String EngineNo; // 引擎号

}
