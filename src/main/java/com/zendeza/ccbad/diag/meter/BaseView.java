/*
 * Abstract base for meter views that caches layout bounds, size and center for subclasses to draw
 * with. It also holds the shared minimum, maximum and current values and relays animation
 * completion to an optional listener.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseView extends View {

	public int mViewLeft;
	public int mViewTop;
	public int mViewRight;
	public int mViewBottom;
	public int mViewWidth;
	public int mViewHeight;
	public int mCenterX;
	public int mCenterY;
	
	public float mMinValue;
	public float mMaxValue;
	public float mCurValue;
	
	public MeterAminationListener mAminationListener;

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		mViewLeft = left;
		mViewTop = top;
		mViewRight = right;
		mViewBottom = bottom;

		// The center is relative to the view itself, not its parent, and uses integer division;
		// for example, width 301 gives 150.
		mViewWidth = right - left;
		mViewHeight = bottom - top;

		mCenterX = mViewWidth / 2;
		mCenterY = mViewHeight / 2;

	}
	
	public void setAminationListener(MeterAminationListener l) {
		mAminationListener = l;
	}
	
	public void finishAmination() {
		// With no listener set, finishing an animation has no effect.
		if(mAminationListener != null) {
			mAminationListener.aminationFinish();
		}
	}

	// ////////////public interface////////////////////
	public void setCurValue(float value) {
		// Only stores the value; no redraw is requested.
		mCurValue = value;
	}
	
	public void setMaxValue(float value) {
		mMaxValue = value;
	}

	/**
	 * Subclasses start their own transition between the two values here.
	 */
	public abstract void updateView(float minValue, float maxValue);
	// /////////////////end////////////////////////
	
}
