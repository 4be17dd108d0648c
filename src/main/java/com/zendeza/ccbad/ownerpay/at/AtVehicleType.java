/*
 * String codes for the vehicle classes, returned by the type picker and stored on the vehicle
 * record.
 */
package com.zendeza.ccbad.ownerpay.at;

public class AtVehicleType {
	public static final String SECOND_CLASS =  "02";//小型轿车二类
	public static final String THIRD_CLASS = "03";//普通汽车三类
	public static final String FOURTH_CLASS = "04";//大客车四类
	public static final String FIFTH_CLASS = "05";//货车五类	
}
