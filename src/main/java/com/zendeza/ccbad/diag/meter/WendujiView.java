/*
 * Draws a thermometer bar whose height tracks a temperature, beneath a background drawable.
 * onLayout sets the bar's horizontal edges and base from dimension resources and computes mScal,
 * the number of pixels per degree. setCurValue and updateView convert degrees into pixel heights,
 * so mCurValue, mMinValue and mMaxValue hold pixels, not degrees. updateView enters STATE_ADD,
 * where each frame steps a ValueAnimation from the start height to the target height and reposts
 * until the view reaches STATE_FINISH.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;

public class WendujiView extends BaseView {

	public static final int ADD_DURATION_MIN_TIME = 100;
	public static final int ADD_DURATION_MAX_TIME = 800;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_FINISH = 2;

	/** 每度温度对应的像素高度 */
	float mScal;
	public Paint mPaint;
	/**
	 * Recomputed by updateView from the target temperature.
	 */
	public int mAddDurationTime = ADD_DURATION_MAX_TIME;
	public RectF mRect = new RectF();
	/**
	 * Corner radius of the bar, replaced by a dimension resource in the constructor.
	 */
	public float mCircleRx = 15f;
	public int mCurSate = STATE_NORMAL;

	private ValueAnimation mAddAnimation;
	public BitmapDrawable mBgBitmap;
	float mRectFeft;
	float mRectRight;
	float mRectTopCut;
	float mRectBottomCut;
	/**
	 * Vertical space left out when onLayout scales degrees to pixels.
	 */
	float mWenduHeightCut;

	public WendujiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgBitmap = (BitmapDrawable) getResources().getDrawable(
				R.drawable.diag_wenduji_bg);
		Resources resources = getResources();
		mRectFeft = resources.getDimension(R.dimen.wendu_left);
		mRectRight = resources.getDimension(R.dimen.wendu_right);
		mRectTopCut = resources.getDimension(R.dimen.wendu_top_cut);
		mRectBottomCut = resources.getDimension(R.dimen.wendu_bottom_cut);
		mWenduHeightCut = resources.getDimension(R.dimen.wendu_total_height_cut);
		mCircleRx = resources.getDimension(R.dimen.wendu_cricle_rx);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The background is stretched over the whole view on each layout.
		mBgBitmap.setBounds(0, 0, mViewWidth, mViewHeight);
		mRect.left = mRectFeft;
		mRect.right = mRectRight;
		// The base rectangle is mRectTopCut tall, which is the bar's height at 0 degrees;
		// ondrawNormal grows it upward from there.
		mRect.bottom = mViewBottom - mRectBottomCut;
		mRect.top = mRect.bottom - mRectTopCut;
		// 123 degrees map onto the remaining height: height 300, height cut 40 and top cut 14 give
		// (300 - 40 - 14) / 123 = 2 pixels per degree.
		mScal = (mViewHeight - mWenduHeightCut - (mRectTopCut)) / 123.0f;
	}

	@Override
	public void setCurValue(float curValue) {
		// Clamps to -40..130 degrees before scaling, so 90 degrees at 2 pixels per degree gives
		// mCurValue 180. The -1000 no-data value is tested before the lower clamp and becomes
		// -100, which moves the bar's top 100 * mScal below its 0-degree height.
		if (curValue > 130f) {
			curValue = 130;
		} else if (curValue == -1000f) {
			curValue = -100;
		} else if (curValue < -40f) {
			curValue = -40;
		}
		this.mCurValue = mScal * curValue;
	}

	@Override
	public void updateView(float minValue, float maxValue) {
		// Only the target is clamped, and there is no no-data case here; minValue is scaled as
		// given.
		if (maxValue > 130f) {
			maxValue = 130;
		} else if (maxValue < -40f) {
			maxValue = -40;
		}
		this.mMinValue = mScal * minValue;
		this.mMaxValue = mScal * maxValue;
		mCurSate = STATE_ADD;
		// 根据最大值确定动画的时间
		mAddDurationTime = (int) ((Math.abs(maxValue) * 700 / 100) + 100);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// setPaint builds the gradient only once, so it keeps the geometry from the first draw.
		setPaint();
		switch (mCurSate) {
		case STATE_NORMAL:
			ondrawNormal(canvas);
			break;
		case STATE_ADD:
			ondrawAddView(canvas);
			break;
		case STATE_FINISH:
			ondrawNormal(canvas);
			break;
		default:
			break;
		}
		// Drawn after the bar, so the background image lies over it.
		mBgBitmap.draw(canvas);

	}

	/**
	 * 显示温度柱上升动画
	 */
	public void ondrawAddView(Canvas canvas) {
		if (mAddAnimation == null) {
			mAddAnimation = new ValueAnimation();
			// Animates pixel heights, since both ends were already scaled by mScal.
			mAddAnimation.start(mMinValue, mMaxValue, mAddDurationTime);
		}
		if (mAddAnimation != null) {
			if (!mAddAnimation.isFinished()) {
				mAddAnimation.animate();
				mCurValue = mAddAnimation.getValue();

			} else {
				mAddAnimation = null;
				mCurSate = STATE_FINISH;
			}
		}
		ondrawNormal(canvas);
		// Requests another frame after every add-phase draw; the frame after completion draws in
		// STATE_FINISH, which posts nothing more.
		postInvalidate();

	}

	public void ondrawNormal(Canvas canvas) {
		// The top is recomputed from the fixed bottom on each draw, so heights never add up across
		// frames.
		mRect.top = mRect.bottom - mRectTopCut - mCurValue;
		canvas.drawRoundRect(mRect, mCircleRx, mCircleRx, mPaint);
	}

	public void setPaint() {
		if (mPaint == null) {
			mPaint = new Paint();
			// Vertical gradient from yellow at the view bottom to red at y 0, mirrored beyond that
			// span.
			LinearGradient mGradient1 = new LinearGradient(mViewLeft
					+ mViewWidth / 2, mViewBottom, mViewLeft + mViewWidth / 2,
					0.0f, 0xFFFFFF00, 0xFFFF0000, Shader.TileMode.MIRROR);
			mPaint.setShader(mGradient1);
			mPaint.setAntiAlias(true);
		}
	}

}
