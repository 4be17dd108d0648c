/*
 * Alarm response with result, remind mileage and remind date strings, each defaulting to an empty
 * string.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 报警里程数
 * 
 */
public class MaintainAlarmResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = -8727592638201523330L;
	public String Result = "";
	public String RemindMileage = "";
	public String RemindDate = "";
}
