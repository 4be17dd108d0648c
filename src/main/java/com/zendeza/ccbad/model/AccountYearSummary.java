package com.zendeza.ccbad.model;

import java.util.List;

/**
 * Holds a year's total and a list of category groups.
 */
public class AccountYearSummary {

	public String Total;
	public List<GroupItem> Infos; 
	
	public String getTotal() {
		return Total;
	}
	public void setTotal(String total) {
		this.Total = total;
	}
	public List<GroupItem> getInfos() {
		return Infos;
	}
	public void setInfos(List<GroupItem> infos) {
		this.Infos = infos;
	}
	
	/**
	 * Pairs a top-level category line (Lv1) with its list of subcategory lines (Lv2s), both made
	 * of AccountItem.
	 */
	public class GroupItem {
		public AccountItem Lv1;
		public List<AccountItem> Lv2s;
		public AccountItem getLv1() {
			return Lv1;
		}
		public void setLv1(AccountItem lv1) {
			Lv1 = lv1;
		}
		public List<AccountItem> getLv2s() {
			return Lv2s;
		}
		public void setLv2s(List<AccountItem> lv2s) {
			Lv2s = lv2s;
		}
		
		
	}
	
}
