/*
 * Shows the meter names from a string array as a list and marks the ones already present in a
 * cached type list. A picked, unmarked row sends its type back to the calling activity as the
 * "meter_type" extra with RESULT_OK. A marked row only shows a toast, and backing out or sliding
 * away finishes without setting a result.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.adapter.MeterSelectAdapter;
import com.zendeza.ccbad.diag.modle.MeterSelectItem;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;

import java.util.ArrayList;

//启动仪表选择界面
public class MeterSelectActivity extends BaseActivity implements View.OnClickListener {
	public Context mContext;
	public MeterSelectAdapter mAdapter;
	public ListView mListView;
	public LinearLayout mBtnBack;
	public LinearLayout mBtnRight;
	public TextView mTitle;
	private SlidingFinishLayout slidingFinishLayout;
	/**
	 * Holds one item per entry of meter_select_name_list, in array order; the clicked list
	 * position is also what getMeterType turns into the returned type.
	 */
	public ArrayList<MeterSelectItem> mDataSource = new ArrayList<MeterSelectItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = MeterSelectActivity.this;
		setContentView(R.layout.meter_select_view);
		initTitle();
		initData();
		initListView();

		slidingFinishLayout = (SlidingFinishLayout) this.findViewById(R.id.slidingLayout);

        /*
		 * 设置界面可滑动
		 */
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				MeterSelectActivity.this.finish();
			}
		});
	}

	public void initTitle() {
		mBtnBack = (LinearLayout) findViewById(R.id.layout_back);
		mBtnBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.meter_select_title);
		mBtnRight = (LinearLayout) findViewById(R.id.layout_right);
		mBtnRight.setVisibility(View.INVISIBLE);
	}
	/*
     * 初始化数据，仪表盘名称列表及已添加标记
     */

	public void initData() {
		String[] nameList = getResources().getStringArray(R.array.meter_select_name_list);
		for (int i = 0; i < nameList.length; i++) {
			MeterSelectItem item = new MeterSelectItem();
			item.mName = nameList[i];
			mDataSource.add(item);
		}
		// The cache key depends on the caller: with the is_come_form_driver extra set, the driver
		// key is read instead of meter_add_list_key.
		String keyName = "meter_add_list_key";
		boolean isComeFormDriverViw = getIntent().getBooleanExtra("is_come_form_driver", false);
		if (isComeFormDriverViw) {
			keyName = "dirver_meter_add_list_key";
		}
		SharedPreferencesUtil shareduUtil = new SharedPreferencesUtil(mContext);
		String cacheString = shareduUtil.getString(keyName, "");
		// Each check looks for the type followed by ';', the separator written after every cached
		// entry, e.g. "Speed;RPM;" marks rows 0 and 1. Each type is tied to a fixed row index
		// here.
		if (cacheString.contains("Speed;")) {
			setItemIsExist(0);
		}
		if (cacheString.contains("RPM;")) {
			setItemIsExist(1);
		}
		if (cacheString.contains("FuelConsumptionPer100Km;")) {
			setItemIsExist(2);
		}
		if (cacheString.contains("EngineLoad;")) {
			setItemIsExist(3);
		}
		if (cacheString.contains("EngineCoolantTemperature;")) {
			setItemIsExist(4);
		}
		if (cacheString.contains("AirFlow;")) {
			setItemIsExist(5);
		}
		if (cacheString.contains("AbsoluteThrottlePosition;")) {
			setItemIsExist(6);
		}
		if (cacheString.contains("AmbientTemperature;")) {
			setItemIsExist(7);
		}
		if (cacheString.contains("Cylinder13LongTermFuelCorrectionRate;")) {
			setItemIsExist(8);
		}
		if (cacheString.contains("IgnitionAdvanceAngleCylinder1;")) {
			setItemIsExist(9);
		}
		if (cacheString.contains("IntakeManifoldAbsolutePressure;")) {
			setItemIsExist(10);
		}
		if (cacheString.contains("FuelConsumptionPerHour;")) {
			setItemIsExist(11);
		}
	}

	public void setItemIsExist(int position) {
		// Indices past the end of the name list are ignored.
		if (mDataSource != null && position < mDataSource.size()) {
			mDataSource.get(position).mIsExist = true;
		}
	}

	public void initListView() {
		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new MeterSelectAdapter(mContext, mDataSource);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A row that is already in use only shows a toast and keeps the screen open.
				if (mDataSource != null && position < mDataSource.size()) {
					boolean isExist = mDataSource.get(position).mIsExist;
					if (isExist) {
						Toast.makeText(mContext, "仪表已存在，请选择其他仪表！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Intent intent = new Intent();
				String type = MeterContants.getMeterType(position);
				intent.putExtra("meter_type", type);
				// The caller checks RESULT_OK and a non-null intent before it reads meter_type.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}
}
