/*
 * Builds a square meter from an inflated layout: a name label, a unit label and a NumBerView, with
 * itself registered as the number's animation listener. setUnit picks the unit label from the
 * meter type string and switches the number to decimal display for the two fuel consumption types.
 * refreshView passes each new reading to the NumBerView. The first real reading starts the shaking
 * count-up from 0. Later readings and the -1000 no-data value are set directly, and in those two
 * cases more data is requested when isRefreshFlag and MeterDataControl.mIsGetData allow it.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zendeza.ccbad.R;

public class SquareSpeedView extends MeterBaseView{
	
	public TextView mNameTextView;
	public TextView mUnitTextView;
	public NumBerView mNumBerView;
	
	public SquareSpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareSpeedView(Context context) {
		super(context);
	
	}
	
	@Override
	public void initView(Context context) {
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as parent, so the lookups below search the inflated children.
		layoutInflater.inflate(R.layout.square_speed_view, this);
		mNameTextView=(TextView) findViewById(R.id.text_name);
		mUnitTextView=(TextView) findViewById(R.id.text_unit);
		mNumBerView=(NumBerView) findViewById(R.id.numberView);
		mNumBerView.setAminationListener(this);
	
	}
	
	/**
	 * 显示名字
	 */
	@Override
	public void setMeterName() {
		String nameString = MeterContants.getMeterName(mType);
		if (mNameTextView!=null) {
			mNameTextView.setText(nameString);
		}
		
	}
	
	@Override
	public void setUnit() {
		// Default unit for any type not matched below.
		String unit="%";
		if (mType.equals("FuelConsumptionPer100Km")) {
			unit="L/100KM";
			mNumBerView.setIsShowFloat(true);
		}else if (mType.equals("AirFlow")) {
			unit="G/S";
		}else if (mType.equals("IgnitionAdvanceAngleCylinder1")) {
			unit="\u5ea6(\u00b0)";
		}else if (mType.equals("IntakeManifoldAbsolutePressure")) {
			unit="KPA";
		}else if (mType.equals("FuelConsumptionPerHour")) {
			unit="L/H";
			mNumBerView.setIsShowFloat(true);
		}else if (mType.equals("EngineCoolantTemperature")||mType.equals("AmbientTemperature")) {
			unit="\u2103";
		}
		// Relies on initView having run, since mUnitTextView and mNumBerView are used here without
		// null checks.
		mUnitTextView.setText(unit);
		
	}
	
	@Override
	public float getCurValue() {
		return mCurValue;
	}
	
	@Override
	public void refreshView() {
		float curValue = getCurValue();

		// A missing reading goes to the NumBerView unanimated, so its placeholder text appears.
		if (curValue == -1000.0F) {
			if (mNumBerView != null) {
				mNumBerView.setCurValue(curValue);
				mNumBerView.postInvalidate();
			}

			if (isRefreshFlag && MeterDataControl.mIsGetData) {
				checkRequestData();
			}
		} else if (mIsFirst) {
			mIsFirst = false;
			if (mNumBerView != null) {
				mNumBerView.setIsNeedShake(true);
				mNumBerView.updateView(0, curValue);
			}

		} else {
			if (mNumBerView != null) {
				mNumBerView.setCurValue(curValue);

				mNumBerView.postInvalidate();

			}
			if (isRefreshFlag && MeterDataControl.mIsGetData) {
				checkRequestData();
			}
		}
		
	}
}
