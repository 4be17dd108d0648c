/*
 * Lets the user pick one of four vehicle types and returns the choice to OpAddVtCarActivity, which
 * reads it under SELECT_VEHICLE_TYPE. Each row puts the main type and sub type enum names into the
 * result intent, keyed by the enum class names, then sets result code 10 and finishes. Row 01
 * gives CYC with an empty sub type; rows 02 to 04 give SYC with LCAR, MCAR and HCAR in turn.
 */
package com.zendeza.ccbad.ownerpay.vt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

/**
 * 实现选择车型
 * */
public class OpAddVtCarVehicleTypeActivity extends BaseGenActivity{
	private LinearLayout lnlyVehicleType01;
	private LinearLayout lnlyVehicleType02;
	private LinearLayout lnlyVehicleType03;
	private LinearLayout lnlyVehicleType04;
	
	SocketWaitingDlg waitDlg = null; 
	SocketUtil socketUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.op_add_vt_car_vehicle_type);
		
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView() {
		lnlyVehicleType01 = (LinearLayout) findViewById(R.id.lnlyVehicleType01);
		lnlyVehicleType02 = (LinearLayout) findViewById(R.id.lnlyVehicleType02);
		lnlyVehicleType03 = (LinearLayout) findViewById(R.id.lnlyVehicleType03);
		lnlyVehicleType04 = (LinearLayout) findViewById(R.id.lnlyVehicleType04);
		
		tvTitle.setText("选择车辆类型");
		// Hides the base class's top-right action, so tapping a row is the only way to return a
		// choice.
		lnlyAdd.setVisibility(View.INVISIBLE);
		
		lnlyVehicleType01.setOnClickListener(this);
		lnlyVehicleType02.setOnClickListener(this);
		lnlyVehicleType03.setOnClickListener(this);
		lnlyVehicleType04.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.lnlyVehicleType01:
			intent.putExtra(VtVehicleMainType.class.getName(), VtVehicleMainType.CYC.name());
			intent.putExtra(VtVehicleSubType.class.getName(), "");
			
			// The caller ignores the result code and only needs non-null data, so the value 10 is
			// never checked there.
			setResult(10, intent);
			finish();
			break;
		case R.id.lnlyVehicleType02:
			intent.putExtra(VtVehicleMainType.class.getName(), VtVehicleMainType.SYC.name());
			intent.putExtra(VtVehicleSubType.class.getName(), VtVehicleSubType.LCAR.name());
			
			setResult(10, intent);
			finish();
			break;
		case R.id.lnlyVehicleType03:
			intent.putExtra(VtVehicleMainType.class.getName(), VtVehicleMainType.SYC.name());
			intent.putExtra(VtVehicleSubType.class.getName(), VtVehicleSubType.MCAR.name());
			
			setResult(10, intent);
			finish();
			break;
		case R.id.lnlyVehicleType04:
			intent.putExtra(VtVehicleMainType.class.getName(), VtVehicleMainType.SYC.name());
			intent.putExtra(VtVehicleSubType.class.getName(), VtVehicleSubType.HCAR.name());
			
			setResult(10, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller gets no data and keeps its current
		// type.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
