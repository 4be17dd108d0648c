/*
 * Lists five named systems as groups of an expandable list and loads each group's items only when
 * that group is clicked. A click on a collapsed group records its position in currentIndex, shows
 * loading and asks GetDataUtil for VC1010 data under that system's name. The reply stores its item
 * list in dataArrayList at currentIndex and expands that group. isLoding lets only one request run
 * at a time and is reset by both reply callbacks.
 */
package com.zendeza.ccbad.diag;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.adapter.ExpandSysdataAdapter;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.GetSystemDatalResp;
import com.zendeza.ccbad.diag.modle.ItemData;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SystemDataActivity extends BaseActivity implements View.OnClickListener, GetDataRespListener<GetSystemDatalResp>, ExpandableListView.OnGroupClickListener {
	private ExpandableListView listView;
	private final String strFuelSystem = "燃油系统";
	private final String strEngineSystem = "发动机系统";
	private final String strAirInTakeSystem = "进气系统";
	private final String strAirOutTakeSystem = "排气系统";
	private final String strOtherSystem = "其他系统";
	/**
	 * One slot per group, filled with null up front so set(currentIndex, ...) has an index to
	 * replace.
	 */
	private List<List<ItemData>> dataArrayList;
	private ExpandSysdataAdapter adapter;
	private View mNoDataBg;
	private TextView titleText;
	private SlidingFinishLayout slidingFinishLayout;
	private Context mContext=this;
	/**
	 * Replies do not say which group they belong to, so each one is stored under the group clicked
	 * last.
	 */
	private int currentIndex=0;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_data);
		initView();
		initdata();
		EventFactory.getInstance().produceEvent("test_systemdata");
	}

	private void initView() {
		mNoDataBg=findViewById(R.id.nodatabg);
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("系统数据");
		listView = (ExpandableListView) findViewById(R.id.expanddrag_list);
		listView.setOnGroupClickListener(this);
		
		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						SystemDataActivity.this.finish();
					}
				});
	}

	private void initdata() {
		// The slot list is built only once; later calls keep any data already loaded.
		if (dataArrayList==null){
			dataArrayList=new ArrayList<List<ItemData>>();
			for (int i = 0; i < 5; i++) {
				 dataArrayList.add(null);
			}
		}
		getDetailData();
	}
	

	private void getDetailData() {
			if (adapter == null) {
				// The adapter starts with the five titles and no child data.
				adapter = new ExpandSysdataAdapter(this, initTitleData(), R.layout.chilren_item, R.layout.group_item);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
	}
	
	@Override
	public void onClick(final View v) {

	}

	@Override
	public void onResponseListener(final GetSystemDatalResp result, final String code) {
		hideLoading();
		
		// Reset before the try block so a failure below does not block later group clicks.
		isLoding.set(false);
		
		try {
			// An empty reply still shows the no-data background and is stored below; a null reply
			// throws at result.getInfo(), which the catch turns into showErrow(-1).
			if ( result==null||result.getInfo() == null || result.getInfo().size() == 0) {
				Toast.makeText(this, "该日无数据详情", Toast.LENGTH_SHORT).show();
				mNoDataBg.setVisibility(View.VISIBLE);
			}else {
				mNoDataBg.setVisibility(View.GONE);
			}
			
			// This branch fills the data without expanding the group.
			if (adapter == null) {
				adapter = new ExpandSysdataAdapter(this, initTitleData(), R.layout.chilren_item, R.layout.group_item);
				listView.setAdapter(adapter);
				dataArrayList.set(currentIndex, result.getInfo());
				adapter.setArrayData(dataArrayList);
				adapter.notifyDataSetChanged();
			}else{
				dataArrayList.set(currentIndex, result.getInfo());
				adapter.setArrayData(dataArrayList);
				adapter.notifyDataSetChanged();
				if (!listView.isGroupExpanded(currentIndex)){
					listView.expandGroup(currentIndex);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			showErrow(-1);
		}
	}

	/**
	 * The title order fixes the group positions that onGroupClick's switch relies on.
	 */
	private List<String> initTitleData() {
		final List<String> group = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			switch (i) {
			case 0:
				group.add(strFuelSystem);
				break;
			case 1:
				group.add(strEngineSystem);
				break;
			case 2:
				group.add(strAirInTakeSystem);
				break;
			case 3:
				group.add(strAirOutTakeSystem);
				break;
			case 4:
				group.add(strOtherSystem);
				break;
			default:
				break;
			}
		}
		return group;
	}

	@Override
	public void onResponseWithErrowListener(final GetSystemDatalResp result, final String code, final int errowCode) {
		showErrow(errowCode);
		isLoding.set(false);
		hideLoading();
	}
	
	/**
	 * Set by compareAndSet on a group click and cleared by either reply callback.
	 */
	private AtomicBoolean isLoding = new AtomicBoolean(false);
	@Override
	public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
		if (parent == listView) {
			// Returning false lets the list apply its default toggle, so an expanded group
			// collapses, and a collapsed group clicked while a request is pending opens with
			// whatever data it already has.
			if (listView.isGroupExpanded(groupPosition)){
				Log.d("","id:"+groupPosition+"已打开，返回");
	            return false;
	        }else{
	        	if (!isLoding.compareAndSet(false, true)){
					return false;
				}
	        	Log.d("","id:"+groupPosition+"未打开，进入");
			}
			showLoading();
			currentIndex=groupPosition;
			switch (groupPosition) {
			case 0:
				try {
					GetDataUtil.getInstance(mContext).getSystemData("VC1010", strFuelSystem, this);
					EventFactory.getInstance().produceEvent("test_systemdata_system1");
				} catch (final Exception e) {
					Log.e("error", "获取VC接口数据出错：" + e.getMessage());
				}
				break;
			case 1:
				try {
					GetDataUtil.getInstance(mContext).getSystemData("VC1010", strEngineSystem, this);
					EventFactory.getInstance().produceEvent("test_systemdata_system2");
				} catch (final Exception e) {
					Log.e("error", "获取VC接口数据出错：" + e.getMessage());
				}
				break;
			case 2:
				try {
					GetDataUtil.getInstance(mContext).getSystemData("VC1010", strAirInTakeSystem, this);
					EventFactory.getInstance().produceEvent("test_systemdata_system4");
				} catch (final Exception e) {
					Log.e("error", "获取VC接口数据出错：" + e.getMessage());
				}
				break;
			case 3:
				try {
					GetDataUtil.getInstance(mContext).getSystemData("VC1010", strAirOutTakeSystem, this);
					EventFactory.getInstance().produceEvent("test_systemdata_system5");
				} catch (final Exception e) {
					Log.e("error", "获取VC接口数据出错：" + e.getMessage());
				}
				break;
			case 4:
				try {
					GetDataUtil.getInstance(mContext).getSystemData("VC1010", strOtherSystem, this);
					EventFactory.getInstance().produceEvent("test_systemdata_system3");
				} catch (final Exception e) {
					Log.e("error", "获取VC接口数据出错：" + e.getMessage());
				}
				break;
			default:
				break;
			}
		}
		// Returning true consumes the click; the group then expands only when its reply arrives.
		return true;
	}
}
