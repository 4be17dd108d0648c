/*
 * Shows a placeholder view for when no vehicle has been added, with a single add-car button.
 * onCreateView wires the button through the base class, and onClick passes the click on to the
 * listener registered through setOnBtnClickLisener.
 */
package com.zendeza.ccbad.ownerpay.newly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendeza.ccbad.BaseGenFragmentV4;
import com.zendeza.ccbad.R;

/**
 * @desc 未添加车辆时展示的缺省view
 */
public class NoCarFragment extends BaseGenFragmentV4 {
	
	/**
	 * 注册监听
	 * @param lisener
	 */
	public void setOnBtnClickLisener(OnBtnClickLisener lisener) {
		btnClickLisener = lisener;
	}
	
	private Button btnAddCar;
	private OnBtnClickLisener btnClickLisener;
			
	public interface OnBtnClickLisener {
		/**
		 * 添加车辆按钮点击事件
		 */
		void onNoCarFragmentBtnAddCarClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_no_car, container, false);
		btnAddCar = (Button) rootView.findViewById(R.id.btnAddCar);
		// Sends this button's clicks to this fragment's onClick override through the base class.
		registerOnClickListener(btnAddCar);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()) {
		case R.id.btnAddCar:
			// Clicks that arrive before a listener is registered are dropped.
			if (btnClickLisener != null) {
				btnClickLisener.onNoCarFragmentBtnAddCarClick();
			}
			break;
		}
	}
}
