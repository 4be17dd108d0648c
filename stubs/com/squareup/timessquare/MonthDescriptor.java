package com.squareup.timessquare;

/**
 * Stand-in for times-square's month descriptor (the served 1.6.5 has no public constructor of
 * this form): a month (1-12, or 0 for a whole year) of a year, with its display label.
 */
public class MonthDescriptor {

	/**
	 * No Date is kept here, unlike times-square's descriptor, which has getDate.
	 */
	private final int month;
	private final int year;
	private final String label;

	public MonthDescriptor(int month, int year, String label) {
		this.month = month;
		this.year = year;
		this.label = label;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public String getLabel() {
		return label;
	}
}
