/*
 * Shows seven tappable vehicle-type rows and returns the two-digit code for the tapped row, then
 * finishes. onClick maps each row id to a fixed code, and getVehicleType puts it under the key
 * TpVehicleType.class.getName() with result code 10. Pressing back returns the same key and result
 * code with an empty string. The top-right action is hidden.
 */
package com.zendeza.ccbad.pi.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ownerpay.tp.TpVehicleType;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

public class CarManagerVehicleTypeActivity extends BaseGenActivity {
	private LinearLayout lnlyVehicleType01;
	private LinearLayout lnlyVehicleType02;
	private LinearLayout lnlyVehicleType03;
	private LinearLayout lnlyVehicleType04;
	private LinearLayout lnlyVehicleType05;
	private LinearLayout lnlyVehicleType06;
	private LinearLayout lnlyVehicleType07;
	SocketWaitingDlg waitDlg = null;
	SocketUtil socketUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_car_manager_vehicle_type);
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		lnlyVehicleType01 = (LinearLayout) findViewById(R.id.lnlyVehicleType01);
		lnlyVehicleType02 = (LinearLayout) findViewById(R.id.lnlyVehicleType02);
		lnlyVehicleType03 = (LinearLayout) findViewById(R.id.lnlyVehicleType03);
		lnlyVehicleType04 = (LinearLayout) findViewById(R.id.lnlyVehicleType04);
		lnlyVehicleType05 = (LinearLayout) findViewById(R.id.lnlyVehicleType05);
		lnlyVehicleType06 = (LinearLayout) findViewById(R.id.lnlyVehicleType06);
		lnlyVehicleType07 = (LinearLayout) findViewById(R.id.lnlyVehicleType07);

		tvTitle.setText("选择车辆类型");
		// Hidden because tapping a row both picks and returns; there is nothing to confirm.
		lnlyAdd.setVisibility(View.INVISIBLE);

		lnlyVehicleType01.setOnClickListener(this);
		lnlyVehicleType02.setOnClickListener(this);
		lnlyVehicleType03.setOnClickListener(this);
		lnlyVehicleType04.setOnClickListener(this);
		lnlyVehicleType05.setOnClickListener(this);
		lnlyVehicleType06.setOnClickListener(this);
		lnlyVehicleType07.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The code sent is fixed per row id and does not follow row order: row 01 sends "02", row
		// 02 sends "01", and rows 03 to 07 send "06", "07", "15", "16", "17".
		switch (v.getId()) {
		case R.id.lnlyVehicleType01:
			getVehicleType("02");
			break;

		case R.id.lnlyVehicleType02:
			getVehicleType("01");
			break;

		case R.id.lnlyVehicleType03:
			getVehicleType("06");
			break;

		case R.id.lnlyVehicleType04:
			getVehicleType("07");
			break;

		case R.id.lnlyVehicleType05:
			getVehicleType("15");
			break;

		case R.id.lnlyVehicleType06:
			getVehicleType("16");
			break;

		case R.id.lnlyVehicleType07:
			getVehicleType("17");
			break;

		default:
			break;
		}
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(this, showAction);
	}

	private void getVehicleType(String VehicleType) {
		Intent intent = new Intent();
		// The key is the fully qualified TpVehicleType class name, so the caller must read the
		// extra with the same expression.
		intent.putExtra(TpVehicleType.class.getName(), VehicleType);

		setResult(10, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的是BACK键
			// Back also returns result code 10 with an empty value under the same key, so the
			// caller's result handling runs on cancel too and must treat "" as no type chosen.
			Intent intent = new Intent();
			intent.putExtra(TpVehicleType.class.getName(), "");

			setResult(10, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
