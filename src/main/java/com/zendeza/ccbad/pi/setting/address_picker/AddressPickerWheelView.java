/*
 * Wheel built on AbstractWheelView for the address and driving-years pickers. It answers the item
 * count and text from its adapter and passes change and scroll callbacks to its listener lists, in
 * the order the listeners were added.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

import android.content.Context;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.myview.AbstractWheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * 省市区选择（以及驾龄选择）用的滚轮。The rolling and drawing live in AbstractWheelView; this class holds this
 * package's adapter and listeners.
 */
public class AddressPickerWheelView extends AbstractWheelView {

	private WheelAdapter adapter;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public AddressPickerWheelView(Context context, AttributeSet attrs) {
		super(context, attrs, R.drawable.addr_picker_wheel_bg, R.drawable.addr_picker_wheel_val);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Unlike the date-picker WheelView, nothing is pushed into the adapter here; the new
		// adapter only triggers onAdapterChanged.
		onAdapterChanged();
	}

	/** Told of every change of the current item, while scrolling and on setCurrentItem. */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected int getItemsCount() {
		// Without an adapter the wheel has no items; getItemText below reads the adapter directly.
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected String getItemText(int index) {
		return adapter.getItem(index);
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
