/*
 * Plain key/value holder for one child row of the details list; both fields start null until the
 * setters fill them.
 */
package com.zendeza.ccbad.diag.modle;

/**
 * 性能详情列表的子项: one key/value row under a trip group.
 */
public class ChilerenItem {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
