/*
 * Draws a percentage dial made of a background image, a centred button image, a gradient arc and a
 * whole-number percent label, all sized in onLayout. onDraw dispatches on mCurSate. In the add
 * state each frame advances an animation from mMinNum to mMaxNum, redraws arc and text and queues
 * another frame until it ends, leaving the finished state at the last value. startReadyAmination
 * climbs from 0 to a random stop between 30 and 60; startAddAmination then carries on from the
 * current value to 100. resetView goes back to the button and "0%".
 */
package com.zendeza.ccbad.diag.faultCheck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.ValueAnimation;

import java.text.DecimalFormat;

public class FaultCheckProgressView extends View {
	//圆弧值的区间范围
	public static final float MIN_NUM = 30;
	/**
	 * Bounds of the random stopping point picked by startReadyAmination.
	 */
	public static final float MAX_NUM = 60;
	public static final int STATE_NORMAL = 0;// 初始状态
	public static final int STATE_ADD = 1;// 递增状态
	public static final int STATE_FINISH = 2;// 最终状态
	public DecimalFormat mFromat = new DecimalFormat("0.0");
	
	/**
	 * =========================数据相关======================
	 */
	// 动画持续时间
	public int mAddDurationTime = 4000;
	// 文本百分号
	public  String mTextPrecent = "%";
	// 最小值
	public float mMinNum = 0;
	// 最大值
	public float mMaxNum = 40;
	// 当前值
	public float mCurNum = 0;
	// 文本颜色
	public int mTextColor = Color.parseColor("#a1a29d");
	// 文本阴影颜色
	public int mShadowColor = Color.parseColor("#ffffff");
	// 当前状态
	public int mCurSate = 0;
	// 中心坐标
	public int mCenterY;
	public int mCenterX;
	// view实际宽
	public int mViewWidth;
	// view实际高
	public int mViewHeight;
	// 文本居中显示需要的Y坐标
	public float mDrawTextY;
	// 文本画笔
	public Paint mTextPaint;
	
	public ValueAnimation mAddAnimation;
	/**
	 * =========================布局相关======================
	 */
	public BitmapDrawable mBgDrawable;
	// 按钮背景(加速盘)
	public BitmapDrawable mTopBtnDrawable;
	// 圆弧半径
	public float mRadianHeight;
	// 圆弧画笔
	public Paint mRadianPaint;
	// 绘制环的区域
	public RectF mRadianRectF;
	
	
	
	public FaultCheckProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.fault_check_percent_bg);
		mTopBtnDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.button_n);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setShadowLayer(2, 0, -1, mShadowColor);
		mTextPaint.setColor(mTextColor);
		float textSize = getResources().getDimension(R.dimen.fault_check_progress_text_size);
		mTextPaint.setTextSize(textSize);
		
		float radianSize = getResources().getDimension(R.dimen.faultradian_pain_size);		
		mRadianPaint = new Paint();
		mRadianPaint.setAntiAlias(true);
		mRadianPaint.setColor(Color.argb(255, 207, 60, 11));
		mRadianPaint.setStyle(Paint.Style.STROKE);
		mRadianPaint.setStrokeWidth(radianSize);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mViewWidth = right - left;
		mViewHeight = bottom - top;
		mCenterX = mViewWidth / 2;
		mCenterY = mViewHeight / 2;
		mBgDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
		//获取背景图的缩放比例
		float scale = (float)mViewWidth/mBgDrawable.getIntrinsicWidth();
		// 获取按钮开左边界；宽度相对于Bg没变化，只需要调整左边界
		int left1 = (int)((mBgDrawable.getIntrinsicWidth() - mTopBtnDrawable
				.getIntrinsicWidth())*scale) / 2;
		// The top inset reuses the left inset, so the button sits as far from the top as from the
		// left edge.
		int top1 = left1;
		int right1 = left1 + (int) (mTopBtnDrawable.getIntrinsicWidth() * scale);
		int bottom1 = left1 + (int) (mTopBtnDrawable.getIntrinsicHeight() * scale);
		mTopBtnDrawable.setBounds(left1, top1, right1, bottom1);
		// 设置圆弧大小
		mRadianHeight = ((mViewHeight * 4 / 5) / 2);
		mRadianRectF = new RectF(mCenterX - mRadianHeight, mCenterY
				- mRadianHeight -1, mCenterX + mRadianHeight, mCenterY
				+ mRadianHeight -1);
		Paint.FontMetrics mFontMetrics = mTextPaint.getFontMetrics();
		float mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
		// Baseline that centres the text vertically: height 300 with font top −30 and bottom 8
		// gives font height 38 and baseline 300 − 131 − 8 = 161.
		mDrawTextY = (float) (mViewHeight - (mViewHeight - mFontHeight) / 2
				- mFontMetrics.bottom);
		//设置环的渐变色
		int[] colors = new int[] { 0xFFFF6D03, 0xFFFF6D03, 0xFFFF6D03,
				0xFFFF9D07, 0xFFFF9D07, 0xFFFF9D07, 0xFFFF6D03 };
		SweepGradient sweepGradient = new SweepGradient(mCenterX, mCenterY,
				colors, null);
		Matrix matrix = new Matrix();
		// The sweep gradient begins at 0 degrees; rotating it 90 degrees about the centre moves
		// its start to the bottom, where drawRadian starts the arc.
		matrix.setRotate(90, mCenterX, mCenterY);
		sweepGradient.setLocalMatrix(matrix);
		mRadianPaint.setShader(sweepGradient);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ondrawBg(canvas);
		switch (mCurSate) {
		case STATE_NORMAL:
			onDrawNomal(canvas);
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
	
	/**
	 * 普通状态
	 * @param canvas
	 */
	public void onDrawNomal(Canvas canvas){
		mTopBtnDrawable.draw(canvas);
		drawText(canvas);
	}
	/**
	 * 递增状态
	 * @param canvas
	 */
	public void onDrawAdd(Canvas canvas){
		// A null animation means a fresh run, because both start methods clear it; the first
		// add-state frame creates it.
		if (mAddAnimation == null) {
			mAddAnimation = new ValueAnimation();
			mAddAnimation.start(mMinNum, mMaxNum, mAddDurationTime);
		}
		if (mAddAnimation != null) {
			if (!mAddAnimation.isFinished()) {
				mAddAnimation.animate();
				mCurNum = mAddAnimation.getValue();
			} else {
				// Clearing the animation ends the redraw loop and moves to the finished state;
				// unlike the load view, no listener is told.
				mAddAnimation = null;
				mCurSate = STATE_FINISH;
			}

			drawRadian(canvas, mCurNum);
			mTopBtnDrawable.draw(canvas);
			drawText(canvas);
		}
		if (mAddAnimation != null) {
			// One redraw is queued per frame while the animation runs.
			postInvalidate();
		}
	}
	
	/**
	 * 递最终状态
	 * @param canvas
	 */
	public void onDrawFinish(Canvas canvas){
		drawRadian(canvas, mCurNum);
		mTopBtnDrawable.draw(canvas);
		
		drawText(canvas);
	}
	
	
	public void drawRadian(Canvas canvas, float curNum) {
		// 绘制percentview 圆弧的角度
		float curDegrees = (curNum) / 100 * 360;
		canvas.drawArc(mRadianRectF, 90, curDegrees, false, mRadianPaint);
	}
	
	public void ondrawBg(Canvas canvas){
		mBgDrawable.draw(canvas);
	}
	
	
	public void drawText(Canvas canvas){
		// The cast truncates, so 37.9 shows as "37%".
		String mText = (int)mCurNum + mTextPrecent;
		canvas.drawText(mText, mCenterX, mDrawTextY, mTextPaint);
	}
	
	/**
	 * 开始递增效果
	 * @param time 持续时间
	 */
	public void startAddAmination(int time) {
		// Starts from the value now shown rather than 0, so a ready run that stopped at 42 climbs
		// from 42 to 100.
		mMinNum = mCurNum;
		mMaxNum = 100;
		mAddDurationTime = time;
		mAddAnimation = null;
		mCurSate = STATE_ADD;
		postInvalidate();
	}
	
	/**
	 * 开始递增到30-60之间
	 * @param time
	 */
	public void startReadyAmination(int time){
		mMinNum = 0;
		// Math.random returns a value in [0, 1), so the target falls in [30, 60); e.g. 0.5 gives
		// 45.
		mMaxNum = (float) (Math.random()*(MAX_NUM - MIN_NUM)+MIN_NUM);
		mAddDurationTime = time;
		mAddAnimation = null;
		mCurSate = STATE_ADD;
		postInvalidate();
	}
	
	
	/**
	 * 重置参数
	 */
	public void resetView() {
		// Only value and state are reset; the normal-state frame then shows the button and "0%"
		// with no arc.
		mCurNum = 0;
		mCurSate = STATE_NORMAL;
		postInvalidate();
	}
}
