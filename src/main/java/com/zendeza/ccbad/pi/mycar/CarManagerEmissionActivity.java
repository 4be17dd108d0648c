/*
 * Lets the user pick one of seven emission codes and returns it to the caller. The starting code
 * comes from the "Emission" extra, defaulting to "L0010", and setSelected(String) maps it to a
 * button index. Checking a button maps back the other way and updates carEmission.
 * setSelected(int) checks the button at the index and colors it orange, and unchecks and blackens
 * the rest. The top-right confirm returns carEmission under EMISSION_RESULT_KEY with result code
 * 10.
 */
package com.zendeza.ccbad.pi.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.ArrayList;

/**
 * 选择车辆排放
 */
public class CarManagerEmissionActivity extends BaseGenActivity {
	public static final String EMISSION_RESULT_KEY = "CarEmission";
	/**
	 * Used when no extra is passed, and returned if the user confirms without changing the
	 * selection.
	 */
	private String carEmission = "L0010";

	private RadioGroup radioGroup1;
	private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private RadioButton radio4;
	private RadioButton radio5;
	private RadioButton radio6;
	private TextView tvAdd;
	private ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_car_manager_emission);
		super.onCreate(savedInstanceState);

		getIntentTransData();
		initView();
		// Must run after initView, because buttons is empty until initView fills it. A check
		// change this causes reaches the listener registered there, which maps it back to the same
		// code.
		setSelected(carEmission);
	}

	private void getIntentTransData() {
		String tempStr = getIntent().getStringExtra("Emission");
		// A missing or empty extra keeps the default "L0010".
		if (!TextUtils.isEmpty(tempStr)) {
			carEmission = tempStr;
		}
	}

	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio4 = (RadioButton) findViewById(R.id.radio4);
		radio5 = (RadioButton) findViewById(R.id.radio5);
		radio6 = (RadioButton) findViewById(R.id.radio6);
		// The order of these adds defines each button's index. It must match the indices in the
		// listener and in setSelected(String).
		buttons.add(radio0);
		buttons.add(radio1);
		buttons.add(radio2);
		buttons.add(radio3);
		buttons.add(radio4);
		buttons.add(radio5);
		buttons.add(radio6);
		tvTitle.setText("车辆排放");
		tvAdd.setText("确定");

		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch restyles and records the code for the same index; for example radio3
				// gives index 3 and "L2025".
				if (checkedId == R.id.radio0) {
					setSelected(0);
					carEmission = "L0010";
				} else if (checkedId == R.id.radio1) {
					setSelected(1);
					carEmission = "L1016";
				} else if (checkedId == R.id.radio2) {
					setSelected(2);
					carEmission = "L1620";
				} else if (checkedId == R.id.radio3) {
					setSelected(3);
					carEmission = "L2025";
				} else if (checkedId == R.id.radio4) {
					setSelected(4);
					carEmission = "L2530";
				} else if (checkedId == R.id.radio5) {
					setSelected(5);
					carEmission = "L3040";
				} else if (checkedId == R.id.radio6) {
					setSelected(6);
					carEmission = "L4000";
				}
			}
		});
	}

	/**
	 * "L2530" maps to index 4 (radio4). A code matching no branch changes nothing, so the buttons
	 * keep their layout state.
	 */
	private void setSelected(String Emission) {
		if (Emission.equals("L0010")) {
			setSelected(0);
		} else if (Emission.equals("L1016")) {
			setSelected(1);
		} else if (Emission.equals("L1620")) {
			setSelected(2);
		} else if (Emission.equals("L2025")) {
			setSelected(3);
		} else if (Emission.equals("L2530")) {
			setSelected(4);
		} else if (Emission.equals("L3040")) {
			setSelected(5);
		} else if (Emission.equals("L4000")) {
			setSelected(6);
		}
	}

	/**
	 * A pos outside 0..6 unchecks every button and colors them all black.
	 */
	private void setSelected(int pos) {
		for (int i = 0; i < buttons.size(); i++) {
			if (i == pos) {
				buttons.get(i).setChecked(true);
				buttons.get(i).setTextColor(getResources().getColor(R.color.orange));
			} else {
				buttons.get(i).setChecked(false);
				buttons.get(i).setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	@Override
	protected void onTopRightClick() {
		Intent intent = new Intent();
		intent.putExtra(EMISSION_RESULT_KEY, carEmission);
		// The caller reads the result by result code 10 and the "CarEmission" key.
		setResult(10, intent);
		finish();
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(this, showAction);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的是BACK键
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
