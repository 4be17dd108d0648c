/*
 * Draws a grey bar image with a coloured bar image clipped over it, filling mCurValue/8 of the
 * width. updateView puts the view in STATE_ADD. In that state, onDrawAdd runs a
 * CircleSpeedAnimation from min to max and reposts invalidation each frame. When it ends, the view
 * switches to STATE_FINISH and notifies the listener through finishAmination. In STATE_FINISH,
 * refreshValue sets a new target and drops the current ValueAnimation. The next draw then starts a
 * 300 ms animation from the current value to that target, redrawing every 100 ms until it ends.
 * The state and animation fields are shared between these draw methods and the update calls.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.BaseView;
import com.zendeza.ccbad.diag.meter.CircleSpeedAnimation;
import com.zendeza.ccbad.diag.meter.ValueAnimation;

/**
 * 该类主要用来汽车转速的显示
 */
public class DriverLineRateMeterView extends BaseView {
	public CircleSpeedAnimation mAddAnimation;// 进行动画显示
	public ValueAnimation mValueAnimation;
	public int mAddDurationTime = 0;
	public float mLastNum;// 当前最新的一个转速

	public static final int STATE_NORMAL = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_FINISH = 2;
	public int mCurSate = STATE_NORMAL;
	public BitmapDrawable mBgDrawable; // 灰色的背景图片
	public BitmapDrawable mMoveDrawable;// 显示的移动条

	public static final int ADD_DURATION_MIN_TIME = 300;
	public static final int ADD_DURATION_MAX_TIME = 500;

	public DriverLineRateMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.diag_dirver_view_no_go_bg);
		mMoveDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.diag_dirver_view_has_go_bg);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Bounds are reset on every layout so both images always stretch to the current view size.
		mBgDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
		mMoveDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is drawn first in every state so the clipped coloured bar sits on top.
		ondrawBg(canvas);
		switch (mCurSate) {
		case STATE_NORMAL:
			onDrawView(canvas);
			break;
		case STATE_ADD:
			onDrawAdd(canvas);
			break;
		case STATE_FINISH:
			onDrawFinish(canvas);
			break;
		default:
			break;
		}
	}

	public void onDrawAdd(Canvas canvas) {
		if (mAddAnimation == null) {
			mAddAnimation = new CircleSpeedAnimation();
			// The duration used here was computed in updateView.
			mAddAnimation
					.start(mMinValue, mMaxValue, mLastNum, mAddDurationTime);
		}
		if (mAddAnimation != null) {
			if (!mAddAnimation.isFinished()) {
				mCurValue = mAddAnimation.getValue();
			} else {
				mCurValue = mMaxValue;
				mAddAnimation = null;
				mCurSate = STATE_FINISH;
				mLastNum = mMaxValue;
				finishAmination();
			}
			onDrawView(canvas);
		}

		if (mAddAnimation != null) {
			// Redrawing is requested only while an animation is still running; once it ends, the
			// view stays idle until the next update.
			postInvalidate();
		}
	}

	public void onDrawFinish(Canvas canvas) {
		// A null animation means refreshValue set a new target, so a fresh animation starts from
		// the value currently shown.
		if (mValueAnimation == null) {
			mValueAnimation = new ValueAnimation();
			mValueAnimation.start(mCurValue, mMaxValue, 300);
		}
		if (mValueAnimation != null) {
			if (!mValueAnimation.isFinished()) {
				mValueAnimation.animate();
				mCurValue = mValueAnimation.getValue();
			} else {
				mCurValue = mMaxValue;
				mValueAnimation = null;
				mCurSate = STATE_FINISH;
				mLastNum = mMaxValue;
			}
			onDrawView(canvas);
		}
		if (mValueAnimation != null) {
			postInvalidateDelayed(100);
		}
	}

	public void onDrawView(Canvas canvas) {
		// With width 400 and mCurValue 4, the coloured bar is clipped at 200 px.
		int rigth = (int) (mViewWidth * (mCurValue / 8));
		canvas.clipRect(0,0,rigth,mViewHeight);
		mMoveDrawable.draw(canvas);
	}

	public void ondrawBg(Canvas canvas) {
		mBgDrawable.draw(canvas);
	}

	@Override
	public void updateView(float min, float max) {
		this.mMinValue = min;
		this.mMaxValue = max;
		mLastNum = min;
		mCurSate = STATE_ADD;
		// The duration is linear in max: 255 gives 300 ms and 465 gives 500 ms.
		mAddDurationTime = (int) (ADD_DURATION_MIN_TIME + (ADD_DURATION_MAX_TIME - ADD_DURATION_MIN_TIME)
				* (max - 255) / 210.0F);
		postInvalidate();
	}

	public void refreshValue(float value) {
		mMaxValue = value;
		mAddDurationTime = (int) (200 + 100 * (value - mCurValue) / 210.0F);
		// Clearing the animation makes the next STATE_FINISH draw animate toward the new target.
		// The caller must post an invalidate for that draw to happen.
		mValueAnimation = null;
	}
}
