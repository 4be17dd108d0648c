/*
 * Date-picker wheel built on AbstractWheelView. It supplies the item count and text from its
 * adapter and passes change and scroll events to its listener lists. It also copies every new
 * current item into a NumericWheelAdapter, so that adapter always knows the chosen value.
 */
package com.zendeza.ccbad.ownerpay.datepick;

import android.content.Context;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.myview.AbstractWheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * 年月选择（SoftInfoDialog）用的滚轮，中间项后面显示单位。The rolling and drawing live in AbstractWheelView; this
 * class holds this package's adapter, label and listeners, and keeps a NumericWheelAdapter told of the chosen item.
 */
public class WheelView extends AbstractWheelView {

	private WheelAdapter adapter;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs, R.drawable.wheel_bg, R.drawable.wheel_val);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The current item is pushed into the new adapter before the wheel refreshes, so getValues
		// is right even if the user never scrolls.
		selectInAdapter(getCurrentItem());
		onAdapterChanged();
	}

	/** 中间项后面的单位文字 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Only a NumericWheelAdapter keeps a selection; other adapters are left untouched.
	 */
	private void selectInAdapter(int index) {
		if (adapter instanceof NumericWheelAdapter) {
			((NumericWheelAdapter) adapter).setSelected(index);
		}
	}

	@Override
	protected int getItemsCount() {
		// Without an adapter the wheel has no items; getItemText reads the adapter directly.
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected String getItemText(int index) {
		return adapter.getItem(index);
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		// The adapter is updated before the listeners run, so a listener calling getValues already
		// sees the new item.
		selectInAdapter(newValue);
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
