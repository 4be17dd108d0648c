/*
 * Draws a round gauge whose value is the pointer's rotation in degrees, with 240 as the zero
 * position; for example, 480 is labelled 8.0. Each onDraw paints the background, then takes the
 * path chosen by mCurSate. STATE_ADD runs a CircleSpeedAnimation and switches to STATE_FINISH,
 * STATE_FINISH eases toward mMaxValue with a ValueAnimation, and STATE_NORMAL draws the current
 * value. A red arc is produced by masking a red background with a stroked arc in offscreen bitmaps
 * sized in onLayout. The value -1000 is drawn at the 240 position with placeholder text.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;

import java.text.DecimalFormat;

public class CircleRateMeterView extends BaseView {
	
	/**
	 * Bounds of mAddDurationTime that updateView yields for targets 240 and 480.
	 */
	public static final int ADD_DURATION_MAX_TIME = 500;
	public static final int ADD_DURATION_MIN_TIME = 300;

	public static final int STATE_NORMAL = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_FINISH = 2;
	
	public Paint mPaintAccel;
	public Paint mTextPaint;
	public Paint mPaintSpeed;
	public Paint mPaintKm;

	public PaintFlagsDrawFilter mDrawFilter;

	public BitmapDrawable mBgDrawable;
	public BitmapDrawable mBgRedDrawable;
	public BitmapDrawable mPointerDrawable;

	/**
	 * One-decimal format used by getText.
	 */
	public DecimalFormat mFromat = new DecimalFormat("0.0");

	// 数字光束
	public Paint mRadianNumCutPaint;
	public RectF mRadianNumCutRectF;

	public float mRadianHeight;// 光束长度
	public float mRadianNumCutHeight;// 数字光束半径

	public ValueAnimation mValueAnimation;
	public CircleSpeedAnimation mAddAnimation;

	/**
	 * Duration in milliseconds handed to CircleSpeedAnimation, set by updateView.
	 */
	public int mAddDurationTime = 0;
	
	// 字体颜色
	public int mTextColor = Color.parseColor("#FF8400");// 橙色
	public int mTextColorWhite = Color.parseColor("#FFFFFF");// 白色

	/**
	 * Selects which drawing path onDraw takes.
	 */
	public int mCurSate = 0;
	
	/**
	 * Start value for the next CircleSpeedAnimation; set to mMaxValue when an animation ends.
	 */
	public float mLastNum;
	
	public String mMeterName = "转速表";
	
	public String mMeterUnit = "PRM*1000";

	public CircleRateMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Starts at the zero position.
		mCurValue = 240;
		mLastNum = mCurValue;

		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
				| Paint.ANTI_ALIAS_FLAG);

		mBgDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.diag_circle_bg);
		mBgRedDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.diag_circle_red_bg);
		mPointerDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.diag_pointer);

		// 字体初始化

		mPaintAccel = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintAccel.setTextAlign(Align.CENTER);
		mPaintAccel.setAntiAlias(true);
		mPaintAccel.setColor(mTextColorWhite);
		mPaintAccel.setTextSize(getResources().getDimension(R.dimen.circle_speed_text_size_14));

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Align.CENTER);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.circle_speed_text_size_18));
		
		mPaintSpeed = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSpeed.setTextAlign(Align.CENTER);
		mPaintSpeed.setAntiAlias(true);
		mPaintSpeed.setColor(mTextColorWhite);
		mPaintSpeed.setShadowLayer(5, 0, 0, -16745277);
		mPaintSpeed.setTextSize(getResources().getDimension(R.dimen.circle_speed_text_size_24));

		mPaintKm = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintKm.setTextAlign(Align.CENTER);
		mPaintKm.setAntiAlias(true);
		mPaintKm.setColor(mTextColorWhite);
		mPaintKm.setTextSize(getResources().getDimension(R.dimen.circle_speed_text_size_12));
		
		// 光束初始化

		mRadianHeight = getResources().getDimension(
				R.dimen.circle_speed_radian_height);
		mRadianNumCutHeight = getResources().getDimension(
				R.dimen.circle_speed_num_cut_radian_height);
		float strokeNumCutWidth = getResources().getDimension(
				R.dimen.circle_speed_radian_num_cut_pain_size);

		mRadianNumCutPaint = new Paint();
		mRadianNumCutPaint.setAntiAlias(true);
		mRadianNumCutPaint.setColor(Color.RED);
		mRadianNumCutPaint.setStyle(Style.STROKE);
		mRadianNumCutPaint.setStrokeWidth(strokeNumCutWidth);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		mBgDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
		mBgRedDrawable.setBounds(0, 0, mViewWidth, mViewHeight);

		// The pointer is scaled like the background; for example, a 400 px wide background in a
		// 200 px view gives 0.5.
		float scale = (float) mViewWidth / mBgDrawable.getIntrinsicWidth();
		int pointerWidth = (int) (mPointerDrawable.getIntrinsicWidth() * scale);
		int pointerHeight = (int) (mPointerDrawable.getIntrinsicHeight() * scale);
		int pointerLeft = mViewWidth / 2 - pointerWidth / 2;
		// The pointer's bottom edge sits on the center, so rotating about the center swings it
		// around its base.
		int pointerTop = mViewHeight / 2 - pointerHeight;
		int pointeright = pointerLeft + pointerWidth;
		int pointerBottom = pointerTop + pointerHeight;
		mPointerDrawable
				.setBounds(pointerLeft, pointerTop, pointeright, pointerBottom);

		mRadianNumCutRectF = new RectF(mCenterX - mRadianNumCutHeight, mCenterY
				- mRadianNumCutHeight, mCenterX + mRadianNumCutHeight, mCenterY
				+ mRadianNumCutHeight);

		// Recreated on every layout at view size; drawNumCutRadianAndBg draws into both bitmaps
		// each frame.
		mMaskBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight,
				Bitmap.Config.ARGB_8888);
		mMaskResultBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight,
				Bitmap.Config.ARGB_8888);

		mPaintMask = new Paint();
		// DST_IN keeps destination pixels only where the source is opaque, so the red background
		// survives only under the arc stroke.
		mPaintMask.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Applies bitmap filtering and anti-aliasing to everything drawn on this canvas.
		canvas.setDrawFilter(mDrawFilter);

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
		}
	}
	
	/**
	 * 正常状态，没有动画
	 * 
	 * @param canvas
	 */
	public void onDrawNomal(Canvas canvas) {
		
		drawNumCutRadianAndBg(canvas, mCurValue);

		drawText(canvas);

		canvas.rotate(mCurValue, mCenterX, mCenterY);

		mPointerDrawable.draw(canvas);
	}

	public void onDrawAdd(Canvas canvas) {

		// Created on the first frame after updateView, so it uses the values set there.
		if (mAddAnimation == null) {
			mAddAnimation = new CircleSpeedAnimation();
			mAddAnimation.start(mMinValue, mMaxValue, mLastNum,
					mAddDurationTime);
		}

		if (mAddAnimation != null) {
			if (!mAddAnimation.isFinished()) {
				mCurValue = mAddAnimation.getValue();
			} else {
				// Snaps exactly to the target when the animation ends.
				mCurValue = mMaxValue;
				mAddAnimation = null;
				mCurSate = STATE_FINISH;
				mLastNum = mMaxValue;
				
				finishAmination();
			}

			onDrawView(canvas);

		}

		if (mAddAnimation != null) {
			// Redraws continue only while an animation exists, so the frame that finishes it
			// schedules none.
			postInvalidate();
		}
	}

	/**
	 * 从当前值动画过渡到目标值
	 * 
	 * @param canvas
	 */
	public void onDrawFinish(Canvas canvas) {

		if (mValueAnimation == null) {
			mValueAnimation = new ValueAnimation();
			// Eases from wherever the pointer is to mMaxValue over 300 ms.
			mValueAnimation.start(mCurValue, mMaxValue, 300L);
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
			// Schedules the next frame about 100 ms later, giving roughly ten updates a second on
			// this path.
			postInvalidateDelayed(100);
		}
	}

	public void onDrawView(Canvas canvas) {

		// -1000 is drawn at the zero position.
		if(mCurValue == -1000) {
			drawNumCutRadianAndBg(canvas, 240);	
		}else {
			drawNumCutRadianAndBg(canvas, mCurValue);
		}

		drawText(canvas);
		
		if(mCurValue == -1000) {
			canvas.rotate(240, mCenterX, mCenterY);
		}else {
			canvas.rotate(mCurValue, mCenterX, mCenterY);
		}

		mPointerDrawable.draw(canvas);
	}

	Bitmap mMaskBitmap;
	Bitmap mMaskResultBitmap;
	Paint mPaintMask;

	public void drawNumCutRadianAndBg(Canvas canvas, float curDegrees) {

		Canvas maskCanvas = new Canvas(mMaskBitmap);
		maskCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

		// The sweep is curDegrees - 240 (plus 3 from 147 in the general case). For example, 360
		// sweeps 123 degrees from 147, 480 sweeps 246, and 240 draws nothing.
		if (curDegrees == 240f) {
			maskCanvas.drawArc(mRadianNumCutRectF, 150, curDegrees - 240f,
					false, mRadianNumCutPaint);
		} else if (curDegrees == 480f) {
			maskCanvas.drawArc(mRadianNumCutRectF, 147, curDegrees - 240f + 6f,
					false, mRadianNumCutPaint);
		} else {
			maskCanvas.drawArc(mRadianNumCutRectF, 147, curDegrees - 240f + 3f,
					false, mRadianNumCutPaint);
		}

		Canvas resultCanvas = new Canvas(mMaskResultBitmap);

		// Drawing the full-size mask with DST_IN afterwards clears every pixel outside the arc, so
		// the result bitmap needs no separate clear.
		mBgRedDrawable.draw(resultCanvas);

		resultCanvas.drawBitmap(mMaskBitmap, 0, 0, mPaintMask);

		canvas.drawBitmap(mMaskResultBitmap, new Matrix(), null);

	}

	/**
	 * 绘制背景
	 * 
	 * @param canvas
	 */
	public void ondrawBg(Canvas canvas) {
		mBgDrawable.draw(canvas);
	}

	public void drawText(Canvas canvas) {

		// Heights divide as integers before multiplying; for example, height 305 gives 30 * 3 =
		// 90.
		canvas.drawText("Revs", mCenterX, mViewHeight / 10 * 3, mPaintAccel);
		
		if(mCurValue == -1000) {
			canvas.drawText("无数据", mCenterX, mViewHeight / 12 * 5, mTextPaint);
		}else {
			canvas.drawText(getText(mCurValue), mCenterX, mViewHeight / 12 * 5,
					mTextPaint);
		}
		
		canvas.drawText(mMeterName, mCenterX, mViewHeight / 16 * 12, mPaintSpeed);
		canvas.drawText(mMeterUnit, mCenterX, mViewHeight / 18 * 15, mPaintKm);
	}

	public String getText(float curNum) {
		// For example, 390 gives (390 - 240) / 30 = 5.0.
		return mFromat.format((curNum - 240) / 30f);
	}
	
	// ////////////public interface////////////////////

	@Override
	public void updateView(float minValue, float maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mLastNum = minValue;
		
		mCurSate = STATE_ADD;
		
		// For example, a max of 480 gives 500 ms and a max of 360 gives 400 ms.
		mAddDurationTime = (int)(300 + 200 * (maxValue - 240) / 240);
		
		// postInvalidate can be called from a non-UI thread.
		postInvalidate();
	}
	
	/**
	 * 更新当前值到指定位置
	 * 
	 * @param maxValue
	 */
	public void refreshValue(float maxValue) {

		// Clearing mValueAnimation makes the next onDraw start a fresh 300 ms ease from the
		// current value. No redraw is requested here.
		mCurSate = STATE_FINISH;
		
		mMaxValue = maxValue;
		
		// Moves -1000 to the zero position so the ease starts from 240.
		if(mCurValue == -1000) {
			mCurValue = 240;
		}
		mAddDurationTime = (int)(200 + 100 * (maxValue - mCurValue) / 240);
		
		mValueAnimation = null;
	}
	
	public void setStateNormal() {
		// The current value is kept; only the start point for the next add animation resets to
		// 240.
		mCurSate = STATE_NORMAL;
		mLastNum = 240f;
	}
	// /////////////////end////////////////////////
}
