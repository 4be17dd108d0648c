/*
 * Converts the raw reading in mCurValue into a dial angle and passes it to the inflated
 * CircleRateMeterView. refreshView reads getCurValue, which clamps the reading to 0..8000 and maps
 * it onto 240..480 degrees, while -1000 passes through unchanged as a no-data marker. The first
 * real reading goes to updateView with a start of 255, and later readings go to refreshValue. Data
 * is requested again while isRefreshFlag and MeterDataControl.mIsGetData are both set.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zendeza.ccbad.R;

public class CircleRateView extends MeterBaseView
{
    public CircleRateMeterView mSpeedMeterView;

    public CircleRateView(Context context)
    {
        super(context);
    }

    public CircleRateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void initView(Context context)
    {
        // The layout is inflated into this view itself, so speedView must exist in
        // circle_rate_view or the listener call below fails on a null reference.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circle_rate_view, this);
        mSpeedMeterView = (CircleRateMeterView) findViewById(R.id.speedView);
        mSpeedMeterView.setAminationListener(this);
    }

    @Override
    public float getCurValue()
    {
        // -1000 is returned before clamping so the no-data marker is not turned into 0.
        if(mCurValue == -1000f)
        {
            return mCurValue;
        }
        
        // Clamping writes back into mCurValue, so the stored reading itself is changed.
        if(mCurValue < 0)
        {
            mCurValue = 0;
        }
        
        // Each 1000 adds 30 degrees: a reading of 3000 gives 240 + 3 * 30 = 330, and the 8000 cap
        // gives 480.
        if(mCurValue > 8000)
        {
            mCurValue = 8000;
        }
        
        // 240°～480°
        return 240 + (mCurValue / 1000f) * 30;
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
        // No data: the meter is given the marker and put back into its normal state before it is
        // redrawn.
        if(mCurNum == -1000f)
        {
            if(mSpeedMeterView != null)
            {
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
        
        // mIsFirst sends only the first real reading through updateView; it is cleared first so
        // that later readings take the refreshValue path.
        if (mIsFirst)
        {
            mIsFirst = false;
            if (mSpeedMeterView != null)
            {
                mSpeedMeterView.updateView(255f, mCurNum);
            }
        }
        else
        {
            if (mSpeedMeterView != null)
            {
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
