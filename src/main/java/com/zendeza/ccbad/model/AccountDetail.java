/*
 * Models an expense breakdown as a three-level tree: a list of months, each with its total and
 * days, and each day with its total and individual entries. All values are kept as strings. The
 * nested classes are inner rather than static, so creating one requires an enclosing AccountDetail
 * instance.
 */
package com.zendeza.ccbad.model;

import java.util.List;

public class AccountDetail {
	/**
	 * The month list has package access, so outside code reaches it through getInfos and setInfos.
	 */
	List<MonthItem> MonInfos; 

	public List<MonthItem> getInfos() {
		return MonInfos;
	}
	public void setInfos(List<MonthItem> infos) {
		this.MonInfos = infos;
	}
	/**
	 * Only MonthItem has a constructor. It sets the month label, the cost and the day list
	 * together.
	 */
	public class MonthItem {
		public MonthItem(String mon, String cost, List<DayItem> dayItems) {
			super();
			this.Mon = mon;
			this.Cost = cost;
			this.DayInfos = dayItems;
		}
		public String Mon;
		public String Cost;
		public List<DayItem> DayInfos;
		
		public String getMon() {
			return Mon;
		}
		public void setMon(String mon) {
			this.Mon = mon;
		}
		public String getCost() {
			return Cost;
		}
		public void setCost(String cost) {
			this.Cost = cost;
		}
		public List<DayItem> getDayItems() {
			return DayInfos;
		}
		public void setDayItems(List<DayItem> dayItems) {
			this.DayInfos = dayItems;
		}
		
		
	}
	/**
	 * DayItem has only the implicit constructor, so its fields start out null until they are
	 * assigned.
	 */
	public  class DayItem {
		public String Day;
		public String Cost;
		public List<DetailItem> Details;
		
		public String getDay() {
			return Day;
		}
		public void setDay(String day) {
			this.Day = day;
		}
		public String getCost() {
			return Cost;
		}
		public void setCost(String cost) {
			this.Cost = cost;
		}
		public List<DetailItem> getDetailItems() {
			return Details;
		}
		public void setDetailItems(List<DetailItem> detailItems) {
			this.Details = detailItems;
		}
		
		
	}
	/**
	 * A single entry within a day. The getCateId and setCateId accessors read and write the Id
	 * field, not CatName.
	 */
	public  class DetailItem {
		public String CatName;
		public String Id;
		public String Value;
		public String Cost;
		public String Remarked;
		public String getCateName() {
			return CatName;
		}
		public void setCateName(String cateName) {
			this.CatName = cateName;
		}
		public String getValue() {
			return Value;
		}
		public void setValue(String value) {
			this.Value = value;
		}
		public String getCost() {
			return Cost;
		}
		public void setCost(String cost) {
			this.Cost = cost;
		}
		public String getRemarked() {
			return Remarked;
		}
		public void setRemarked(String remarked) {
			this.Remarked = remarked;
		}
		public String getCateId() {
			return Id;
		}
		public void setCateId(String cateId) {
			this.Id = cateId;
		}
		
		
	}
}
