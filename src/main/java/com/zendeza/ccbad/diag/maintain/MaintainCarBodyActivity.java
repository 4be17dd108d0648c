/*
 * Shows the car-body inspection list and lets the user open one item for editing. onCreate builds
 * the title bar and the list, then requestData asks GetDataUtil for the items. A successful reply
 * goes to setRequestData, which refills mCarBodyInfoList in place and labels the items from a
 * string array. Tapping a row stores its index in mSelectPosition and starts
 * MaintainCarBodyItemInfoActivity for a result. onActivityResult then writes the returned mileage
 * and time into that same item and refreshes the adapter.
 */
package com.zendeza.ccbad.diag.maintain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.adapter.CarBodyAdapter;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.CarBodyInfoItem;
import com.zendeza.ccbad.diag.modle.CarBodyResp;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;

import java.util.ArrayList;

/**
 * 保养-车身检查界面
 */
public class MaintainCarBodyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the detail screen; onActivityResult acts only on this value.
	 */
	public static final int REQUEST_CODE = 0;
	/**
	 * These extra keys are shared with MaintainCarBodyItemInfoActivity: INFO carries the
	 * Serializable item, POSITION the row index, and the two CHANGE keys the edited values sent
	 * back.
	 */
	public static final String POSITION = "POSITION";
	public static final String INFO = "title";
	public static final String CHANGE_MILEAGE = "change_mileage";
	public static final String CHANGE_TIME = "change_time";

	private SlidingFinishLayout slidingFinishLayout;
	public Context mContext;
	public LinearLayout mBtnBack, mBtnRight;
	public TextView mTitle;
	public ListView mListView;
	public CarBodyAdapter mAdapter;

	/**
	 * The adapter is built on this same list object, so it must be changed in place (clear/addAll)
	 * for notifyDataSetChanged to show new data.
	 */
	public ArrayList<CarBodyInfoItem> mCarBodyInfoList = new ArrayList<CarBodyInfoItem>();

	/**
	 * -1 means no row has been opened; the click handler sets it and onActivityResult reads it
	 * when the detail screen returns.
	 */
	public int mSelectPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView inflates the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_car_body_view);

		mContext = this;

		initTitle();
		initListView();
		// The views and the adapter must exist before requestData, because the reply handler fills
		// the list and notifies the adapter.
		requestData();

		EventFactory.getInstance().produceEvent("test_upkeep_personal_intodefined");
	}

	/**
	 * 初始化title
	 */
	public void initTitle() {
		mBtnBack = (LinearLayout) findViewById(R.id.layout_back);
		mBtnBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.maintain_main_car_body);
		mBtnRight = (LinearLayout) findViewById(R.id.layout_right);
		mBtnRight.setVisibility(View.INVISIBLE);
		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});

	}

	/**
	 * 初始化ListView组件
	 */
	public void initListView() {
		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new CarBodyAdapter(mContext, mCarBodyInfoList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {

				// A position outside the data list opens nothing.
				if (mCarBodyInfoList != null && positon < mCarBodyInfoList.size()) {
					mSelectPosition = positon;

					Intent intent = new Intent(mContext, MaintainCarBodyItemInfoActivity.class);
					intent.putExtra(INFO, mCarBodyInfoList.get(positon));
					intent.putExtra(POSITION, positon);
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}

	/**
	 * 获取车身检查接口数据
	 */
	public void requestData() {
		showLoading();
		// Service code passed to GetDataUtil to fetch the car-body list.
		String code = "VC1030";
		try {
			GetDataUtil.getInstance(mContext).getCarBodyData(code, new GetDataRespListener<CarBodyResp>() {

				@Override
				public void onResponseWithErrowListener(CarBodyResp result, String code, int errowCode) {
					hideLoading();
				}

				@Override
				public void onResponseListener(CarBodyResp result, String code) {
					hideLoading();
					setRequestData(result);
				}
			});
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		}
	}

	/**
	 * 设置接口请求数据内容
	 */
	public void setRequestData(CarBodyResp result) {
		// Names are matched by index, so item i gets nameList[i]. Items beyond the array length
		// keep their own mName, and extra names go unused.
		String[] nameList = getResources().getStringArray(R.array.car_body_name_list);

		mCarBodyInfoList.clear();
		mCarBodyInfoList.addAll(result.Info);
		int size = Math.min(nameList.length, mCarBodyInfoList.size());
		for (int i = 0; i < size; i++) {
			CarBodyInfoItem bodyInfoItem = mCarBodyInfoList.get(i);
			bodyInfoItem.mName = nameList[i];
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					EventFactory.getInstance().produceEvent("test_upkeep_personal_defindedname");

					String changeMileage = data.getStringExtra(CHANGE_MILEAGE);
					String changeTime = data.getStringExtra(CHANGE_TIME);

					// The bounds check matters because the list may have been reloaded with fewer
					// items while the detail screen was open.
					if (mSelectPosition != -1 && mSelectPosition < mCarBodyInfoList.size()) {
						CarBodyInfoItem bodyInfoItem = mCarBodyInfoList.get(mSelectPosition);
						bodyInfoItem.mChangeMileage = changeMileage;
						bodyInfoItem.mChangeTime = changeTime;
						// Marks the item with change type "0" after an edit; the refresh makes the
						// row show the new mileage and time.
						bodyInfoItem.mChangeType = "0";
						mAdapter.notifyDataSetChanged();
					}

				}
			}
		}
	}
}
