package com.zendeza.ccbad.model;

/**
 * 当前车辆绑定的状态
 * 	NotBound 表示未绑定过车辆<br>
 *  UserBounded 当前用户信息，使用的OBD设备还未和车型绑定<br>
 * 	ObdBounded 当前用户信息,使用的OBD设备已经绑定过车型，可以直接使用<br>
 */
public enum BoundedType {
	/**
	 * 表示未绑定过车辆
	 */
	NotBound,
	/**
	 * 当前用户信息，使用的OBD设备还未和车型绑定
	 */
	UserBounded,
	/**
	 * 当前用户信息,使用的OBD设备已经绑定过车型，可以直接连接车辆
	 */
	ObdBounded
}
