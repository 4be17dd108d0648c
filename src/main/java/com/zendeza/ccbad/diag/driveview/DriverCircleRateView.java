/*
 * Hosts a DriverCircleRateMeterView inflated from driver_circle_rate_view and feeds it readings.
 * refreshView scales the stored value through getCurValue, hands it to the meter and, while
 * DriveHUDActivity.sIsRefresh is set, requests the next reading.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.MeterBaseView;

public class DriverCircleRateView extends MeterBaseView {
    public DriverCircleRateMeterView mSpeedMeterView;

    public DriverCircleRateView(Context context) {
        super(context);
    }

    public DriverCircleRateView(Context context, AttributeSet attrs) {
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
        inflater.inflate(R.layout.driver_circle_rate_view, this);
        mSpeedMeterView = (DriverCircleRateMeterView) findViewById(R.id.speedView);

        mSpeedMeterView.setAminationListener(this);
    }

    @Override
    public float getCurValue() {
        float result = 0;
        // -1000 means no data and yields 0, and negative readings are clamped in place; 2500 maps
        // to 5, the point where the meter's arc fills and its bar begins.
        if (mCurValue != -1000) {
            if (mCurValue < 0) {
                mCurValue = 0;
            }
            result = (mCurValue * 2) / 1000;
        }
        return result;
    }

    @Override
    public void refreshView() {
        float result = getCurValue();
        if (mSpeedMeterView != null) {
            mSpeedMeterView.refreshValue(result);
            mSpeedMeterView.postInvalidate();
        }

        // 刷新数据
        if (DriveHUDActivity.sIsRefresh) {
            checkRequestData();
        }
    }

    /**
     * Frees the meter's offscreen bitmaps, so the meter must not be drawn afterwards.
     */
    public void onDestory2() {
        if (mSpeedMeterView != null) {
            mSpeedMeterView.onDestory();
        }
    }
}
