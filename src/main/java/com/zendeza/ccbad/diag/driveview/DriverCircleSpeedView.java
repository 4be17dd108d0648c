/*
 * Turns speed readings into the angle scale of DriverCircleSpeedMeterView and drives that meter,
 * plus an optional DriverLineRateMeterView attached through setLineMeterView. refreshView has
 * three cases: no data resets both meters, the first valid reading starts the rise animation, and
 * later readings retarget the meter. The next reading is requested only when isRefreshFlag and
 * MeterDataControl.mIsGetData are both set.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.MeterBaseView;
import com.zendeza.ccbad.diag.meter.MeterDataControl;

public class DriverCircleSpeedView extends MeterBaseView {
    public DriverCircleSpeedMeterView mSpeedMeterView;
    public DriverLineRateMeterView mLineSpeedMeter;

    public DriverCircleSpeedView(Context context) {
        super(context);
    }

    public DriverCircleSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMeterName() {

    }

    @Override
    public void setUnit() {

    }

    @Override
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.driver_circle_speed_view, this);
        mSpeedMeterView = (DriverCircleSpeedMeterView) findViewById(R.id.speedView);

        mSpeedMeterView.setAminationListener(this);
    }

    @Override
    public float getCurValue() {
        float result;
        if (mCurValue == -1000) {
            // -1000 passes through unchanged as the no-data value.
            result = mCurValue;
        } else {
            if (mCurValue < 0) {
                // 异常数据置0
                mCurValue = 0;
            } else if (mCurValue > 180) {
                mCurValue = 180;
            }
            // Speed clamped to 0..180 becomes 255 + speed*7/6 degrees, e.g. 60 gives 325 and 180
            // gives 465.
            result = 255 + ((mCurValue * 7) / 6);
        }
        return result;
    }

    @Override
    public void refreshView() {
        float result = getCurValue();
        if(result==-1000){
            if (mSpeedMeterView != null) {
                mSpeedMeterView.setCurValue(result);
                //归零
                mSpeedMeterView.setStateNormal();
                mSpeedMeterView.postInvalidate();

            }
            if (mLineSpeedMeter!=null){
                // The line meter gets 0 here, but the angle value in the other cases.
                mLineSpeedMeter.refreshValue(0);
                mLineSpeedMeter.postInvalidate();
            }
            if (isRefreshFlag && MeterDataControl.mIsGetData) {
                checkRequestData();
            }
        }else {
            // mIsFirst sends the first valid reading into a rise from 255; this branch requests no
            // further data.
            if (mIsFirst) {
                mIsFirst = false;
                if (mSpeedMeterView != null) {
                    mSpeedMeterView.updateView(255, result);
                }
                if (mLineSpeedMeter!=null){
                    mLineSpeedMeter.updateView(0,result);
                }
            } else {

                if (mSpeedMeterView != null) {
                    mSpeedMeterView.refreshValue(result);
                    mSpeedMeterView.postInvalidate();
                }
                if (mLineSpeedMeter!=null){
                    mLineSpeedMeter.refreshValue(result);
                    mLineSpeedMeter.postInvalidate();
                }
                // 刷新数据
                if (isRefreshFlag && MeterDataControl.mIsGetData) {
                    checkRequestData();
                }
            }
        }

    }
    /**
     * Optional; while it is null every line-meter step is skipped.
     */
    public void setLineMeterView(DriverLineRateMeterView lineSpeedMeter){
        this.mLineSpeedMeter = lineSpeedMeter;
    }


}
