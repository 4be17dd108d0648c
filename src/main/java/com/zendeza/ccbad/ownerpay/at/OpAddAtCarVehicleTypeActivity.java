/*
 * Lets the user pick a vehicle class and hands its code back to the activity that started it for a
 * result. Tapping a row calls getVehicleType, which puts the matching AtVehicleType code in an
 * intent under the AtVehicleType class name, sets RESULT_OK and finishes. The back key finishes
 * the same way but returns an empty code with RESULT_CANCELED.
 */
package com.zendeza.ccbad.ownerpay.at;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

public class OpAddAtCarVehicleTypeActivity extends BaseGenActivity {
	private LinearLayout lnlyVehicleType01;// 小型轿车
	private LinearLayout lnlyVehicleType02;
	private LinearLayout lnlyVehicleType03;
	private LinearLayout lnlyVehicleType04;
	private LinearLayout lnlyVehicleType05;

	// 初始化等待窗口及Socket网络处理对象
	SocketWaitingDlg waitDlg = null;// 等待窗口
	SocketUtil socketUtil = null;// Socket网络处理对象
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.op_add_at_car_vehicle_type);
		super.onCreate(savedInstanceState);
		initView();// 初始化页面资源
	}

	/**
	 * @描述(初始化页面组件)
	 */
	private void initView() {
		lnlyVehicleType01 = (LinearLayout) findViewById(R.id.lnlyVehicleType01);
		lnlyVehicleType02 = (LinearLayout) findViewById(R.id.lnlyVehicleType02);
		lnlyVehicleType03 = (LinearLayout) findViewById(R.id.lnlyVehicleType03);
		lnlyVehicleType04 = (LinearLayout) findViewById(R.id.lnlyVehicleType04);
		lnlyVehicleType05 = (LinearLayout) findViewById(R.id.lnlyVehicleType05);

		tvTitle.setText("选择车辆类型");
		// The top-right action is hidden because a selection is made by tapping a row.
		lnlyAdd.setVisibility(View.INVISIBLE);

		lnlyVehicleType01.setOnClickListener(this);
		lnlyVehicleType02.setOnClickListener(this);
		lnlyVehicleType03.setOnClickListener(this);
		lnlyVehicleType04.setOnClickListener(this);
		lnlyVehicleType05.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		// Rows 01, 02, 03 and 05 map in order to the second, third, fourth and fifth class codes.
		case R.id.lnlyVehicleType01:// 小型轿车
			getVehicleType(AtVehicleType.SECOND_CLASS);
			break;
		case R.id.lnlyVehicleType02:
			getVehicleType(AtVehicleType.THIRD_CLASS);
			break;
		case R.id.lnlyVehicleType03:
			getVehicleType(AtVehicleType.FOURTH_CLASS);
			break;
		case R.id.lnlyVehicleType05:
			getVehicleType(AtVehicleType.FIFTH_CLASS);
			break;
		}
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(OpAddAtCarVehicleTypeActivity.this, showAction);
	}

	/**
	 * The caller reads the code from the result intent under the AtVehicleType class name key.
	 */
	private void getVehicleType(String vehicleType) {
		Intent intent = new Intent(); // 创建Intent对象
		intent.putExtra(AtVehicleType.class.getName(), vehicleType); // 将处理结果存入Bundle
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 点击系统自带的后退按钮时的操作
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 设置回退键
			// An intent is still sent on back, so the caller receives non-null data holding an
			// empty type.
			Intent intent = new Intent(); // 创建Intent对象
			intent.putExtra(AtVehicleType.class.getName(), ""); // 不用返回值
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
