/*
 * Lets the user pick one of two fuel grades and hands the choice back to MainActivity. Each button
 * builds an Intent carrying the grade and a "rightGasType" type extra, clears any activities above
 * an existing MainActivity, and finishes this screen.
 */
package com.zendeza.ccbad.bt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.util.GeneralUtil;

public class BTGasTypeActivity extends BaseGenActivity {

	private Button btnGas93;
	private Button btnGas97;

	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so the base class's creation logic runs with
		// this content view already attached.
		setContentView(R.layout.activity_bt_gastype);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		tvTitle.setText("选择汽油标号");
		btnGas93 = (Button) findViewById(R.id.btnGas93);
		btnGas93.setOnClickListener(this);
		btnGas97 = (Button) findViewById(R.id.btnGas97);
		btnGas97.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Base-class click handling runs first for every click, including clicks on views not
		// matched below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnGas93:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("gastype", "93#");
			intent.putExtra("type", "rightGasType");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			break;
		case R.id.btnGas97:
			Intent intent2 = new Intent(this, MainActivity.class);
			intent2.putExtra("gastype", "97#");
			intent2.putExtra("type", "rightGasType");
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			this.finish();
			break;
		default:
			break;
		}
	}

	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(this, showAction);
	}
}
