package com.zendeza.ccbad.ownerpay.vt;

/**
 * name() strings are compared against the stored subtype, so constant names must stay stable.
 */
public enum VtVehicleSubType {//细分类型
	HCAR,//重型车
	MCAR,//中型车
	LCAR,//轻型车
}
