/*
 * Extends the car list screen so that tapping a car opens the violation query for it. It first
 * checks the car's engine and frame numbers and whether the user is logged in. A broadcast
 * receiver, registered for the whole life of the activity, sets a flag when the vehicle list
 * changes elsewhere. onResume reloads the cars when that flag is set.
 */
package com.zendeza.ccbad.ownerpay.newly.query_violation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.newly.CarListActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;

public class QueryViolationCarInfoActivity extends CarListActivity {

	public static final String INTENT_ACTION_UPDATE_VEHICLES = QueryViolationCarInfoActivity.class.getName()
			+ "_INTENT_ACTION_UPDATE_VEHICLES";

	/**
	 * Written by the receiver and read in onResume, both on the main thread.
	 */
	private boolean isNeedUpdateVehiclesInfo = false;

	private BroadcastReceiver updateVehiclesInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && INTENT_ACTION_UPDATE_VEHICLES.equals(intent.getAction())) {
				isNeedUpdateVehiclesInfo = true;
			}
		}
	};

	@Override
	protected int onCreateFragmentContainerId() {
		return R.id.lnlyFragmentContainer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view with the container id returned
		// above already exists when the base class runs.
		this.setContentView(R.layout.activity_fragment_single_fragment_common);

		super.onCreate(savedInstanceState);

		this.setMiddleTitle("违章查询");
		this.setRightText("添加");

		IntentFilter filter = new IntentFilter(INTENT_ACTION_UPDATE_VEHICLES);
		// Paired with the unregister in onDestroy.
		registerReceiver(updateVehiclesInfoReceiver, filter);
	}

	@Override
	public void onCarInfoListItemClick(VehiclesInfos vInfos) {
		super.onCarInfoListItemClick(vInfos);
		// The base handling runs first, and then the query flow starts for the same vehicle.
		queryTrafficPenalty(vInfos);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.isNeedUpdateVehiclesInfo) {
			queryCarInfos();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(updateVehiclesInfoReceiver);
	}

	private void queryTrafficPenalty(VehiclesInfos vInfos) {
		EventProducer.getInstance().produceEvent("agency_break_inquirynumber");

		try {
			String userId = CommonData.getString("UserId");

			// The vehicle check comes before the login check. An empty engine or frame number
			// always leads to the update dialog, even when logged out. Only empty strings match
			// here, so null fields go on to the next checks.
			if ("".equals(vInfos.EngineNo) || "".equals(vInfos.FrameNo)) {
				showUpdateDialog("车辆识别代号或发动机号为空", vInfos);

			} else if ("".equals(userId)) {
				GeneralUtil.showMyAlert(context, "提示", "请登录！");
				GeneralUtil.startMainActivity(context);

			} else {
				Intent intent = new Intent(context, QueryViolationActivity.class);
				// The vehicle travels as JSON under the key the query screen reads.
				intent.putExtra(QueryViolationActivity.KEY_VEHICLES_INFO, GsonTool.toJson(vInfos));
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", "查询车辆违章出现错误", e);
		}
	}
}
