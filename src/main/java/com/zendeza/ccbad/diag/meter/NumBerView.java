/*
 * Draws a numeric reading centered in the view and animates it in two phases once updateView is
 * called. updateView stores a range and switches to STATE_ADD. Each onDraw then steps a
 * ValueAnimation from mMinValue to mMaxValue, writes mCurValue and reposts every 60 ms; when the
 * animation ends, the view moves to STATE_ZOOM. The zoom phase draws the settled number at the
 * start size plus a second copy that grows from mStartTextSzie to mEndTextSize with falling alpha,
 * then enters STATE_FINISH and calls finishAmination. A mCurValue of -1000 draws a fixed
 * placeholder string at mNoDataTextSize instead of a number.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.CommonUtil;

public class NumBerView extends BaseView {
	
	//*********************************控件常亮***********************//
		
	public static final int ADD_DURATION_MIN_TIME =100;
	public static final int ADD_DURATION_MAX_TIME=800;
	public static final int ZOOM_DURATION=200;
	public static final int STATE_NORMAL=0;
	public static final int STATE_ADD=1;
	public static final int STATE_ZOOM=2;
	public static final int STATE_FINISH=3;

	/***********************************动画相关*************************************/ 
	public ValueAnimation mAddAnimation;
	public ValueAnimation mZoonAnimation;

	/***********************************画笔相关*************************************/ 
	public Paint mAddPaint;
	public Paint mZoomPaint;

	public float mCurTextSize;
	public float mStartTextSzie;
	public float mEndTextSize;
	public int mTextColor;
	public String mTextUnit;
	/**
	 * Replaced by updateView with a value derived from the target.
	 */
	public int mAddDurationTime;
	/**
	 * When true, each add-phase frame shifts the canvas one pixel diagonally, alternating
	 * direction.
	 */
	public boolean mIsNeedShake;
	/**
	 * Both offsets change sign before each shake translation, so starting from -1/1 the first
	 * shift is (1, -1) and the next is (-1, 1).
	 */
	public int mXOffset;
	public int mYOffset;
	public int mCurSate;
	public boolean mIsShowFloat;
	public float mNoDataPadding;
	public float mNoDataTextSize;

	public NumBerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurTextSize = mStartTextSzie;
		mTextColor = Color.parseColor("#FF8400");
		mTextUnit = "";
		mAddDurationTime=800;
		mIsNeedShake=false;
		mXOffset=-1;
		mYOffset=1;
		mCurSate=STATE_NORMAL;
		mIsShowFloat=false;
		
		mNoDataPadding=getResources().getDimension(R.dimen.speed_nodata_text_padding);
		mNoDataTextSize=getResources().getDimension(R.dimen.speed_nodata_text_size);
		// Text sizes come from dimension resources and can later be replaced through
		// setStartTextSize and setEndTextSize.
		mStartTextSzie=getResources().getDimension(R.dimen.speed_start_text_size);
		mEndTextSize=getResources().getDimension(R.dimen.speed_end_text_size);	
		// Reset now that mStartTextSzie holds its resource value.
		mCurTextSize = mStartTextSzie;
		if (mAddPaint==null) {
			mAddPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mAddPaint.setTextAlign(Paint.Align.CENTER);
			mAddPaint.setColor(mTextColor);
			mAddPaint.setTextSize(mStartTextSzie);
		}
		if (mZoomPaint==null) {
			mZoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mZoomPaint.setTextAlign(Paint.Align.CENTER);
			mZoomPaint.setColor(mTextColor);
			mAddPaint.setTextSize(mStartTextSzie);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch (mCurSate) {
		case STATE_NORMAL:
			ondrawNormal(canvas);
			break;
		case STATE_ADD:
			ondrawAddView(canvas);
			break;
		case STATE_ZOOM:
			// The settled number is drawn at the start size under the zooming copy.
			ondrawNormal(canvas);
			ondrawZoomView(canvas);
			break;
		case STATE_FINISH:
			ondrawNormal(canvas);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Resets the size on every call because the add paint is shared; shake is never applied on
	 * this path.
	 */
	public void ondrawNormal(Canvas canvas){
		mAddPaint.setTextSize(mStartTextSzie);
		drawTextString(canvas,mAddPaint,false);
	}
	/**
	 * 显示转动的数字
	 */
	public void ondrawAddView(Canvas canvas) {
		if (mAddAnimation == null) {
			mAddAnimation = new ValueAnimation();
			mAddAnimation.start(mMinValue,mMaxValue, mAddDurationTime);
		}
		if (mAddAnimation != null) {
			if (!mAddAnimation.isFinished()) {
				mAddAnimation.animate();
				mCurValue=mAddAnimation.getValue();
				
			} else {
				// On completion this frame still draws the last value, and the state change makes
				// the next frame start the zoom.
				mAddAnimation=null;
				mCurSate=STATE_ZOOM;
			}
			mAddPaint.setTextSize(mStartTextSzie);
			drawTextString(canvas,mAddPaint,mIsNeedShake);                                                                    	
		}
		// Keeps the add phase running: each frame schedules the next one 60 ms later until the
		// state leaves STATE_ADD.
		postInvalidateDelayed(60);
	}
	
	
	/**
	 * 画字体样式
	 */
	public void drawTextString(Canvas canvas,Paint paint,boolean isNeedShake){
		Paint.FontMetrics fontM = paint.getFontMetrics();
		// Centers the font box vertically: view height 100, top -30 and bottom 10 give height 40,
		// padding 30 and baseline 100 - 30 - 10 = 60, so the glyph box spans 30 to 70.
		float height = fontM.bottom - fontM.top;
		float paddingTop = (mViewHeight - height) / 2;
		float baseLine = mViewHeight - paddingTop - fontM.bottom;
		
		// -1000 is the no-data sentinel that the meter views also pass in; the placeholder sits
		// mNoDataPadding above the normal baseline.
		if (mCurValue==-1000.0F) {
			Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint1.setTextAlign(Paint.Align.CENTER);
			paint1.setColor(mTextColor);
			paint1.setTextSize(mNoDataTextSize);
			canvas.drawText("\u65e0\u6570\u636e", mCenterX, baseLine-mNoDataPadding, paint1);
		} else {
			String TextStr;
			if (mIsShowFloat) {
				TextStr=CommonUtil.formatFloat(mCurValue)+mTextUnit;
			} else {
				// The cast truncates toward zero, so 12.7 shows as 12.
				TextStr=String.valueOf((int) mCurValue)+mTextUnit;
			}
			if (isNeedShake) {
				// Flipping the sign before translating makes consecutive frames jiggle back and
				// forth around the center.
				mYOffset = -mYOffset;
				mXOffset = -mXOffset;
				canvas.translate(mXOffset,mYOffset);
			}
			canvas.drawText(TextStr, mCenterX, baseLine, paint);
		}
	}
	
	/**
	 * 	显示数字缩放动画
	 */
	public void ondrawZoomView(Canvas canvas) {
		if (mZoonAnimation==null) {
			mZoonAnimation=new ValueAnimation();
			mZoonAnimation.start(mStartTextSzie, mEndTextSize, ZOOM_DURATION);
		}
		if (mZoonAnimation!=null) {
			if (!mZoonAnimation.isFinished()) {
				mZoonAnimation.animate();
				mCurTextSize = mZoonAnimation.getValue();
			}else {
				mZoonAnimation=null;
				// Switching state first means that later frames draw only the settled number.
				mCurSate=STATE_FINISH;
				
				finishAmination();
			}
			// Alpha falls as the text grows: with start 40 and end 80, a size of 40 gives (int)
			// 127.5 = 127, plus 100 = 227, and the end size gives 0 + 100 = 100.
			int zoomAlpha = (int) (255-mCurTextSize/mEndTextSize*255);
			zoomAlpha=zoomAlpha+100;
			mZoomPaint.setAlpha(zoomAlpha);
			mZoomPaint.setTextSize(mCurTextSize);
			drawTextString(canvas,mZoomPaint,false);
			
		}
		// Requests the next frame with no delay until the zoom completes.
		postInvalidate();
	}

	public void setIsNeedShake(boolean isNeedShake){
		mIsNeedShake=isNeedShake;
	}
	public void setTextUnit(String unit) {
		this.mTextUnit = unit;

	}

	/**
	 * Takes an int pixel size and also resets the current zoom size.
	 */
	public void setStartTextSize(int startTextSzie) {
		this.mStartTextSzie = startTextSzie;
		mCurTextSize=mStartTextSzie;
	}

	public void setEndTextSize(int endTextSize) {
		this.mEndTextSize = endTextSize;
	}

	public void setTextColor(String textColor) {
		// Color.parseColor throws IllegalArgumentException for an unparsable string; both paints
		// are updated so the next frame uses the new color.
		this.mTextColor = Color.parseColor(textColor);
		if (mAddPaint!=null) {
			mAddPaint.setColor(mTextColor);
		}
		if (mZoomPaint!=null) {
			mZoomPaint.setColor(mTextColor);
		}
	}
	
	@Override
	public void updateView(float minValue, float maxValue) {
		this.mMinValue=minValue;		
		this.mMaxValue=maxValue;
		// The animation itself is created lazily in the next add-phase draw.
		mCurSate=STATE_ADD;
		
		//比较最大值占最大值的百分比 确定转动的时间
		mAddDurationTime = (int) ((Math.abs(maxValue)*700/100)+100);
		postInvalidate();
	}
	
	public void setIsShowFloat(boolean isShowFloat) {
		this.mIsShowFloat=isShowFloat;
	}	

}
