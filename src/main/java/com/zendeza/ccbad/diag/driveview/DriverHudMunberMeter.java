/*
 * Hosts a DriverHudNumBerView inflated from drive_hud_munber_meter_view and shows the stored
 * reading as a number. refreshView converts the value through getCurValue, passes it on and
 * redraws, then requests the next reading while DriveHUDActivity.sIsRefresh is set. setNumSize and
 * setNodataPainSize pass sizing straight through.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.MeterBaseView;

public class DriverHudMunberMeter extends MeterBaseView {
    public DriverHudNumBerView mNumBerView;

    public DriverHudMunberMeter(Context context) {
        super(context);
    }

    public DriverHudMunberMeter(Context context, AttributeSet attrs) {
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
        inflater.inflate(R.layout.drive_hud_munber_meter_view, this);
        mNumBerView = (DriverHudNumBerView) findViewById(R.id.num_view);
    }

    /**
     * 设置数字的大小
     * @param width
     * @param height
     */
    public void setNumSize(int width, int height) {
        // mNumBerView is set only in initView, so the sizing calls must come after it.
        mNumBerView.setNumSize(width, height);
    }

    /**
     * 设置无数据时的画笔大小
     * @param resId
     */
    public void setNodataPainSize(int resId) {
        mNumBerView.setNodataPainSize(resId);
    }

    @Override
    public float getCurValue() {

        float result = 0;
        // mType must be set before this runs. RPM is shown in thousands, for example 2500 gives
        // 2.5, while other types and the -1000 no-data marker pass through unchanged.
        if (mType.equals("RPM") && mCurValue != -1000.0F) {
            int tmep = 1000;
            result = mCurValue / tmep;
        } else {
            result = mCurValue;
        }

        return result;
    }

    @Override
    public void refreshView() {
        float curValue = getCurValue();
        if (mNumBerView != null) {
            // postInvalidate lets this redraw be requested from outside the UI thread.
            mNumBerView.setCurValue(curValue);
            mNumBerView.postInvalidate();
        }
        // 刷新数据
        if (DriveHUDActivity.sIsRefresh) {
            checkRequestData();
        }
    }
}
