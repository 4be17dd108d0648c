/*
 * Holds the list of display strings for one period of a four-cell view, stored and returned as the
 * same list object.
 */
package com.zendeza.ccbad.diag.modle;

import java.util.List;

/**
 * 四分格视图(SiFenGeView 等)一个时段的显示数据: positional display strings. An instance with no
 * list (null) shows empty values.
 */
public class BaseDate {
	private List<String> showList;

	public List<String> getShowList() {
		return showList;
	}

	public void setShowList(List<String> showList) {
		this.showList = showList;
	}
}
