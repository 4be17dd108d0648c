/*
 * Extends HorizontalListView with two callbacks. One fires after every dispatchDraw pass, so a
 * chart can redraw labels that follow the scrolled items. The other fires when the base class
 * reports that the left end was reached. The view also passes a fractional selection and a minimum
 * scroll position through to the base class.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zendeza.ccbad.myview.HorizontalListView;

/**
 * 趋势图的横向列表：在 HorizontalListView 之上，每画完一帧通知一次（图表据此刷新日期标签），用户滚到最左端时
 * 通知加载更早的数据，并可设最左滚动位置和小数的选中位置。
 */
public class HorizontialListView extends HorizontalListView {

	private onViewDrawEndListener viewDrawEndListener;
	private onMoveToLeftEndRefrshListener moveToLeftEndRefrshListener;

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewDrawEndListener(onViewDrawEndListener listener) {
		viewDrawEndListener = listener;
	}

	public void setMoveToLeftEndRefrshListener(onMoveToLeftEndRefrshListener listener) {
		moveToLeftEndRefrshListener = listener;
	}

	/** 滚到小数位置 select 的项在最左边，如 2.5 为第 3 项的中间 */
	public void setCurrentSelection(float select) {
		setPendingSelection(select);
	}

	/** 最左可滚到的位置（像素） */
	public void setmMinX(int mMinX) {
		minX = mMinX;
		// The new limit only applies on the next layout, hence the layout request.
		requestLayout();
	}

	/** 第一项被滚出左边的像素数 */
	public int getPadding() {
		// The first child's left edge goes negative as it scrolls off, so negating it gives the
		// hidden width; a left of -30 returns 30, and no children returns 0.
		return getChildCount() > 0 ? -getChildAt(0).getLeft() : 0;
	}

	@Override
	protected void onReachLeftEnd() {
		if (moveToLeftEndRefrshListener != null) {
			moveToLeftEndRefrshListener.onMoveToLeftRefrsh();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Runs after the children are drawn, on every frame, so the listener sees final child
		// positions.
		if (viewDrawEndListener != null) {
			viewDrawEndListener.onDrawEnd();
		}
	}

	/** 画完一帧 */
	public interface onViewDrawEndListener {
		void onDrawEnd();
	}

	/** 用户滚到了最左端 */
	public interface onMoveToLeftEndRefrshListener {
		void onMoveToLeftRefrsh();
	}
}
