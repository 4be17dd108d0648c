/*
 * Serializable record for one body-check entry, holding an id, a name, and the change type, time
 * and mileage, all as public strings.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
* @ClassName: CarBodyInfoItem
* @Description: 车况体检，车身信息检测的每个Item
*
 */
public class CarBodyInfoItem implements Serializable {
	public String mId;
	public String mName;
	public String mChangeType;
	public String mChangeTime;
	public String mChangeMileage;
}
