/*
 * Backs a wheel with a fixed string array: an out-of-range index gives null, and getMaximumLength
 * returns the longest non-null entry's length, 0 for an empty array.
 */
package com.zendeza.ccbad.diag.maintain.dateView;

/**
 * 字符串数组的滚轮适配器
 */
public class StrericWheelAdapter implements WheelAdapter {

	private final String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	@Override
	public int getItemsCount() {
		return strContents.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < strContents.length) {
			return strContents[index];
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String s : strContents) {
			if (s != null && s.length() > max) {
				max = s.length();
			}
		}
		return max;
	}
}
