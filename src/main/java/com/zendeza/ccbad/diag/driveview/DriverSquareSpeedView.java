/*
 * Square meter that shows one live value with a name label and a unit label above a NumBerView.
 * mType picks the name from MeterContants and the unit text from a fixed list. Three types also
 * switch the number view to fractional display. RPM readings are divided by 1000, so the unit
 * reads in thousands. refreshView handles the -1000 no-data value, the first real reading and
 * later readings. After a refresh it asks for more data only when auto-refresh is on and
 * MeterDataControl.mIsGetData is set.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.meter.MeterBaseView;
import com.zendeza.ccbad.diag.meter.MeterContants;
import com.zendeza.ccbad.diag.meter.MeterDataControl;
import com.zendeza.ccbad.diag.meter.NumBerView;

/**
 * 方形的仪表项，该类主要用来显示汽车当前的速度等数据.
 * 
 */
public class DriverSquareSpeedView extends MeterBaseView {
	public TextView mUnitTextView;
	public TextView mNameTextView;
	public NumBerView mNumBerView;

	public DriverSquareSpeedView(Context context) {
		super(context);
	}

	public DriverSquareSpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.drive_square_speed_view, this);
		mNameTextView = (TextView) findViewById(R.id.text_name);
		mUnitTextView = (TextView) findViewById(R.id.text_unit);
		mNumBerView = (NumBerView) findViewById(R.id.numberView);
		// Registers this meter as the number view's animation listener before any value arrives.
		mNumBerView.setAminationListener(this);
		mNumBerView.setTextColor("#7bdeff");
	}

	@Override
	public void setMeterName() {
		String name = MeterContants.getMeterName(mType);
		if (mNameTextView != null) {
			mNameTextView.setText(name);
		}
	}

	@Override
	public void setUnit() {
		// Any type not matched below keeps "%" as its unit.
		String unit = "%";
		if (mType.equals("Speed")) {
			unit = "KM/H";
		} else if (mType.equals("RPM")) {
			unit = "PRM*1000";
			// RPM, FuelConsumptionPer100Km and FuelConsumptionPerHour are the only types that call
			// setIsShowFloat(true).
			mNumBerView.setIsShowFloat(true);
		} else if (mType.equals("FuelConsumptionPer100Km")) {
			unit = "L/100KM";
			mNumBerView.setIsShowFloat(true);
		} else if (mType.equals("AirFlow")) {
			unit = "G/S";
		} else if (mType
				.equals("IgnitionAdvanceAngleCylinder1")) {
			unit = "度(°)";
		} else if (mType.equals("IntakeManifoldAbsolutePressure")) {
			unit = "KPA";
		} else if (mType.equals("FuelConsumptionPerHour")) {
			unit = "L/H";
			mNumBerView.setIsShowFloat(true);
		} else if (mType.equals("EngineCoolantTemperature")
				|| mType.equals("AmbientTemperature")) {
			unit = "℃";
		}
		mUnitTextView.setText(unit);
	}

	@Override
	public float getCurValue() {
		float value = 0;
		if (mType.equals("RPM")) {
			if (mCurValue != -1000.0F) {
				// A reading of 3500 becomes 3.5. The -1000 value is passed through unchanged so
				// refreshView can still detect it.
				value = mCurValue / 1000;
			} else {
				value = mCurValue;
			}
		} else {
			value = mCurValue;
		}
		return value;
	}

	@Override
	public void refreshView() {
		float value = getCurValue();

		if (value == -1000.0F) {
			if (mNumBerView != null) {
				// The no-data value itself is handed to the number view, which then repaints.
				mNumBerView.setCurValue(value);
				mNumBerView.postInvalidate();
			}
			if (isRefreshFlag) {
				// mIsGetData 为真时才请求数据
				if (MeterDataControl.mIsGetData) {
					checkRequestData();
				}
			}
		} else {
			if (mIsFirst) {
				mIsFirst = false;
				if (mNumBerView != null) {
					// Only the first real reading enables shaking and animates the number up from
					// 0.
					mNumBerView.setIsNeedShake(true);
					mNumBerView.updateView(0, value);
				}
			} else {
				if (mNumBerView != null) {
					mNumBerView.setCurValue(value);
					mNumBerView.postInvalidate();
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
