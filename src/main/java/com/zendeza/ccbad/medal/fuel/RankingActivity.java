/*
 * Lets the user pick one of two fuel rankings. The full-screen view has a rotating medal image and
 * two buttons. Each button opens RankingListActivity with the FC extra set to LOW_FC or HIGH_FC.
 */
package com.zendeza.ccbad.medal.fuel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

public class RankingActivity extends BaseMedalActivity implements View.OnClickListener {
	/**
	 * Intent extra key whose int value is LOW_FC (1) or HIGH_FC (2).
	 */
	public static final String FC = "FC";
	public static final int LOW_FC = 1; //less fuel
	public static final int HIGH_FC = 2; //more fuel
	
	private Button btn_little_fuel;
	private Button btn_much_fuel;
	private ImageView iv_fuel_medal_amni;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so both calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ranking_activity);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		iv_fuel_medal_amni = (ImageView) findViewById(R.id.iv_fuel_medal_amni);
		iv_fuel_medal_amni.startAnimation(GeneralUtil.getRotateAnimation());
		btn_little_fuel = (Button) findViewById(R.id.btn_little_fuel);
		btn_little_fuel.setOnClickListener(this);
		btn_much_fuel = (Button) findViewById(R.id.btn_much_fuel);
		btn_much_fuel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; then only the two fuel buttons are routed, and
		// other ids are ignored.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_little_fuel:
			goRankingList(LOW_FC);
			break;
			
		case R.id.btn_much_fuel:
			goRankingList(HIGH_FC);
			break;

		default:
			break;
		}
		
	}
	
	private void goRankingList(int fcType) {
		Intent intent = new Intent(this, RankingListActivity.class);
		intent.putExtra(FC, fcType);
		GeneralUtil.startActivityWithAnimIn(this,intent);
	}

}
