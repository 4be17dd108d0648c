/*
 * Serializable, read-only maintenance item. All three strings default to empty rather than null,
 * so a missing value reads as empty text. The type string is display text as given and is not
 * parsed here.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 全车保养项目 (maintain_info.list entry of VC1036): title, description and type, the period that
 * is due, e.g. "7500.0KM" or "6个月".
 */
public class MaintainRemindInfoItem implements Serializable {

	private static final long serialVersionUID = 1L;
	// 保养项目
	private String title = "";
	// 描述
	private String description = "";
	// 保养周期
	private String type = "";

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}
}
