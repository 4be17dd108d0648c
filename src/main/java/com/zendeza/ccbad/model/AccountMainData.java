/*
 * Carries the expense figures for the current month, week and day. Each period holds the same six
 * categories (oil, tolls, parking, maintenance, upkeep, car wash) plus its own period label, and
 * PreMon is stored as a separate string. Ids lists the same six categories without a label. All
 * values are strings, and the nested types are inner classes, so each needs an enclosing
 * AccountMainData to be created.
 */
package com.zendeza.ccbad.model;

public class AccountMainData {


	/**
	 * Unlike the other top-level fields, Ids is private and only reachable through getIds and
	 * setIds. Each field shares its name with its type, and Java tells them apart by context.
	 */
	private Ids Ids;
	public String PreMon;
	public Month Month;
	public Week Week;
	public Today Today;
	
	
	public Ids getIds() {
		return Ids;
	}
	public void setIds(Ids ids) {
		Ids = ids;
	}
	public String getPreMon() {
		return PreMon;
	}
	public void setPreMon(String preMon) {
		this.PreMon = preMon;
	}
	public Month getMonth() {
		return Month;
	}
	public void setMonth(Month month) {
		this.Month = month;
	}
	public Week getWeek() {
		return Week;
	}
	public void setWeek(Week week) {
		this.Week = week;
	}
	public Today getToday() {
		return Today;
	}
	public void setToday(Today today) {
		this.Today = today;
	}


	/**
	 * Month-level totals per category, with CurrMon naming the month they belong to.
	 */
	public class Month {
		public String OilCost;
		public String Tolls;
		public String Parking;
		public String Maintain;
		public String Upkeep;
		public String CarWash;
		public String CurrMon;
		
		public String getCarWash() {
			return CarWash;
		}
		public void setCarWash(String carWash) {
			this.CarWash = carWash;
		}
		public String getOilCost() {
			return OilCost;
		}
		public void setOilCost(String oilCost) {
			this.OilCost = oilCost;
		}
		public String getTolls() {
			return Tolls;
		}
		public void setTolls(String tolls) {
			this.Tolls = tolls;
		}
		public String getParking() {
			return Parking;
		}
		public void setParking(String parking) {
			this.Parking = parking;
		}
		public String getMaintain() {
			return Maintain;
		}
		public void setMaintain(String maintain) {
			this.Maintain = maintain;
		}
		public String getUpkeep() {
			return Upkeep;
		}
		public void setUpkeep(String upkeep) {
			this.Upkeep = upkeep;
		}
		public String getCurrMon() {
			return CurrMon;
		}
		public void setCurrMon(String currMon) {
			this.CurrMon = currMon;
		}
		
	}
	/**
	 * Week-level totals, laid out the same way as Month, with CurrWeek as the period label.
	 */
	public class Week {
		public String OilCost;
		public String Tolls;
		public String Parking;
		public String Maintain;
		public String Upkeep;
		public String CarWash;
		public String CurrWeek;
		public String getCarWash() {
			return CarWash;
		}
		public void setCarWash(String carWash) {
			this.CarWash = carWash;
		}
		public String getOilCost() {
			return OilCost;
		}
		public void setOilCost(String oilCost) {
			this.OilCost = oilCost;
		}
		public String getTolls() {
			return Tolls;
		}
		public void setTolls(String tolls) {
			this.Tolls = tolls;
		}
		public String getParking() {
			return Parking;
		}
		public void setParking(String parking) {
			this.Parking = parking;
		}
		public String getMaintain() {
			return Maintain;
		}
		public void setMaintain(String maintain) {
			this.Maintain = maintain;
		}
		public String getUpkeep() {
			return Upkeep;
		}
		public void setUpkeep(String upkeep) {
			this.Upkeep = upkeep;
		}
		public String getCurrWeek() {
			return CurrWeek;
		}
		public void setCurrWeek(String currWeek) {
			this.CurrWeek = currWeek;
		}
		
		
	}
	/**
	 * Day-level totals, laid out the same way as Month, with CurrDay as the period label.
	 */
	public class Today {
		public String OilCost;
		public String Tolls;
		public String Parking;
		public String Maintain;
		public String Upkeep;
		public String CarWash;
		public String CurrDay;
		public String getCarWash() {
			return CarWash;
		}
		public void setCarWash(String carWash) {
			this.CarWash = carWash;
		}
		public String getOilCost() {
			return OilCost;
		}
		public void setOilCost(String oilCost) {
			this.OilCost = oilCost;
		}
		public String getTolls() {
			return Tolls;
		}
		public void setTolls(String tolls) {
			this.Tolls = tolls;
		}
		public String getParking() {
			return Parking;
		}
		public void setParking(String parking) {
			this.Parking = parking;
		}
		public String getMaintain() {
			return Maintain;
		}
		public void setMaintain(String maintain) {
			this.Maintain = maintain;
		}
		public String getUpkeep() {
			return Upkeep;
		}
		public void setUpkeep(String upkeep) {
			this.Upkeep = upkeep;
		}
		public String getCurrDay() {
			return CurrDay;
		}
		public void setCurrDay(String currDay) {
			this.CurrDay = currDay;
		}
		
		
	}

	/**
	 * Covers the same six categories as the period classes but has no period label. Its fields are
	 * private, so they are read and written only through the accessors.
	 */
	public class Ids {
		private String OilCost;
		private String Tolls;
		private String Parking;
		private String Maintain;
		private String Upkeep;
		private String CarWash;
		
		public String getCarWash() {
			return CarWash;
		}
		public void setCarWash(String carWash) {
			this.CarWash = carWash;
		}
		public String getOilCost() {
			return OilCost;
		}
		public void setOilCost(String oilCost) {
			this.OilCost = oilCost;
		}
		public String getTolls() {
			return Tolls;
		}
		public void setTolls(String tolls) {
			this.Tolls = tolls;
		}
		public String getParking() {
			return Parking;
		}
		public void setParking(String parking) {
			this.Parking = parking;
		}
		public String getMaintain() {
			return Maintain;
		}
		public void setMaintain(String maintain) {
			this.Maintain = maintain;
		}
		public String getUpkeep() {
			return Upkeep;
		}
		public void setUpkeep(String upkeep) {
			this.Upkeep = upkeep;
		}
		
	}
	
}
