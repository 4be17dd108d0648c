package com.zendeza.ccbad.ownerpay.tp;

/**
 * 车辆类型
 * 
 * 
 */
public class TpVehicleType {
	/**
	 * 大型轿车(01)
	 */
	public static final String LARGE_VEHICLE = "01";
	/**
	 * 小型轿车(02)
	 */
	public static final String SMALL_VEHICLE = "02";
	/**
	 * 外地车(05)
	 */
	public static final String OUTSIDE_VEHICLE = "05";
	/**
	 * 外籍车(06)
	 */
	public static final String FOREIGN_VEHICLE = "06";
	/**
	 * 二、三轮摩托车(07)
	 */
	public static final String TOW_OR_THREE_MOTORCYCLE = "07";
	/**
	 * 外地摩托车(08)
	 */
	public static final String OUTSIDE_MOTORCYCLE = "08";
	/**
	 * 外籍摩托车(09)
	 */
	public static final String FOREIGN_MOTORCYCLE = "09";
	/**
	 * 挂车(15)
	 */
	public static final String TRAILER = "15";
	/**
	 * 香港入出境车(16)
	 */
	public static final String HONG_KONG_IMMIGRATION_VEHICLE = "16";
	/**
	 * 澳门入出境车(17)
	 */
	public static final String MACAU_IMMIGRATION_VEHICLE = "17";
}
