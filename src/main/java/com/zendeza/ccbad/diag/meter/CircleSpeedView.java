/*
 * Converts the raw speed in mCurValue into a dial angle and passes it to the inflated
 * CircleSpeedMeterView. getCurValue clamps the speed to 0..180 and doubles it onto 180..540
 * degrees, passing -1000 through unchanged as a no-data marker. refreshView shows that marker
 * without animation, starts the first real reading with a sweep from 180 through updateView, and
 * retargets later readings with refreshValue. Data is requested again while isRefreshFlag and
 * MeterDataControl.mIsGetData are both set.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zendeza.ccbad.R;

public class CircleSpeedView extends MeterBaseView
{
    public CircleSpeedMeterView mSpeedMeterView;

    public CircleSpeedView(Context context)
    {
        super(context);
    }

    public CircleSpeedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void initView(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circle_speed_view, this);
        mSpeedMeterView = (CircleSpeedMeterView) findViewById(R.id.speedView);
        mSpeedMeterView.setAminationListener(this);
    }

    @Override
    public float getCurValue()
    {
        if(mCurValue == -1000f)
        {
            return mCurValue;
        }
        
        // Clamping stores back into mCurValue. A speed of 60 gives 180 + 120 = 300 degrees, which
        // getText in the meter view turns back into 60; a speed of 200 is cut to 180 and gives
        // 540.
        if(mCurValue < 0)
        {
            mCurValue = 0;
        }
        else if(mCurValue > 180)
        {
            mCurValue = 180;
        }
        // 180°～540°
        return  180 + mCurValue * 2 ;
    }
    
    @Override
    public void setUnit()
    {
    }

    @Override
    public void setMeterName()
    {
    }
    
    @Override
    public void refreshView()
    {
        float mCurNum = getCurValue();
        if(mCurNum == -1000f)
        {
            if(mSpeedMeterView != null)
            {
                // The marker is handed to the meter, and setStateNormal switches it to direct
                // drawing, where -1000 is shown at the 180 rest angle with no-data text.
                mSpeedMeterView.setCurValue(mCurNum);
                mSpeedMeterView.setStateNormal();
                mSpeedMeterView.postInvalidate();
            }
            
            if(isRefreshFlag
                    && MeterDataControl.mIsGetData)
            {
                checkRequestData();
            }
            
            return;
        }
        
        if (mIsFirst)
        {
            mIsFirst = false;
            if (mSpeedMeterView != null)
            {
                // 180 is the meter's rest angle, so the first sweep starts from zero speed; a
                // reading of 60 sweeps to 300 over (int)(300 + 200 * 120 / 560) = 342 ms.
                mSpeedMeterView.updateView(180f, mCurNum);
            }
        }
        else
        {
            if (mSpeedMeterView != null)
            {
                // refreshValue sets STATE_FINISH, and postInvalidate triggers the redraw that
                // starts its animation.
                mSpeedMeterView.refreshValue(mCurNum);
                mSpeedMeterView.postInvalidate();
            }
            
            if(isRefreshFlag
                    && MeterDataControl.mIsGetData)
            {
                checkRequestData();
            }
        }
    }
 
}
