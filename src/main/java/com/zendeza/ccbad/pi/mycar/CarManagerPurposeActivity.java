/*
 * Asks whether the vehicle is non-freight or freight and returns the choice to the caller. A
 * single Intent field is the result: onCreate and the group listener set its "Purpose" extra to
 * "A" or "Z". Choosing freight also shows the tonnage row and sets isChooseZ. On confirm, freight
 * needs a non-empty tonnage, returned as "CarTunnage" with "t" appended, while non-freight returns
 * an empty "CarTunnage"; both finish with result code 10. Tapping the main layout hides the
 * keyboard.
 */
package com.zendeza.ccbad.pi.mycar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

public class CarManagerPurposeActivity extends BaseGenActivity {

	private final Context mContext = this;
	private final Activity mActivity = this;

	private LinearLayout lnlyMain;
	private RadioGroup radioGroup1;
	private RadioButton radio0;
	private RadioButton radio1;

	/**
	 * True while freight (radio1) is selected; onTopRightClick uses it to decide whether tonnage
	 * is required.
	 */
	private boolean isChooseZ = false;
	/**
	 * Reused result intent; each putExtra for the same key replaces the earlier value, so only the
	 * last choice is returned.
	 */
	private final Intent intent = new Intent();
	private TextView tvAdd;

	private EditText etCarTunnage;
	private LinearLayout lnlyTunnage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_car_manager_purpose);
		super.onCreate(savedInstanceState);

		initView();

		// Starting state before any tap is non-freight with "A", matching the tonnage row hidden
		// in initView.
		intent.putExtra("Purpose", "A");
		radio0.setTextColor(getResources().getColor(R.color.orange));
		radio1.setTextColor(getResources().getColor(R.color.black));
		radio0.setChecked(true);
		radio1.setChecked(false);
	}

	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		lnlyMain = (LinearLayout) findViewById(R.id.lnlyMain);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);

		lnlyTunnage = (LinearLayout) findViewById(R.id.lnlyTunnage);
		etCarTunnage = (EditText) findViewById(R.id.etCarTunnage);
		lnlyTunnage.setVisibility(View.GONE);

		// Taps on the background reach onClick, which hides the keyboard.
		lnlyMain.setOnClickListener(this);
		tvTitle.setText("车辆性质");
		tvAdd.setText("确定");

		// 性质选择
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0) {// 非货运
					isChooseZ = false;
					radio0.setTextColor(getResources().getColor(R.color.orange));
					radio1.setTextColor(getResources().getColor(R.color.black));
					radio0.setChecked(true);
					radio1.setChecked(false);
					intent.putExtra("Purpose", "A");

					lnlyTunnage.setVisibility(View.GONE);
				} else if (checkedId == R.id.radio1) {// 货运
					// The tonnage row is shown only for freight and hidden again if non-freight is
					// picked.
					isChooseZ = true;

					lnlyTunnage.setVisibility(View.VISIBLE);

					radio0.setTextColor(getResources().getColor(R.color.black));
					radio1.setTextColor(getResources().getColor(R.color.orange));
					radio0.setChecked(false);
					radio1.setChecked(true);
					intent.putExtra("Purpose", "Z");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lnlyMain:
			GeneralUtil.hideKeyboard(mActivity);
			break;
		}
	}

	@Override
	protected void onTopRightClick() {
		if (isChooseZ) {
			// Input " 5 " trims to "5" and is returned as "5t". Empty text or the literal "null"
			// shows an alert and keeps the screen open with no result set.
			String tunna = etCarTunnage.getText().toString().trim();
			if ("".equals(tunna) || tunna == null || tunna.equals("null")) {
				GeneralUtil.showMyAlert(mContext, "提示", "请输入车辆吨数");
				return;
			} else {
				intent.putExtra("CarTunnage", tunna + "t");
			}
		} else {
			// Non-freight still sends the key, with an empty value, so the caller gets
			// "CarTunnage" in both cases.
			intent.putExtra("CarTunnage", "");
		}
		setResult(10, intent);
		finish();
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的是BACK键
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
