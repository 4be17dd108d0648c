/*
 * Rotates a wheel image by 10 degrees about every 120 ms for as long as the view keeps being
 * drawn. onDraw posts one delayed message when mIsRefresh is set; the handler then advances
 * mdgree, re-arms the flag and invalidates the view, which leads to the next onDraw and the next
 * message. The flag keeps at most one such message pending even when other redraws happen.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zendeza.ccbad.R;

/**
 * 速度表的转轮
 */
public class CircleSpeedRoundView extends View
{
    public BitmapDrawable mRoundDrawable;

    int mdgree = 0;

    public int mCenterX;
    public int mCenterY;
    public int mViewHeight;
    public int mViewWidth;
    boolean mIsRefresh = true;
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the view.
     */
    private final Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            mIsRefresh = true;
            // Wrapping before adding keeps the angle within 10..360: 360 becomes 0 and then 10.
            if (mdgree == 360)
            {
                mdgree = 0;
            }
            mdgree += 10;
            CircleSpeedRoundView.this.postInvalidate();
            return false;
        }
    });

    public CircleSpeedRoundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mRoundDrawable = (BitmapDrawable) getResources()
                .getDrawable(R.drawable.circle_speed_round);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        mViewWidth = right - left;
        mViewHeight = bottom - top;
        mCenterX = mViewWidth / 2;
        mCenterY = mViewHeight / 2;
        // The image is stretched over the whole view, so rotating about the center spins it in
        // place.
        mRoundDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mIsRefresh)
        {
            mIsRefresh = false;
            mHandler.sendEmptyMessageDelayed(0, 120L);
        }
        
        canvas.rotate(mdgree, mCenterX, mCenterY);
        mRoundDrawable.draw(canvas);
    }
}
