/*
 * Square meter that inflates a circular rate gauge, maps the raw reading onto the gauge's scale,
 * and redraws it on each refresh. After the first refresh, each update also schedules the next
 * data request while MeterDataControl.mIsGetData is true, so drawing and polling stay in step.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.CircleRateMeterView;
import com.zendeza.ccbad.diag.meter.MeterBaseView;
import com.zendeza.ccbad.diag.meter.MeterDataControl;

/**
 * 图形化尺表盘
 * 
 */
public class DriveViewRateView extends MeterBaseView {
	/** 刻度表控件 **/
	public CircleRateMeterView mSpeedMeterView;

	public DriveViewRateView(Context context) {
		super(context);
	}

	public DriveViewRateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		// 加载layout布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.circle_rate_view, this);

		mSpeedMeterView = (CircleRateMeterView) findViewById(R.id.speedView);
		mSpeedMeterView.setAminationListener(this);
	}

	//******************** 此行以下是需要具体区分实现的部分 ********************
	@Override
	public void setMeterName() {
	}

	@Override
	public void setUnit() {
	}

	/**
	 * Linear mapping of the raw value, 240 + value / 1000 * 30: 0 gives 240 and 2000 gives 300.
	 */
	@Override
	public float getCurValue() {
		// 刻度表需要对于数据范围进行大致Mapping
		return 240.0f + mCurValue / 1000.0f * 30.0f;
	}

	@Override
	public void refreshView() {
		// 进行数据更新
		float curValue = getCurValue();

		// The first refresh sets up the gauge and does not schedule a request; later refreshes
		// animate to the new value.
		if (mIsFirst) {
			mIsFirst = false;
			// 第一次更新，初始化表盘
			if (mSpeedMeterView != null) {
				mSpeedMeterView.updateView(255, curValue);
			}

		} else {
			if (mSpeedMeterView != null) {
				mSpeedMeterView.refreshValue(curValue);
				mSpeedMeterView.postInvalidate();
			}

			// Only refreshes flagged as data refreshes start the next request.
			if (isRefreshFlag) {
				// 刷新数据时作为每一次发送请求的时机
				if (MeterDataControl.mIsGetData) {
					checkRequestData();
				}
			}
		}
	}
}
