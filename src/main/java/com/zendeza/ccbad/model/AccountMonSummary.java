package com.zendeza.ccbad.model;

import java.util.List;

/**
 * Holds a month's total and its per-category lines, both as strings.
 */
public class AccountMonSummary {

	public String Total;
	/**
	 * AccountItem lines can be ordered largest share first through AccountItem.compareTo.
	 */
	public List<AccountItem> Infos; 
	
	public String getTotal() {
		return Total;
	}
	public void setTotal(String total) {
		this.Total = total;
	}
	public List<AccountItem> getInfos() {
		return Infos;
	}
	public void setInfos(List<AccountItem> infos) {
		this.Infos = infos;
	}
	

	
}
