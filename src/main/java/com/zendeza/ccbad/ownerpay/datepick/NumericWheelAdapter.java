/*
 * Maps an int range onto wheel items by offset from minValue, optionally through a format pattern.
 * It also remembers the index that WheelView sets, so getValues returns the text of that item; an
 * index outside the range gives null.
 */
package com.zendeza.ccbad.ownerpay.datepick;

/**
 * 数字区间的滚轮适配器，如年份 2010..2017、月份 01..12。The WheelView showing it keeps it told of the chosen
 * item, so getValues() answers what the user picked.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	/** String.format pattern of an item, or null for the plain number */
	private final String format;
	private int selected;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// This is the widest plain number. For -5..12, the larger magnitude 12 has 2 digits, plus
		// 1 for the minus sign, giving 3. The format pattern is not taken into account.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}

	/** 当前选中项的文字 */
	public String getValues() {
		return getItem(selected);
	}

	void setSelected(int index) {
		selected = index;
	}
}
