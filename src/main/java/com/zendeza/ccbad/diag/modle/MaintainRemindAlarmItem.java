/*
 * Serializable, read-only reminder entry. Its three strings default to empty rather than null, so
 * display code gets text even when a value was not sent.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 车身保养提醒项 (alarm_info.list entry of VC1036): the maintain_alarm row id, title and description.
 */
public class MaintainRemindAlarmItem implements Serializable {

	private static final long serialVersionUID = 1L;
	// 提醒项id 忽略此条提醒时需要传
	private String id = "";
	// 标题
	private String title = "";
	// 描述
	private String description = "";

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
