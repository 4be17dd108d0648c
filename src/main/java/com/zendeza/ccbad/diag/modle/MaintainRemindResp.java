/*
 * Passive reminder response nesting two objects, each private with a getter and setter: a
 * MaintainRemindAlarmInfo with mileage and time alerts, and a MaintainRemindInfo with maintenance
 * items.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 被动提醒返回对象
 * 
 * 
 */
public class MaintainRemindResp extends BaseResp implements Serializable {
	/**
	 * 被动提醒返回对象
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Both nested types extend BaseResp, so each carries its own scode beside this response's.
	 */
	private MaintainRemindAlarmInfo alarm_info;
	private MaintainRemindInfo maintain_info;

	/**
	 * 行驶公里数及行驶时间提醒信息
	 * 
	 * @return
	 */
	public MaintainRemindAlarmInfo getAlarm_info() {
		return alarm_info;
	}

	/**
	 * 行驶公里数及行驶时间提醒信息
	 * 
	 * @param alarm_info
	 */
	public void setAlarm_info(MaintainRemindAlarmInfo alarm_info) {
		this.alarm_info = alarm_info;
	}

	/**
	 * 保养提醒项目信息
	 * 
	 * @return
	 */
	public MaintainRemindInfo getMaintain_info() {
		return maintain_info;
	}

	/**
	 * 保养提醒项目信息
	 * 
	 * @param maintain_info
	 */
	public void setMaintain_info(MaintainRemindInfo maintain_info) {
		this.maintain_info = maintain_info;
	}

}
