/*
 * Spins a gradient-filled bar around the view center. Each onDraw, when no tick is pending, posts
 * a message 80 ms ahead. The handler advances mdgree by 8 and invalidates, which draws the next
 * frame and posts the next tick, so the rotation continues for as long as the view keeps being
 * drawn.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zendeza.ccbad.R;

public class SquareRoundView extends View {

public int mCenterX;
public int mCenterY;
public int mViewHeight;
public int mViewWidth;
int mdgree = 0;
/**
 * Prevents stacked messages: only one delayed tick is pending at a time.
 */
boolean mIsRefresh = true;

	private final Handler mHandler = new Handler (new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			mIsRefresh=true;
			// 360 is a multiple of 8, so the angle cycles 8, 16, … 360 and then restarts at 8.
			if (mdgree==360) {
				mdgree=0;
			}
			mdgree=mdgree+8;
			postInvalidate();
			return false;
		}
	});
	
	float mRectTop;
	float mRectWidth;

	public Paint mPaintRed = new Paint();
	public RectF mRedRect;

	public SquareRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaintRed.setAntiAlias(true);
		Resources resources = getResources();
		mRectTop = resources.getDimension(R.dimen.red_round_top);
		mRectWidth = resources.getDimension(R.dimen.red_round_width);

		mRedRect = new RectF();
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mViewWidth = right - left;
		mViewHeight = bottom - top;
		mCenterX = mViewWidth / 2;
		mCenterY = mViewHeight / 2;

		// The bar runs from the center rightward by mRectWidth and from mRectTop down to the
		// center, so rotating about the center sweeps it like a clock hand.
		mRedRect.left = mCenterX;
		mRedRect.top = mRectTop;
		mRedRect.right = mCenterX + mRectWidth;
		mRedRect.bottom = mCenterY;
		// Horizontal gradient across the bar's width, mostly transparent at both edges and opaque
		// in the middle.
		LinearGradient mGradient1 = new LinearGradient(mRedRect.left,
				mRedRect.top, mRedRect.right, mRedRect.top, new int[] {
						0x0FF00000, 0xFF7B081A, 0x0FF00000 }, null,
				Shader.TileMode.CLAMP);
		mPaintRed.setShader(mGradient1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsRefresh) {
			mIsRefresh=false;
			mHandler.sendEmptyMessageDelayed(0, 80);
		}
		
		canvas.save();
		canvas.rotate(mdgree, mCenterX, mCenterY);
		canvas.drawRect(mRedRect, mPaintRed);
		canvas.restore();
	}
}
