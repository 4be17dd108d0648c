/*
 * Builds a temperature meter from an inflated layout that holds a name label, a WendujiView
 * thermometer bar and a NumBerView, and registers itself as animation listener on both. The number
 * uses temperature-specific start and end text sizes and carries its unit inside its own text.
 * refreshView keeps the bar and the number in step. The first real reading animates both from 0
 * with the number shaking. Later readings and the -1000 no-data value are set directly and trigger
 * a data request when isRefreshFlag and MeterDataControl.mIsGetData allow it.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zendeza.ccbad.R;

public class TemperatureView extends MeterBaseView{
	
	public TextView mNameTextView;
	public WendujiView  mWendujiView;
	public NumBerView mNumBerView;
	
	public TemperatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemperatureView(Context context) {
		super(context);
	
	}
	
	@Override
	public void initView(Context context) {
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.temperature_view, this);
		mNameTextView=(TextView) findViewById(R.id.name);
		mWendujiView=(WendujiView) findViewById(R.id.wenduji);
		mWendujiView.setAminationListener(this);
		mNumBerView=(NumBerView) findViewById(R.id.numberView);
		// Dimension values are truncated to int because the NumBerView setters take int sizes.
		int startTextSzie = (int) getResources().getDimension(R.dimen.temperature_start_text_size);
		int endTextSize = (int) getResources().getDimension(R.dimen.temperature_end_text_size);	
		mNumBerView.setStartTextSize(startTextSzie);
		mNumBerView.setEndTextSize(endTextSize);
		mNumBerView.setAminationListener(this);
	}
	
	@Override
	public void setUnit() {
		if (mNumBerView!=null) {
			// Appended to the drawn number rather than shown in a separate label.
			mNumBerView.setTextUnit("\u2103");			
		}
	}
	
	@Override
	public void setMeterName() {
		String nameString = MeterContants.getMeterName(mType);
		if (mNameTextView!=null) {
			mNameTextView.setText(nameString);
		}
		
	}
	
	@Override
	public float getCurValue() {
		return mCurValue;
	}
	
	@Override
	public void refreshView() {
		float curValue = getCurValue();

		if (curValue == -1000.0F) {
			// Both children must be present; if either one is missing, neither is updated.
			if (mNumBerView != null && mWendujiView!=null) {
				mNumBerView.setCurValue(curValue);
				mNumBerView.postInvalidate();
				mWendujiView.setCurValue(curValue);
				mWendujiView.postInvalidate();
			}
			
			if (isRefreshFlag && MeterDataControl.mIsGetData) {
				checkRequestData();
			}
			
		} else if (mIsFirst) {
			mIsFirst = false;
				if (mNumBerView != null&& mWendujiView!=null) {
					mNumBerView.setIsNeedShake(true);
				mNumBerView.updateView(0, curValue);
				// WendujiView clamps and scales the target into pixels itself, so the same degree
				// value goes to both views.
				mWendujiView.updateView(0, curValue);
			}

		} else {
			if (mNumBerView != null && mWendujiView!=null) {
				mNumBerView.setCurValue(curValue);
				mNumBerView.postInvalidate();
				mWendujiView.setCurValue(curValue);
				mWendujiView.postInvalidate();
			}
			if (isRefreshFlag && MeterDataControl.mIsGetData) {
				checkRequestData();
			}
		}
		
	}
}
