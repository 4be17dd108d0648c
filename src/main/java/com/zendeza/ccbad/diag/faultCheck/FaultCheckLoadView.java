/*
 * Draws a loading ring over a background image. The ring is animated from 0 toward 100 over a set
 * duration and switches to the fault colour past 70 when a fault has been flagged. Callers set the
 * fault flag and a finish listener, then call startAddAmination. While in the add state, each
 * onDraw advances the animation and queues another redraw until it ends. It then moves to the
 * finished state, notifies the listener and keeps drawing the last value until resetView empties
 * it again.
 */
package com.zendeza.ccbad.diag.faultCheck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.ValueAnimation;

import java.text.DecimalFormat;

public class FaultCheckLoadView extends View {

	public static final int STATE_NORMAL = 0;// 初始状态
	public static final int STATE_ADD = 1;// 递增状态
	public static final int STATE_FINISH = 2;// 最终状态
	// =============loading圆弧颜色：正常、有故障===========
	public static final int COLOR_OK = Color.parseColor("#82ba7d");
	public static final int COLOR_HASFAULT = Color.parseColor("#c74b4b");
	// =============================================================
	
	public DecimalFormat mFromat = new DecimalFormat("0.0");
	// 动画持续时间
	public int mAddDurationTime = 600;

	// 最小值
	public float mMinNum = 0;
	// 最大值
	public float mMaxNum = 100;
	// 当前值
	public float mCurNum = 0;
	// 当前状态
	public int mCurSate = 0;
	/**
	 * Set through setHasFault; only drawRadian reads it, to decide whether the ring may switch to
	 * the fault colour.
	 */
	public boolean mIsHasFault = false;
	// 中心坐标
	public int mCenterY;
	public int mCenterX;
	// view实际宽
	public int mViewWidth;
	// view实际高
	public int mViewHeight;
	// 文本居中显示需要的Y坐标
	public float mDrawTextY;
	public ValueAnimation mAddAnimation;
	
	/**
	 * Invoked from onDrawAdd on the frame the animation ends; setLoadFinishListener ignores null,
	 * so it cannot be cleared through that method.
	 */
	public LoadFinishListener mLoadFinishListener;
	// 背景图片
	public BitmapDrawable mBgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.fault_check_load_item_bg);
	/**
	 * =========================布局相关======================
	 */
	// loading环的尺寸
	public float mRadianHeight = getResources().getDimension(R.dimen.fault_check_item_load_radian_height);
	/**
	 * Shared across frames, so a colour change made in drawRadian persists until resetView
	 * restores the normal colour.
	 */
	public Paint mRadianPaint;
	// 绘制环的区域
	public RectF mRadianRectF;
	public FaultCheckLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float radianSize = getResources().getDimension(R.dimen.fault_check_item_load_pain_size);
		mRadianPaint = new Paint();
		mRadianPaint.setAntiAlias(true);
		mRadianPaint.setColor(COLOR_OK);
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
		// Square of side twice mRadianHeight centred in the view, so the ring radius comes from a
		// dimension resource rather than the view size; drawRadian depends on it being built here
		// first.
		mRadianRectF = new RectF(mCenterX - mRadianHeight,
				mCenterY - mRadianHeight, mCenterX + mRadianHeight,
				mCenterY + mRadianHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制背景
		ondrawBg(canvas);
		// 根据状态绘制不同效果
		switch (mCurSate) {
		case STATE_NORMAL:// 初始状态
			onDrawNomal(canvas);
			break;
		case STATE_ADD:// 递增状态
			onDrawAdd(canvas);
			break;
		case STATE_FINISH:// 递最终状态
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
		
	}
	/**
	 * 递增状态
	 * @param canvas
	 */
	public void onDrawAdd(Canvas canvas){
		
		// A null animation marks a fresh run, since startAddAmination clears it; the first
		// add-state frame creates it and starts it from mMinNum to mMaxNum.
		if (mAddAnimation == null) {
			mAddAnimation = new ValueAnimation();
			mAddAnimation.start(mMinNum, mMaxNum, mAddDurationTime);
		}
		if (mAddAnimation != null) {
			if (!mAddAnimation.isFinished()) {
				mAddAnimation.animate();
				mCurNum = mAddAnimation.getValue();

			} else {
				// Clearing the animation stops the redraw loop below and lets a later start build
				// a new one; this frame still draws the value read on the previous frame.
				mAddAnimation = null;
				mCurSate = STATE_FINISH;
				if (mLoadFinishListener!=null) {
					mLoadFinishListener.loadFinish();
				}
			}

			drawRadian(canvas, mCurNum);
		}
		if (mAddAnimation != null) {
			// One redraw is queued per frame while the animation is live, so the animation
			// advances once per draw.
			postInvalidate();
		}
	}
	
	/**
	 * 递最终状态
	 * @param canvas
	 */
	public void onDrawFinish(Canvas canvas){
		drawRadian(canvas, mCurNum);
		
	}

	/**
	 * 绘制进度
	 * 
	 * @param canvas
	 * @param curNum
	 */
	public void drawRadian(Canvas canvas ,float curNum) {
		
		// Passing 70 (252 degrees) with a fault flagged turns the shared paint to the fault colour
		// for the rest of the run.
		if (mIsHasFault && curNum > 70) {
			mRadianPaint.setColor(COLOR_HASFAULT);
		}
		// Maps 0–100 onto 0–360 degrees, e.g. 25 gives 90; the arc starts at 90 degrees, the
		// bottom of the circle, and runs clockwise.
		float curDegrees = curNum / 100 * 360;
	
		canvas.drawArc(mRadianRectF, 90, curDegrees, false, mRadianPaint);
	
	}
	
	
	public void ondrawBg(Canvas canvas){
		mBgDrawable.draw(canvas);
	}
	
	/**开始递增效果
	 * @param time 持续时间
	 */
	public void startAddAmination(int time) {
		// Every call restarts from 0 and discards any running animation; the new state takes
		// effect on the next draw.
		mMinNum = 0;
		mMaxNum = 100;
		mAddAnimation = null;
		mAddDurationTime = time;
		mCurSate = STATE_ADD;
		postInvalidate();
	}

	/**
	 * 重置参数
	 */
	public void resetView() {
		mMinNum = 0;
		mMaxNum = 100;
		mAddAnimation = null;
		mRadianPaint.setColor(COLOR_OK);
		mCurSate = STATE_NORMAL;
		mIsHasFault = false;
		postInvalidate();
	}
	
	/**
	 * 设置完成监听
	 * @param loadFinishListener
	 */
	public void setLoadFinishListener(LoadFinishListener loadFinishListener){
		if (loadFinishListener!=null) {
			this.mLoadFinishListener = loadFinishListener;
		}
	}
	
	public void setHasFault(boolean isHasFault){
		this.mIsHasFault = isHasFault;
	}
	
}
