/*
 * Picks a city in two steps and returns it to the caller. A background thread fetches the province
 * and city list into addressList and reports through handleMsg, which shows a ProvinceFragment or
 * a retry screen. Picking a province replaces it with a CityFragment for that province's cities.
 * Picking a city there, or tapping a located city that matches a known city, puts the city id and
 * name into the result and finishes. addressList is written by the worker thread and read by the
 * UI callbacks.
 */
package com.zendeza.ccbad.ownerpay.newly.query_violation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.ownerpay.newly.BaseSingleFragmentActivity;
import com.zendeza.ccbad.ownerpay.newly.FailureFragment;
import com.zendeza.ccbad.ownerpay.newly.query_violation.CityFragment.OnSelectedCityListener;
import com.zendeza.ccbad.ownerpay.newly.query_violation.ProvinceFragment.OnSelectedProvinceListener;
import com.zendeza.ccbad.server.cmd.SC1150GetCityViolationAddress;
import com.zendeza.ccbad.server.cmd.SC1150GetCityViolationAddress.SC1150Result;
import com.zendeza.ccbad.server.cmd.SC1150GetCityViolationAddress.SC1150Result.CityInfo;
import com.zendeza.ccbad.server.cmd.SC1150GetCityViolationAddress.SC1150Result.ProvinceInfo;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GsonTool;

import java.util.ArrayList;

public class SelectQueryCityActivity extends BaseSingleFragmentActivity implements OnSelectedProvinceListener, OnSelectedCityListener {
	/**
	 * Message codes sent from the fetch thread and handled in handleMsg.
	 */
	private final static int GET_ADDRESS_SUCCESS = 100;
	private final static int GET_ADDRESS_FAILD = 101;

	/**
	 * Result extras set in doSelectedFinish, holding the chosen CityInfo's name and id.
	 */
	public static final String SELECT_CITY_NAME_KEY = SelectQueryCityActivity.class.getName() + ".SELECT_CITY_NAME_KEY";
	public static final String SELECT_CITY_ID_KEY = SelectQueryCityActivity.class.getName() + ".SELECT_CITY_ID_KEY";

	/**
	 * Null after a fetch that returns a non-success state code, which is why onSelectedLocation
	 * checks it.
	 */
	private ArrayList<ProvinceInfo> addressList;

	/**
	 * Set by onSelectedProvince and read by onSelectedCity, so a city pick depends on a province
	 * having been picked first.
	 */
	private ProvinceInfo selectedProvince;

	@Override
	protected int onCreateFragmentContainerId() {
		return R.id.lnlyFragmentContainer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_fragment_single_fragment_common);

		super.onCreate(savedInstanceState);

		this.setMiddleTitle("选择省份");
		this.setLineVisibility(View.INVISIBLE);

		addressList = new ArrayList<ProvinceInfo>();

		getAddress();
	}

	private void getAddress() {
		// sendOperationMsgEnd at the end of the thread closes this on both success and failure.
		sendOperationMsgStart("正在获取城市列表...");
		new Thread() {
			@Override
			public void run() {
				try {
					SC1150Result result = SC1150GetCityViolationAddress.exec(CommonData.getString(Vars.UserId.name()));
					// Only the state code "0000" counts as success. Another code sets the list to
					// null, and an exception leaves the list as it was, but both report failure.
					if (result.StateCode.equals("0000")) {
						// A previous failed request clears the list to null
						if (addressList == null) {
							addressList = new ArrayList<ProvinceInfo>();
						}
						addressList.clear();
						addressList.addAll(result.Addr);
						sendMsg(GET_ADDRESS_SUCCESS);
					} else {
						addressList = null;
						sendMsg(GET_ADDRESS_FAILD);
					}
				} catch (Exception e) {
					Log.e("error", e.toString());
					sendMsg(GET_ADDRESS_FAILD);
				}

				sendOperationMsgEnd();
			}
		}.start();
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		if (msg != null) {
			switch (msg.what) {
			case GET_ADDRESS_SUCCESS:
				// A fragment found by tag is reused and keeps whatever listener it already has.
				// Only a newly built one gets this activity.
				ProvinceFragment provinceFragment = (ProvinceFragment) getSupportFragmentManager().findFragmentByTag(ProvinceFragment.TAG);
				if (provinceFragment == null) {
					provinceFragment = new ProvinceFragment();
					provinceFragment.setListener(this);
				}

				if (addressList != null) {
					Bundle bundle = new Bundle();
					// The list is stored as a JSON string, which ProvinceFragment reads back with
					// getString.
					bundle.putSerializable(ProvinceFragment.ADDRESS_KEY, GsonTool.toJson(addressList));
					provinceFragment.setArguments(bundle);
				}
				// Skipped while finishing. commitAllowingStateLoss lets the replace go through
				// even after the state has been saved.
				if (!isFinishing()) {
					getSupportFragmentManager().beginTransaction().replace(R.id.lnlyFragmentContainer, provinceFragment, ProvinceFragment.TAG)
							.commitAllowingStateLoss();
				}
				break;
			case GET_ADDRESS_FAILD:
				showFailureFragment("获取城市列表失败", new FailureFragment.OnBtnClickLisener() {

					@Override
					public void onFailureFragmentBgClick() {
						// Tapping the failure screen starts the whole fetch again.
						getAddress();
					}
				});
				break;
			}
		}
	}

	@Override
	public void onRefreshTitle(String title) {
		// The passed title is not used, and the province title is always set.
		setMiddleTitle("选择省份");
	}

	@Override
	public void onSelectedProvince(int index) {
		CityFragment cityFragment = (CityFragment) getSupportFragmentManager().findFragmentByTag(CityFragment.TAG);
		if (cityFragment == null) {
			cityFragment = new CityFragment();
			cityFragment.setListener(this);
		}

		try {
			// The row position indexes addressList directly, since ProvinceFragment builds its
			// rows in the same order. An index out of range is caught and leaves the previous
			// selection in place.
			selectedProvince = addressList.get(index);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (selectedProvince != null) {
			Bundle bundle = new Bundle();
			bundle.putString(CityFragment.PROVINCE_KEY, selectedProvince.Province);
			bundle.putString(CityFragment.CITYS_KEY, GsonTool.toJson(selectedProvince.Citys));
			cityFragment.setArguments(bundle);
		}

		if (!isFinishing()) {
			// Added to the back stack, so back returns to the province list.
			getSupportFragmentManager().beginTransaction().addToBackStack(CityFragment.TAG).replace(R.id.lnlyFragmentContainer, cityFragment, CityFragment.TAG)
					.commitAllowingStateLoss();
			setMiddleTitle(selectedProvince.Province);
		}
	}

	@Override
	public void onSelectedLocation(String province) {
		if (addressList == null || province == null) {
			return;
		}

		// Each province's cities are scanned, and a city matches when its name appears inside the
		// located text. For example, a label whose text includes a CityInfo.City value picks that
		// city. The break leaves only the inner loop.
		for (int i = 0; i < addressList.size(); i++) {
			ProvinceInfo provinceInfo = addressList.get(i);
			if (provinceInfo != null) {
				for (int j = 0; j < provinceInfo.Citys.size(); j++) {
					CityInfo cityInfo = provinceInfo.Citys.get(j);
					if (province.contains(cityInfo.City)) {
						doSelectedFinish(cityInfo);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onSelectedCity(int idx) {
		try {
			// idx is the row position in CityFragment, which indexes the chosen province's Citys.
			CityInfo info = selectedProvince.Citys.get(idx);

			doSelectedFinish(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doSelectedFinish(CityInfo info) {
		Intent intent = new Intent();
		intent.putExtra(SELECT_CITY_ID_KEY, info.Id);
		intent.putExtra(SELECT_CITY_NAME_KEY, info.City);
		// Only this path sets RESULT_OK, and any other way of leaving the screen returns no city.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onTopLeftClick() {
		// The top-left button acts as back, so it leaves the city list before it closes the
		// screen.
		this.onBackPressed();
	}
}
