/*
 * Draws the value last passed to updateView(float) as a whole-number percentage. The text is
 * centred across the view at mCenterX and vertically within mViewHeight, and is shown upside down.
 * The paint starts at 28 px and can be resized from a dimension resource.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zendeza.ccbad.diag.meter.BaseView;

public class BatteryOverTurnTextView extends BaseView{

	public Paint mPaint ;
	public Paint mPaintUnit	= new Paint();

	public float	mValue;

	public int mNumWidth						= 0;
	public int mNumHeight						= 0;
	public int	mNumPadding						= 0;

	public int mNodataPainSize	= 28;
	
	public BatteryOverTurnTextView(Context paramContext, AttributeSet paramAttrs) {
		super(paramContext, paramAttrs);
		mPaint =  new Paint( Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);  
        mPaint.setColor(Color.parseColor("#1586ab"));
        mPaint.setTextSize(mNodataPainSize);
        mCurValue = 100;
	}

	@Override
	protected void onDraw(Canvas canvas) {
        canvas.save();
        
        // 垂直翻转画布后绘制文字
    	canvas.scale(1.0F,-1.0F);
        
    	// After the flip, a point drawn at y lands at mViewHeight - y, so this shift brings the
    	// drawing area back into view.
    	canvas.translate(0, -mViewHeight);
       	Paint.FontMetrics fm = mPaint.getFontMetrics();  
       	float faceHeight = fm.bottom-fm.top;
      	// Baseline that centres the glyph box: with height 100, top -22 and bottom 6, the box is
      	// 28 tall and the baseline is 100 - 36 - 6 = 58; the box spans 36..64, which the flip maps
      	// back onto 36..64.
      	float scrollerY = mViewHeight - ((mViewHeight - faceHeight) / 2) - fm.bottom;
 
        // The cast drops the fraction, so 87.9 is shown as "87%".
        canvas.drawText(new StringBuilder(String.valueOf((int)mValue)).append("%").toString(), mCenterX, scrollerY, mPaint);
        
        canvas.restore();
	}
    
    /**
	 * 设置数字的高宽
	 * @param width
	 * @param hight
	 */
	public void setNumSize(int width,int hight)
	{
		this.mNumWidth			= width;
		this.mNumHeight		= hight;
		// The padding is a quarter of the width; for example, width 40 gives padding 10.
		this.mNumPadding		= this.mNumWidth/4;
	}

	public void setNodataPainSize(int num)
	{
		// num is a dimension resource id, not a size; getDimension turns it into pixels for the
		// paint.
		this.mNodataPainSize	= (int) this.getResources().getDimension(num);
		this.mPaint.setTextSize(mNodataPainSize);
	}

	/**
	 * Only updateView(float) changes mValue; this overload leaves the drawing as it is.
	 */
	@Override
	public void updateView(float curValue, float diff) {
	}
	
	public void updateView(float curValue) {
		mValue = curValue;
		invalidate();
	}
	
}
