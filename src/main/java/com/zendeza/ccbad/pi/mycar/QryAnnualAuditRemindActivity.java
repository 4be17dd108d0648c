/*
 * Shows the annual-inspection reminder for the car whose ids are held in CommonData. onCreate
 * binds the views and sends request 1045 with the stored vehicle id through SocketUtil. The reply
 * arrives on handlerInitialData, which on success runs initailData to copy the plate, vehicle
 * type, next inspection date and station list into fields, then initialView to render them.
 * initialView only reads what initailData stored, so it must run second. The two tab labels switch
 * the list: the nearest tab empties it, and the current-city tab repeats the whole request and
 * rebuild.
 */
package com.zendeza.ccbad.pi.mycar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询年审提醒
 */
public class QryAnnualAuditRemindActivity extends BaseGenActivity {
	/**
	 * Held as a field so the anonymous handler and listeners can pass the activity as a Context
	 * without qualifying this.
	 */
	private final Context mContext = this;
	private TextView tvLicensePlateNo;
	private TextView tvNextAnnualAudtiDate;
	private TextView tvCurCityCheckStations;
	private TextView tvNearestCheckStations;
	private ListView lyCheckStationsList;
	private LinearLayout lyTab;
	private ImageView imgVehicleType;
	private String vehicleType;
	
	/**
	 * Row data for the SimpleAdapter; each map's keys match the adapter's from-keys tvCompName,
	 * tvPhone and tvAddress.
	 */
	private List<Map<String, String>> checkStationsList;
	private String licensePlateNo;
	private String nextAnnualAudtiDate;
	private SocketWaitingDlg waitDlg;
	private SocketUtil socketUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is attached before super.onCreate runs, so the base class's onCreate executes
		// with the content view already in place.
		setContentView(R.layout.activity_qry_annualaudit_remind);
		
		super.onCreate(savedInstanceState);
		lyCheckStationsList = (ListView) findViewById(R.id.lyCheckStationsList);
		tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);
		tvNextAnnualAudtiDate = (TextView) findViewById(R.id.tvNextAnnualAudtiDate);
		tvNearestCheckStations = (TextView) findViewById(R.id.tvNearestCheckStations);
		tvCurCityCheckStations = (TextView) findViewById(R.id.tvCurCityCheckStations);
		lyTab = (LinearLayout) findViewById(R.id.lyTab);
		
		imgVehicleType = (ImageView) findViewById(R.id.imgVehicleType);
		
		// 事件注册
		tvNearestCheckStations.setOnClickListener(this);
		// Both tab labels go to this activity's onClick, which tells them apart by view id.
		tvCurCityCheckStations.setOnClickListener(this);
		
		// 请求服务端数据
		loadVehicleInfosCheckStationsInfos();
	}
	
	/**
	 * 加载车辆信息，年审提醒，检测服务站信息
	 */
	private void loadVehicleInfosCheckStationsInfos(){
		// The vehicle id is read from CommonData, not from the Intent, so it has to be stored
		// there before this screen opens.
		String vehicleId = CommonData.getString("CarManageVehicleId");
		String reqSerCode = "1045";
		JSONObject jsParams = new JSONObject();
		
		try {
			jsParams.put("VehicleId", vehicleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A fresh SocketUtil is made per request; the field keeps the latest one so case 0 of the
		// handler can hand it to the wait dialog.
		socketUtil = new SocketUtil();
		socketUtil.sendAndBack(reqSerCode, jsParams, handlerInitialData);
	}
	
	/**
	 * Created during construction on the UI thread, so its messages are handled there and may
	 * touch views. It expects what 0 to open the wait dialog, 1 to carry the JSONObject reply in
	 * obj, and 2 to report failure.
	 */
	private final Handler handlerInitialData = new Handler(new Handler.Callback(){
		
		@Override
		public boolean handleMessage(Message msg){
			JSONObject jsResp;
			
			switch(msg.what){
				case 0: //加载查询页面等待对话框
					// One dialog is reused across repeated requests, such as tab switches.
					waitDlg = waitDlg == null ? new SocketWaitingDlg() : waitDlg;
					waitDlg.showWaitDialog(mContext, "正在查询年审提醒...", socketUtil);
					break;
				case 1:
					// Assumes case 0 has already created waitDlg.
					waitDlg.closeWaitDialog(); //取消等待对话框
					jsResp = (JSONObject) msg.obj; //服务端返回结果
					
					initailData(jsResp);
					initialView();
					break;
				case 2:
					waitDlg.closeWaitDialog(); //取消等待
					GeneralUtil.showMyAlert(mContext, "提示", "查询年审提醒失败");
					break;
				
			}
			
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
		
	});
	
	/**
	 * 加载车辆信息，年审日期，检测服务站信息
	 */
	private void initailData(JSONObject jsonObj){
		// 车辆信息
		licensePlateNo = CommonData.getString("CarManageLicensePlateNo");
		// This type code drives the icon choice in initialView.
		vehicleType = CommonData.getString("CarManageVehicleType");
		
		// 年审提醒
		nextAnnualAudtiDate = jsonObj.optString("NextAnnualAuditDate");
		
		// 检测服务站
		checkStationsList = new ArrayList<Map<String,String>>();
		
		try {
			// get throws JSONException when CheckStations is missing; the catch then leaves the
			// list empty, or holding the stations read before the failure.
			JSONArray checkStations = (JSONArray)jsonObj.get("CheckStations");
			for(int i = 0;i < checkStations.length();i++){
				Map<String, String> checkStation = new HashMap<String, String>();
				JSONObject checkStationJ = (JSONObject) checkStations.get(i);
				// optString gives an empty string for a missing station field, so the row shows a
				// blank instead of failing.
				checkStation.put("tvCompName", checkStationJ.optString("StationName"));
				checkStation.put("tvPhone", checkStationJ.optString("Mobilephone"));
				checkStation.put("tvAddress", checkStationJ.optString("Address"));
				
				checkStationsList.add(checkStation);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 页面初始化
	 */
	private void initialView(){
		String year = "00";
		String month = "00";
		String date = "00";
		
		// The value is read as YYYYMMDD: characters 0-3 are the year, 4-5 the month and 6-7 the
		// day. Characters past the eighth are ignored, and anything shorter than eight keeps the
		// 00 placeholders.
		if(nextAnnualAudtiDate != null && !"".equals(nextAnnualAudtiDate) && nextAnnualAudtiDate.length() >= 8){
			year = nextAnnualAudtiDate.substring(0, 4);
			month = nextAnnualAudtiDate.substring(4, 6);
			date = nextAnnualAudtiDate.substring(6, 8);
		}
		
		// Each code is tested on its own; a null or empty type gets the small icon, and a code not
		// listed leaves the image as the layout or an earlier call set it.
		if(vehicleType == null || "".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_small_vehicle);
		}
		if("01".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_big_vehicle);
		}
		if("02".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_small_vehicle);
		}
		if("05".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_small_vehicle);
		}
		if("06".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_foreign_vehicle);
		}
		if("07".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_small_vehicle);
		}
		if("08".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_outer_auto);
		}
		if("09".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_foreign_auto);
		}
		if("15".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_trailer_vehicle);
		}
		if("16".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_hongkong_vehicle);
		}
		if("17".equals(vehicleType)){
			imgVehicleType.setImageResource(R.drawable.icon_macao_vehicle);
		}
		
		// 车辆信息
		tvLicensePlateNo.setText(licensePlateNo);
		
		// 年审提醒
		tvNextAnnualAudtiDate.setText(year + "年" + month + "月" + date + "日");
		
		// 检测服务站
		String[] fields = new String[] { "tvCompName", "tvPhone", "tvAddress", "lyQryMapBtn", "lyMyDiscuBtn" };
		// The keys lyQryMapBtn and lyMyDiscuBtn have no entry in the row maps, so their data is
		// null and only the view binder below gives those views behaviour.
		SimpleAdapter listAdapter = new SimpleAdapter(this, 
				checkStationsList, R.layout.activity_annualaudit_checkstation_list, fields, 
				new int[]{R.id.tvCompName, R.id.tvPhone, R.id.tvAddress, R.id.lyQryMapBtn, R.id.lyMyDiscuBtn}){
			@Override
			public boolean isEnabled(int position){
				// Disabling every row stops list-item clicks and selection, leaving the buttons
				// inside each row as the only touch targets.
				return false;
			}
		};
		
		listAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				Log.i("setViewValue", "setViewValue");
				// Returning true for the two button views tells SimpleAdapter they are bound, so
				// it skips its default text or image binding for them. The three text views fall
				// through to false and get their strings set normally.
				if (view.getId() == R.id.lyQryMapBtn
						|| view.getId() == R.id.lyMyDiscuBtn) {
					
					// 地图查询按钮
					if (view.getId() == R.id.lyQryMapBtn) {
						Log.i("lyQryMapBtn", "lyQryMapBtn");
						// The listener is attached again each time a row is bound, including
						// recycled rows.
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.i("lyQryMapBtn", "click");
								// The map screen is started without extras, so nothing about the
								// tapped station is passed to it.
								Intent intent = new Intent(QryAnnualAuditRemindActivity.this, 
										ShowBaiduGeoByLongitudeLatitudeActivity.class);
								
								QryAnnualAuditRemindActivity.this.startActivity(intent);
							}
						});
					}
					
					// 评论按钮
					if (view.getId() == R.id.lyMyDiscuBtn) {
						Log.i("lyMyDiscuBtn", "lyMyDiscuBtn");
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.i("lyMyDiscuBtn", "click");
								
							}
						});
					}
					
					return true;
				}

				return false;
			}
		});
		
		// Scrollbar, fading edge and dividers are turned off before the adapter is set.
		lyCheckStationsList.setVerticalScrollBarEnabled(false);
		lyCheckStationsList.setScrollbarFadingEnabled(false);
		lyCheckStationsList.setVerticalFadingEdgeEnabled(false);
		lyCheckStationsList.setDividerHeight(0);
		lyCheckStationsList.setAdapter(listAdapter);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.tvNearestCheckStations:
				// 切换选择
				tvNearestCheckStations.setTextColor(0x7FFC800E); // 文字颜色
				// 0x7FFC800E is a packed ARGB colour whose 0x7F alpha byte makes the selected
				// label about half opaque.
				tvCurCityCheckStations.setTextColor(getResources().getColor(R.color.gray));
				lyTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_annualaudit_tab_left)); // 背景图
				
				// 清空检测服务站列表
				lyCheckStationsList.setAdapter(null);
				break;
			case R.id.tvCurCityCheckStations:
				// 切换选择
				tvNearestCheckStations.setTextColor(getResources().getColor(R.color.gray));
				tvCurCityCheckStations.setTextColor(0x7FFC800E); // 文字颜色
				lyTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_annualaudit_tab_right)); // 背景图
				
				// Reruns request 1045, which refreshes plate, type and date as well as the
				// stations.
				loadVehicleInfosCheckStationsInfos();
				break;
			default:
		}
	}
	
	@Override
	protected void gotoHome(String showAction) {
		// Bottom-bar navigation passes the action to GeneralUtil to open the main activity.
		GeneralUtil.startMainActivityFromTab(this, showAction);
	}
	
}
