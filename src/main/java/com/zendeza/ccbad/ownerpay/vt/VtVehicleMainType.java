/*
 * Main vehicle categories: CYC needs an emission value, and SYC needs a sub type.
 */
package com.zendeza.ccbad.ownerpay.vt;

/**
 * 车辆大类
 * */
public enum VtVehicleMainType {
	CYC,
	SYC
}
