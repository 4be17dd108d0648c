/*
 * Shows a one-time fuel consumption guide as full-screen panels that the user taps through: first
 * cover, second panel, four-step panel, then exit. Two preference booleans record progress, so a
 * later open resumes at the right panel. The back key is disabled, so tapping through is the only
 * way out.
 */
package com.zendeza.ccbad.diag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;

public class FuelConsumpteGuideActivity extends Activity implements
		OnClickListener {
	private SharedPreferencesUtil mShareduUtil;
	/**
	 * Both flags read true when their key has never been saved.
	 */
	private boolean isFirstOpen = false;
	private boolean isNeedShowFourStepGuide;
	private static String HAOYOU_FIRST_OPEN = "haoyou_first_open";
	private static String HAOYOU_FOUR_STEP = "haoyou_four_step";
	private RelativeLayout rllyFuelGuideFirst;
	private LinearLayout lnlyFuelGuideSecond;
	private RelativeLayout rllyFuelGuideFour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fuel_cost_main_guide);
		initView();
		initFirstOpenData();
	}

	private void initView() {
		rllyFuelGuideFirst = (RelativeLayout) this.findViewById(R.id.rllyFuelGuideFirst);
		rllyFuelGuideFirst.setOnClickListener(this);
		lnlyFuelGuideSecond = (LinearLayout) this.findViewById(R.id.lnlyFuelGuideSecond);
		lnlyFuelGuideSecond.setOnClickListener(this);
		rllyFuelGuideFour = (RelativeLayout) this.findViewById(R.id.rllyFuelGuideFour);
		rllyFuelGuideFour.setOnClickListener(this);
	}

	// 判断是否显示
	private void initFirstOpenData() {
		mShareduUtil = new SharedPreferencesUtil(this);
		isFirstOpen = mShareduUtil.getBoolean(HAOYOU_FIRST_OPEN, true);
		isNeedShowFourStepGuide = mShareduUtil.getBoolean(HAOYOU_FOUR_STEP, true);

		// With both flags false, no branch runs and the panels keep the visibility set in the
		// layout XML.
		if (isFirstOpen) {
			showFirstCover();
		} else {
			if (isNeedShowFourStepGuide) {
				showFourStepGuide();
			}
		}
	}

	// 四步导览
	private void showFourStepGuide() {

		rllyFuelGuideFirst.setVisibility(View.GONE);
		lnlyFuelGuideSecond.setVisibility(View.GONE);
		rllyFuelGuideFour.setVisibility(View.VISIBLE);
	}

	// 显示首次引导
	private void showFirstCover() {

		rllyFuelGuideFirst.setVisibility(View.VISIBLE);
		lnlyFuelGuideSecond.setVisibility(View.GONE);
		rllyFuelGuideFour.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == rllyFuelGuideFirst) {
			rllyFuelGuideFirst.setVisibility(View.GONE);
			lnlyFuelGuideSecond.setVisibility(View.VISIBLE);
			rllyFuelGuideFour.setVisibility(View.GONE);
		}else if (v == lnlyFuelGuideSecond) {
			rllyFuelGuideFirst.setVisibility(View.GONE);
			lnlyFuelGuideSecond.setVisibility(View.GONE);
			rllyFuelGuideFour.setVisibility(View.VISIBLE);
			// The first-open flag is cleared only here and at exit; if the process dies while the
			// second panel shows, the next open starts again at the cover.
			mShareduUtil.saveBoolean(HAOYOU_FIRST_OPEN, false);
		}  else if (v == rllyFuelGuideFour) {
			// finish only requests the close, so the saves below still run.
			finish();
			mShareduUtil.saveBoolean(HAOYOU_FIRST_OPEN, false);
			mShareduUtil.saveBoolean(HAOYOU_FOUR_STEP, false);
		}
	}

	// 不能点击Back物理键
	@Override
	public void onBackPressed() {
		// The empty body keeps the guide open on back.
		return;
	}
}
