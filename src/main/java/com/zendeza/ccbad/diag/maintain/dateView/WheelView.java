/*
 * Connects AbstractWheelView to a WheelAdapter and this package's listener types. The base class
 * asks for item count and text through the overridden hooks and calls the notify methods as the
 * selection changes and scrolling starts and stops. setAdapter calls onAdapterChanged so the base
 * class learns of the new items.
 */
package com.zendeza.ccbad.diag.maintain.dateView;

import android.content.Context;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.myview.AbstractWheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * 日期、分类选择用的滚轮（DateSelectView、记账的 CategoryItemSelectView）。The rolling and drawing live in
 * AbstractWheelView; this class holds this package's adapter and listeners.
 */
public class WheelView extends AbstractWheelView {

	private WheelAdapter adapter;
	private OnScrollFinishListener scrollFinishListener;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs, R.drawable.diag_wheel_bg, R.drawable.diag_wheel_val);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		onAdapterChanged();
	}

	/** 当前选中项的文字，没有时为 null */
	public String getCurrentItemValue() {
		int index = getCurrentItem();
		// Guards against a missing adapter and a stale index; with 3 items, index 3 or -1 gives
		// null.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return null;
		}
		return adapter.getItem(index);
	}

	/** Told once each time the wheel comes to rest after a scroll. */
	public void setScrollFinishListener(OnScrollFinishListener listener) {
		scrollFinishListener = listener;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected String getItemText(int index) {
		// No null check here, unlike getItemsCount: text is asked for only while items exist, and
		// items exist only with an adapter.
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
		// The single finish listener is told after all scrolling listeners, so it runs once they
		// have handled the wheel at rest.
		if (scrollFinishListener != null) {
			scrollFinishListener.onScrollingFinished(this);
		}
	}
}
