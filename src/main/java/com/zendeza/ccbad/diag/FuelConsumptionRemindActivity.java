/*
 * Lists fuel-reminder entries in an expandable list and sends a reminder update before moving on
 * to the main fuel screen. onCreate builds the views and requests VC1037. On success the nested
 * per-date response is flattened for the adapter, and only then is medal data requested and handed
 * to the adapter as mileage maps. The back button, the back key and the sliding gesture all lead
 * to goTodayFuelConsumption. That method sends VC1035 with "FcRemind", "0" and today's date, and
 * only a successful response opens FuelConsumpteMainActivity and finishes this screen.
 */
package com.zendeza.ccbad.diag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.adapter.FuelConsumptionListAdapter;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.BaseResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindGroupResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindItemResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindListResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindResp;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.table.MileageSnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FuelConsumptionRemindActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout rlBack;
	private TextView tvTitle;
	private final Context mContext=this;
	private ExpandableListView listView;
	private FuelConsumptionListAdapter adapter;
	private SlidingFinishLayout slidingFinishLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fuel_consumption_remind_activity);
		initView();
		initData();
		EventFactory.getInstance().produceEvent("test_oil_remind");
	}
	
	private void initView(){
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("新里程及详情");
		rlBack=(LinearLayout)findViewById(R.id.rlBack);
		rlBack.setOnClickListener(this);
		
		listView = (ExpandableListView) findViewById(R.id.fuel_remind_expanddrag_list);
		
		// The adapter starts with null data; processFuelRemindData fills it once the VC1037
		// response arrives.
		adapter=new FuelConsumptionListAdapter(mContext, null,listView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				goTodayFuelConsumption();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the listener set in initView; both listeners end in goTodayFuelConsumption.
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTodayFuelConsumption();
			}
		});
	}

	private void initData(){
		// The loading view is hidden in both the success and the error callback.
		showLoading();
		try{
			GetDataUtil.getInstance(mContext).getFuelRemindData("VC1037", new GetDataRespListener<FuelConsumptionRemindResp>() {
				
				@Override
				public void onResponseWithErrowListener(
						FuelConsumptionRemindResp result, String vcCode,int errowCode) {
					showErrow(errowCode);
					hideLoading();
				}
				
				@Override
				public void onResponseListener(
						FuelConsumptionRemindResp result, String vcCode) {
					hideLoading();
					processFuelRemindData(result);
					// Chained after processFuelRemindData, so the adapter already holds the
					// entries when the mileage maps arrive.
					getMedalData();
				}
			});
		}catch(Exception e){
			Log.e("error","获取VC接口数据出错："+e.getMessage());
		}
	}

	/**
	 * Flattens the per-date entries into a single list for the adapter.
	 */
	private void processFuelRemindData(FuelConsumptionRemindResp result) {
		if(result!=null){
			List<FuelConsumptionRemindGroupResp> dataList = new ArrayList<FuelConsumptionRemindGroupResp>();
			// Example: two dates with 2 and 3 entries give 5 rows, each row carrying the date of
			// its parent entry.
			for(int i=0;i<result.getMa_info().size();i++){
				FuelConsumptionRemindItemResp item = result.getMa_info().get(i);
				String date = item.getDate();
				for(int j=0;j<item.getList().size();j++){
					FuelConsumptionRemindListResp listItem = item.getList().get(j);
					FuelConsumptionRemindGroupResp groupResp = new FuelConsumptionRemindGroupResp();
					groupResp.setDate(date);
					groupResp.setEnd_time(listItem.getEnd_time());
					groupResp.setFc(listItem.getFc());
					groupResp.setFc_p100(listItem.getFc_p100());
					groupResp.setFuel_cost(listItem.getFuel_cost());
					groupResp.setId(listItem.getId());
					groupResp.setMa_len(listItem.getMa_len());
					groupResp.setMark(listItem.getMark());
					groupResp.setName(listItem.getName());
					groupResp.setRemark(listItem.getRemark());
					groupResp.setStart_time(listItem.getStart_time());
					groupResp.setDetail(listItem.getDetail());
					groupResp.setTravel_len(listItem.getTravel_len());
					dataList.add(groupResp);
				}
			}
			adapter.setData(dataList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==rlBack){
			goTodayFuelConsumption();
		}
	}

	private void goTodayFuelConsumption() {
		// Today's date, formatted by DateUtil.getDate_LONGTIME, goes with the update request.
		String date=DateUtil.getDate_LONGTIME(new Date());
		try{
			GetDataUtil.getInstance(mContext).modifyMaintainRemind("VC1035", "FcRemind", "0", date,new GetDataRespListener<BaseResp>(){

				@Override
				public void onResponseWithErrowListener(BaseResp result,String vcCode, int errowCode) {
					// On error the message is shown and the user stays on this screen.
					showErrow(errowCode);
				}

				@Override
				public void onResponseListener(BaseResp result, String vcCode) {
					// A repeated tap or back press sends the request again; only the first success opens the fuel screen.
					if(isFinishing()){
						return;
					}
					startActivity(new Intent(FuelConsumptionRemindActivity.this,FuelConsumpteMainActivity.class));
					EventFactory.getInstance().produceEvent("test_oil_confirm");
					finish();
				}
			});
		}catch(Exception e){
			Log.e("error","获取VC接口数据出错："+e.getMessage());
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish directly; the screen closes only after the update request succeeds.
		goTodayFuelConsumption();
	}
	
	private void getMedalData(){
		// Errors are ignored, and a null result or a null adapter leaves the list unchanged.
		GetDataUtil.getInstance(mContext).getMedalData(new GetDataRespListener<Map<String,MileageSnapshot>>(){
			@Override
			public void onResponseWithErrowListener(Map<String,MileageSnapshot> result,String vcCode, int errowCode) {
				
			}
	
			@Override
			public void onResponseListener(Map<String,MileageSnapshot> result, String vcCode) {
				if(result!=null){
					if(adapter!=null){
						adapter.setMileAgeMaps(result);
					}
				}
			}
		});
	}
}
