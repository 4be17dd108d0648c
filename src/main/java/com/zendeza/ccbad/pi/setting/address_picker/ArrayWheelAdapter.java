/*
 * Shows each array element's toString() as a wheel item; out-of-range indexes and null elements
 * read as an empty string.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

/**
 * 数组滚轮适配器：每项显示元素的 toString()
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return "";
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < items.length; i++) {
			// The width is the length of the longest item text; null elements count as 0 because
			// they go through getItem.
			max = Math.max(max, getItem(i).length());
		}
		return max;
	}
}
