/*
 * Loads the signed-in user's vehicles on a background thread and shows one of three fragments in
 * the shared container: the car list, a no-car screen, or the failure screen inherited from the
 * base class. The worker posts GET_CAR_INFO_DATA_SUCCEED or GET_CAR_INFO_DATA_FAILED through
 * sendMsg, and handleMsg picks the fragment from the result. Tapping the failure screen runs the
 * query again. The no-car button and the top-right action open LoveCarDetaliActivity, and
 * onActivityResult merges the vehicle it returns into vehiclesInfos and refreshes the list
 * fragment. Subclasses still provide the container id.
 */
package com.zendeza.ccbad.ownerpay.newly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.myview.MyCarDialog;
import com.zendeza.ccbad.ownerpay.BusinessType;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.lovecar.LoveCarDetaliActivity;
import com.zendeza.ccbad.server.cmd.SC1012GetUserVehicleInfo;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;

import org.json.JSONArray;

public abstract class CarListActivity extends BaseSingleFragmentActivity implements CarListFragment.OnCarInfoListItemClickLisener, NoCarFragment.OnBtnClickLisener, FailureFragment.OnBtnClickLisener {
	public static final int GET_CAR_INFO_DATA_SUCCEED = 100;//获取查询车辆信息成功
	public static final int GET_CAR_INFO_DATA_FAILED = 101;// 获取查询车辆信息失败
	private static final String TAG_FRAGMENT_NO_CAR =new StringBuilder(CarListActivity.class.getName()).append("_TAG_FRAGMENT_NO_CAR").toString();
	
	private static final String TAG_FRAGMENT_CARINFO_LIST =new StringBuilder(CarListActivity.class.getName()).append("_TAG_FRAGMENT_CARINFO_LIST").toString();
	 private VehiclesInfos curSelectVehiclesInfos;

	/**
	 * The activity's own copy of the vehicles, replaced as a whole on each successful query and
	 * edited in place by onActivityResult.
	 */
	private ArrayList<VehiclesInfos> vehiclesInfos=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		queryCarInfos();
	}
	
	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case GET_CAR_INFO_DATA_SUCCEED:// 展示从服务器获取的车辆信息数据
			// A non-empty list shows the car list and an empty one shows the no-car screen. A null
			// list is treated as failure code "3001", and vehiclesInfos is reset to an empty list
			// so onActivityResult can still insert into it.
			vehiclesInfos = (ArrayList)msg.obj;

			if (vehiclesInfos != null) {
				if (vehiclesInfos.size() == 0) {
					onGetNoCarInfoData();
				} else {
					onGetCarInfoDataSucceed(vehiclesInfos);
				}
			} else {
				vehiclesInfos = new ArrayList<>();
				onGetCarInfoDataFailed("3001");
			}
			break;
		case GET_CAR_INFO_DATA_FAILED://获取车辆信息失败
			// The payload is either the server's state code or the text "出现异常", and
			// StateCode.getState turns either into display text.
			onGetCarInfoDataFailed((String)msg.obj);
			break;
		default:
			break;
		}
	}
	/**
	 * 查询车辆信息
	 */
	protected final void queryCarInfos() {
		String UserId = CommonData.getString("UserId");
		// Without a stored user id no request is made; the user is alerted and sent to the main
		// activity.
		if(TextUtils.isEmpty(UserId)){
			GeneralUtil.showMyAlert(context, "提示", "请登录！");
			GeneralUtil.startMainActivity(context);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The success path, the error-code path and the exception path each end
						// with sendOperationMsgEnd, pairing it with this start message.
						sendOperationMsgStart("开始查询车辆信息...");
						SC1012GetUserVehicleInfo.SC1012Result result = new SC1012GetUserVehicleInfo().exec(UserId, "");
						if (StateCode.isSuccess(result.StateCode)) {
							sendMsg(GET_CAR_INFO_DATA_SUCCEED,result.VehiclesInfos);
						} else {
							sendMsg(GET_CAR_INFO_DATA_FAILED, result.StateCode);
						}
						sendOperationMsgEnd();
					} catch (Exception e) {
						e.printStackTrace();
						sendMsg(GET_CAR_INFO_DATA_FAILED, "出现异常");
						sendOperationMsgEnd();
					} 
				}
			}).start();
		}
		
	}
	
	private void onGetCarInfoDataSucceed(ArrayList<VehiclesInfos> vehiclesInfos) {
		showCarListFragment(vehiclesInfos, this);
	}
	
	private void onGetNoCarInfoData() {
		showNoCarFragment(this);
	}
	
	//获取车辆信息失败	传递过来"出现异常"或状态码比如"3001"
	private void onGetCarInfoDataFailed(String code) {
		showFailureFragment(StateCode.getState(code), this);
	}

	@Override
	public void onCarInfoListItemClick(VehiclesInfos vehiclesInfos) {
		curSelectVehiclesInfos = vehiclesInfos;
	}

	@Override
	public void onFailureFragmentBgClick() {
		// Tapping the failure screen repeats the whole query, including the login check.
		queryCarInfos();
	}

	@Override
	public void onNoCarFragmentBtnAddCarClick() {
		gotoAddCarActivity();
	}
	
	private void showCarListFragment(ArrayList<VehiclesInfos> vehiclesInfos,CarListFragment.OnCarInfoListItemClickLisener onCarInfoListItemClickLisener) {
		CarListFragment carListFragment=(CarListFragment)getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_CARINFO_LIST);
		if(carListFragment==null){
			carListFragment=new CarListFragment();
		}
		carListFragment.setOnCarInfoListItemClickLisener(onCarInfoListItemClickLisener);
		if(!carListFragment.isAdded()){
			Bundle args=new Bundle();
			args.putString(CarListFragment.KEY_CAR_INFO, GsonTool.toJson(vehiclesInfos,new TypeToken<ArrayList<VehiclesInfos>>() {}.getType()));//动态获取正确的类型
			carListFragment.setArguments(args);
			if(!isFinishing()){
				getSupportFragmentManager().beginTransaction().replace(getFragmentContainerId(), carListFragment,TAG_FRAGMENT_CARINFO_LIST).commitAllowingStateLoss();
			}
		}else {
			carListFragment.updateData(vehiclesInfos);
		}
	}

	private void showNoCarFragment(com.zendeza.ccbad.ownerpay.newly.NoCarFragment.OnBtnClickLisener onBtnClickLisener) {
		NoCarFragment noCarFragment=(NoCarFragment)getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_NO_CAR);

		if(noCarFragment==null){
			noCarFragment=new NoCarFragment();
		}
		noCarFragment.setOnBtnClickLisener(onBtnClickLisener);
		if(!noCarFragment.isAdded()&&!isFinishing()){
			// Allows state loss, like the other two fragments, so a late reply does not throw.
			getSupportFragmentManager().beginTransaction().replace(getFragmentContainerId(), noCarFragment,TAG_FRAGMENT_NO_CAR).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		gotoAddCarActivity();
	}

	private void gotoAddCarActivity() {
		Intent intent=new Intent(context,LoveCarDetaliActivity.class);
		intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.TP);
		BusinessType requestCode=BusinessType.QueryTp;
		// The request code is the ordinal of BusinessType.QueryTp. onActivityResult does not check
		// request codes, so results from this screen and from the dialog below are handled alike.
		startActivityForResult(intent,requestCode.ordinal());
		EventProducer.getInstance().produceEvent("agency_break_add");
	}
	
	//弹出框
	protected final void showUpdateDialog(String strState,final VehiclesInfos vInfos) {
		
		final MyCarDialog myCarDialog = new MyCarDialog(context);
		myCarDialog.setTitle("温馨提示");
		myCarDialog.setNegativeButton("完善资料", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the "detailArray" entry in CommonData to an empty JSON array before the
				// detail screen opens.
				JSONArray detailsArrayNull = new JSONArray();
				CommonData.putJSONArray("detailArray", detailsArrayNull);
						
				BusinessType requestCode = BusinessType.Unknown;
				Intent intent = new Intent(context, LoveCarDetaliActivity.class);
				intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.TP);

				requestCode = BusinessType.QueryTp;

				// The vehicle travels as its deSerialize string under
				// VehiclesInfos.class.getName(), the same key onActivityResult reads back.
				if(vInfos != null){
					intent.putExtra(VehiclesInfos.class.getName(), vInfos.deSerialize());
				}
				if(intent != null){
					startActivityForResult(intent, requestCode.ordinal());
				}
			}
		});
			myCarDialog.setMessage(strState);
			
			myCarDialog.setPositiveButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "取消" (cancel) button only closes the dialog.
					myCarDialog.close();
				}
			});
		myCarDialog.show();
	
	}	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without extras, or without the vehicle key, leaves the list and the fragment
		// unchanged.
		if(data==null||data.getExtras()==null){
			return;
		}
		String info=data.getExtras().getString(VehiclesInfos.class.getName());
		if(info!=null){
			VehiclesInfos vInfos=new VehiclesInfos();
			vInfos.serialize(info);
			int i;
			// 替换列表中同一车辆，未找到时追加到末尾
			for (i = 0; i < vehiclesInfos.size(); i++) {
				if(vehiclesInfos.get(i).VehicleInfoId.equals(vInfos.VehicleInfoId)){
					vehiclesInfos.remove(i);
					break;
				}
			}
			// The loop leaves i at the matching index or at the list size. With [A,B,C] and an
			// edited B, B is removed at 1 and the new B is inserted at 1. With a new vehicle D, i
			// ends at 3 and D is appended.
			vehiclesInfos.add(i,vInfos);
			curSelectVehiclesInfos=vInfos;
			showCarListFragment(vehiclesInfos, this);
			// A result marked RESULT_CANCELED that still carries a vehicle is also passed to
			// onCarInfoListItemClick, as if its row had been tapped.
			if(resultCode==Activity.RESULT_CANCELED){
				onCarInfoListItemClick(curSelectVehiclesInfos);
			}
		}
	}
}
