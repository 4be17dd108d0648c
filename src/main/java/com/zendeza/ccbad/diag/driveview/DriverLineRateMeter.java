/*
 * Shows engine speed as a horizontal fill bar held in an inflated DriverLineRateMeterView.
 * refreshView converts the stored reading into bar units. The first real reading starts the view's
 * fill animation from 0. Each later reading retargets the bar and repaints it. After each refresh,
 * more data is requested only when auto-refresh is on and MeterDataControl.mIsGetData is set.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.MeterBaseView;
import com.zendeza.ccbad.diag.meter.MeterDataControl;

/**
 * 该类主要用做发动机转速的显示，在该类中将线形的转速条显示出来
 * 
 */
public class DriverLineRateMeter extends MeterBaseView {

	public DriverLineRateMeterView mLineMeter;

	public DriverLineRateMeter(Context context) {
		super(context);
	}

	public DriverLineRateMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.driver_line_rate_meter_view, this);

		mLineMeter = (DriverLineRateMeterView) findViewById(R.id.rateView);
		// Hands this meter to the bar view as its animation listener.
		mLineMeter.setAminationListener(this);

	}

	/*
	 * setMeterName and setUnit have nothing to do, so define them empty
	 */
	@Override
	public void setMeterName() {

	}

	@Override
	public void setUnit() {

	}

	@Override
	public float getCurValue() {
		float value = 0;
		if (mCurValue != -1000.0F) {
			// Negative readings are clamped in mCurValue itself, not just in the returned value.
			if (mCurValue < 0) {
				mCurValue = 0;
			}
			// A reading of 3000 gives 6. The bar view fills mCurValue/8 of its width, so 4000
			// gives a full bar. The no-data value yields 0 here.
			value = mCurValue * 2 / 1000;
		}
		return value;
	}

	@Override
	public void refreshView() {
		float value = getCurValue();
		Log.i("lch", "curValue:" + value);
		if (value == -1000.0F) {
			if (mLineMeter != null) {
				mLineMeter.refreshValue(0);
				mLineMeter.postInvalidate();
			}
			if (isRefreshFlag) {
				// mIsGetData 为真时才请求数据
				if (MeterDataControl.mIsGetData) {
					checkRequestData();
				}
			}
		} else {
			// mIsFirst makes only the first real reading start the fill animation; later readings
			// update the bar directly.
			if (mIsFirst) {
				mIsFirst = false;
				if (mLineMeter != null) {
					mLineMeter.updateView(0, value);
				}
			} else {
				if (mLineMeter != null) {
					mLineMeter.refreshValue(value);
					mLineMeter.postInvalidate();
				}

				// 开启了自动刷新时，自动获取数据
				if (isRefreshFlag) {
					// mIsGetData 为真时才请求数据
					if (MeterDataControl.mIsGetData) {
						checkRequestData();
					}
				}
			}
		}
	}
}
