/*
 * A ScrollView that forwards each change of scroll position to a single listener, after the
 * framework's own handling, so a caller can react to the current offsets.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 会报告滚动位置的 ScrollView（罚单列表用它让城市标题吸顶）。
 */
public class MyScrollView extends ScrollView {

	private ScrollPosListaner scrollPosListaner;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollPosListaner(ScrollPosListaner scrollPosListaner) {
		this.scrollPosListaner = scrollPosListaner;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first, so the view's own scroll handling is done before the listener
		// sees the new position.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollPosListaner != null) {
			scrollPosListaner.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/** 滚动位置变化的监听：l、t 为新的横、纵滚动位置，oldl、oldt 为原来的 */
	public interface ScrollPosListaner {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
