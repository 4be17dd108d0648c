/*
 * Measures an ExpandableListView to the height of all its rows so it can sit inside a scrolling
 * parent.
 */
package com.zendeza.ccbad.hand_account.view;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * 嵌在另一个列表里的 ExpandableListView：不自己滚动，总是量出全部行的高度。
 */
public class NoScrollExpandableListView extends ExpandableListView {

	public NoScrollExpandableListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 最大的 AT_MOST 高度让列表把所有行都量进来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
