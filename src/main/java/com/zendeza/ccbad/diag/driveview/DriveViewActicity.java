/*
 * Full-screen driving dashboard with fixed speed and RPM meters, a row of square meters the user
 * picks, a trip mileage readout, a battery gauge and medal handling when a trip ends. The chosen
 * meter types are kept in shared preferences as one semicolon-separated string. onCreate seeds
 * that string on first launch, builds the views, and then rebuilds the meters from it. A long
 * press on a square meter opens a popup whose change and delete actions act on that meter; the
 * selector screen returns a new type through onActivityResult. Mileage is polled in a loop that
 * alternates between a worker thread and the main-thread handler until MeterDataControl.mIsGetData
 * goes false.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.meter.MeterBaseView;
import com.zendeza.ccbad.diag.meter.MeterContants;
import com.zendeza.ccbad.diag.meter.MeterDataControl;
import com.zendeza.ccbad.diag.meter.MeterSelectActivity;
import com.zendeza.ccbad.diag.modle.MeterDataResp;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.BusinessDataType;
import com.zendeza.ccbad.impl.MonitoredStates;
import com.zendeza.ccbad.impl.OnMonitoredStatesChangedListener;
import com.zendeza.ccbad.impl.Robot;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.medal.MedalManager;

import java.util.ArrayList;

/**
 * Handles its own clicks, long clicks on square meters, and monitored-state changes from Robot.
 */
public class DriveViewActicity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnMonitoredStatesChangedListener {
	/**表项操作状态 STATE_ADD:增加  STATE_CHANGE:改变  STATE_DEL:删除**/
	public static final int STATE_ADD = 0;
	/**
	 * Passed to updateMeterList; CHANGE swaps the entry at the long-pressed meter's position
	 * instead of appending.
	 */
	public static final int STATE_CHANGE = 1;
	public static final int STATE_DEL = 2;
	/**
	 * These request codes tell onActivityResult whether the chosen type adds a new meter or
	 * replaces the long-pressed one.
	 */
	public static final int REQUEST_CODE_CHANGE  = 0;
	public static final int REQUEST_CODE_ADD  = 1;
	/**
	 * Extra set to true on every launch of MeterSelectActivity from this screen.
	 */
	public static final String IS_COME_FORM_DRIVER = "is_come_form_driver";
	/**
	 * Preferences key whose absence (default true) marks the first launch.
	 */
	public static final String DRIVER_FIRST_OPEN = "dirver_first_open";
	/**
	 * Preferences key holding the meter types in display order, each followed by ';'.
	 */
	public static final String DRIVER_METER_ADD_LIST_KEY = "dirver_meter_add_list_key";
	
	/**请求时间间隔（毫秒）**/
	public static final int TIME_REQUEST_DATA = 1 * 1000;

	/**
	 * Reassigned to this in onCreate; used as the context for meter views, preferences and data
	 * requests.
	 */
	public Context mContext = this;
	
	/**
	 * Holds the square meters with the add button kept as its last child.
	 */
	public DriveMeterContainer mMeterContainer;
	
	public Button mBtnHud;
	public Button mBtnBack;

	
	/**转速刻度表**/
	public DriverLineRateMeter mLineSpeedMeter;
	/**速度刻度表**/
	public DriverCircleSpeedView mCricleSpeedMeter;

	/**长按窗体**/
	public PopupWindow mMenuPopupWindow;
	
	public LinearLayout mLayoutDel;
	public LinearLayout mLayoutChange;
	
	/**
	 * Pixel size read from the same dimensions the popup uses, so the add button matches a square
	 * meter.
	 */
	public int mBtnAddWidth;
	public int mBtnAddHeight;
	public ImageView mBtnAdd;
	
	/**存储添加列表**/
	public ArrayList<MeterBaseView> mMeterAddList = new ArrayList<MeterBaseView>();
	
	/**
	 * Created in onCreate before initFirstData and initMeterViewList, which both read it.
	 */
	public SharedPreferencesUtil mShareduUtil;
	/**
	 * Set on each long press and never cleared; changeMeter, delMeter and updateMeterList all act
	 * on it.
	 */
	public MeterBaseView mLongClickView = null;
	
	
	/**本次行驶 显示控件**/
	public TextView mGoMileage;
	
	/**
	 * Written to preferences only on first launch; later launches use whatever list was saved
	 * last.
	 */
	public String[] mDefaultMeterList = {"AirFlow", 
		"Cylinder13LongTermFuelCorrectionRate", 
		"AmbientTemperature"};
	
	/**记录每一次请求时间**/
	public long mRequestTime = 0;
	
	/**电池控件**/
	private BatteryReceiver batteryReceiver;
	/**
	 * Looked up in initView and written to by BatteryReceiver on every battery broadcast.
	 */
	private BatteryView driverBatteryView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this must stay ahead of
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.drive_view);
		mContext = this;
		// Turned on before any meter starts, because the meters and checkRequestData only schedule
		// requests while it is true.
		MeterDataControl.mIsGetData = true;
		mShareduUtil = new SharedPreferencesUtil(mContext);
		// The order matters: defaults are saved before they are read back, and initView adds the
		// add button before addMeter inserts meters ahead of it.
		initFirstData();
		initView();
		initMeterViewList();
		// Starts the mileage polling loop; mRequestTime is still 0, so the first request is posted
		// at once.
		checkRequestData();//请求本次行驶数据
		
		autoSetBattery();
		
		/**行程结束时调用添加徽章接口*/
		Robot.instance.addOnMileageStateChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends every polling loop, because the next checkRequestData schedules
		// nothing.
		MeterDataControl.mIsGetData = false;
		
		// Pairs with the registration in autoSetBattery.
		unregisterReceiver(batteryReceiver);
		Robot.instance.removeOnMileageStateChangedListener(this);
		
		HandlerUtil.remove(mHandler);
		HandlerUtil.remove(mHandlerRequest);
		// The meters still shown quit their worker threads too.
		for (MeterBaseView meterView : mMeterAddList) {
			meterView.onDestory();
		}
	}
	
	/** 初始化界面控件 ***/
	public void initView() {
		// getDimension returns pixels as a float; the cast drops the fraction.
		mBtnAddWidth = (int) this.getResources().getDimension(R.dimen.dirver_view_square_view_width);
		mBtnAddHeight = (int) this.getResources().getDimension(R.dimen.dirver_view_square_view_height);
		ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(mBtnAddWidth, mBtnAddHeight);
		mBtnAdd = new ImageView(this);
		mBtnAdd.setImageResource(R.drawable.driver_add_btn_selector);
		mBtnAdd.setOnClickListener(this);
		mBtnAdd.setLayoutParams(btnParams);
		
		mMeterContainer = (DriveMeterContainer) findViewById(R.id.meter_container);
		// Added before any meter so it stays last; addMeter inserts each meter just in front of
		// it.
		mMeterContainer.addView(mBtnAdd);
		
		/**初始化速度控件**/
		mCricleSpeedMeter = (DriverCircleSpeedView) findViewById(R.id.speed_view);
		mCricleSpeedMeter.initData("Speed");
		// Each fixed meter starts its own data requests once it knows its type.
		mCricleSpeedMeter.startRequestData();
		
		/**初始化转数控件**/
		mLineSpeedMeter = (DriverLineRateMeter) findViewById(R.id.line_speed_view);
		mLineSpeedMeter.initData("RPM");
		mLineSpeedMeter.startRequestData();
		
		mBtnHud = (Button) findViewById(R.id.btn_hud);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		
		mBtnHud.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		
		mGoMileage = (TextView) findViewById(R.id.go_mileage);
		driverBatteryView = (BatteryView) findViewById(R.id.driverBatteryView);
	}
	
	/**电池控件自动刷新**/
	private void autoSetBattery() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
		// level immediately.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);
	}
	
	/** 初始化第一次加入各表信息 ***/
	public void initFirstData() {
		boolean isFirstOpen = mShareduUtil.getBoolean(DRIVER_FIRST_OPEN, true);
		if(isFirstOpen) {
			// The flag is cleared first, so the defaults are written only once.
			mShareduUtil.saveBoolean(DRIVER_FIRST_OPEN, false);
			int size = mDefaultMeterList.length;//默认三个表项
			String cacheString = "";
			for(int i = 0; i < size; i++) {
				// With the three defaults this builds
				// "AirFlow;Cylinder13LongTermFuelCorrectionRate;AmbientTemperature;" with a
				// trailing separator.
				cacheString += mDefaultMeterList[i] + ";";
			}
			mShareduUtil.saveString(DRIVER_METER_ADD_LIST_KEY, cacheString);
		}
	}
	
	/** 从内存中载入加入的表项 ***/
	public void initMeterViewList() {
		// An empty or missing string leaves the row with only the add button.
		String cacheString = mShareduUtil.getString(DRIVER_METER_ADD_LIST_KEY, "");
		if(!TextUtils.isEmpty(cacheString)) {
			// split drops trailing empty strings, so "A;B;" yields two types, not three.
			String[] meterTypeList = cacheString.split(";");
			
			if(meterTypeList != null && meterTypeList.length != 0) {
				int size = meterTypeList.length;
				String type = "";
				for(int i = 0; i < size; i++) {
					type = meterTypeList[i];
					// Only the first four types are shown; with five saved types, the fifth is
					// dropped from the cache the next time saveMeterListCache rewrites it from
					// mMeterAddList.
					if(i < 4) {//不能超过4个
						// false skips a cache rewrite for each meter while loading the list that
						// was just read.
						addMeter(type, false);
					}
				}
			}
		}
	}
	
	/** 添加表项 ***/
	public void addMeter(String type, boolean isUpdateCache) {
		// MeterContants builds the concrete meter view for this type, and it starts fetching right
		// away.
		MeterBaseView view =	MeterContants.getDriverMeterView(mContext, type);
		view.startRequestData();
		view.setOnLongClickListener(this);
		view.setOnClickListener(this);
		
		// The count includes the add button, so countSize - 1 is the button's index; with two
		// meters plus the button, 3 - 1 = 2 places the new meter just before the button.
		int countSize = mMeterContainer.getChildCount();//总数-1
		// A count of 0 means the add button is absent, and nothing is inserted or recorded.
		if(countSize == 0) {
			return;
		}
		mMeterContainer.addView(view, countSize - 1);
		//List集中更新，setType时不需要更新缓存(改变Type后最后会统一更新整个表项)
		updateMeterList(view, DriveViewActicity.STATE_ADD, isUpdateCache);
	}
	
	/** 改变表项 ***/
	public void changeMeter(String type) {
		// No selected meter, or the same type chosen again, leaves everything unchanged.
		if(mLongClickView == null || type.equals(mLongClickView.mType)) {
			return;
		}
		
		// -1 means the selected meter is no longer in the container, for example after it was
		// deleted.
		int changeViewIndex = mMeterContainer.indexOfChild(mLongClickView);
		if(changeViewIndex == -1) {
			return;
		}
		
		MeterBaseView view =	MeterContants.getDriverMeterView(mContext, type);
		view.startRequestData();
		view.setOnLongClickListener(this);
		// Inserting at the old index before removing the old view puts the replacement in the same
		// slot.
		mMeterContainer.addView(view, changeViewIndex);
		//destoryView防止无法回收
		mMeterContainer.removeView(mLongClickView);
		// Stops the replaced meter's background work.
		destoryView(mLongClickView);
		// Must run while mLongClickView still refers to the replaced meter, because
		// updateMeterList looks up that meter's list position.
		updateMeterList(view, DriveViewActicity.STATE_CHANGE, true);
	}
	
	/** 删除表项 **/
	public void delMeter() {
		//首先判断是否有长按的表项
		if(mLongClickView == null) {
			return;
		}
		
		// A meter that was already removed gives -1 and is ignored.
		int changeViewIndex = mMeterContainer.indexOfChild(mLongClickView);
		if(changeViewIndex == -1) {
			return;
		}
		mMeterContainer.removeView(mLongClickView);
		destoryView(mLongClickView);
		// The removed view is still used here as the key to drop it from mMeterAddList.
		updateMeterList(mLongClickView, DriveViewActicity.STATE_DEL, true);
	}
	
	/**销毁View 释放资源**/
	public void destoryView(View view) {
		// Only meter views hold work that onDestory stops; any other view is ignored.
		if(view instanceof MeterBaseView) {
			((MeterBaseView)view).onDestory();
		}
	}
	
	/** 每次更新都从当前列表中读取，防止User操作造成错误**/
	public void updateMeterList(MeterBaseView view, int state, boolean isUpdateCache) {
		if(mMeterAddList != null) {
			if(state == STATE_ADD) {
				mMeterAddList.add(view);
			} else if(state == STATE_CHANGE) {//删除掉改项，并加入新项
				int longClickViewIndex = mMeterAddList.indexOf(mLongClickView);
				// Replaces the entry in place so the saved order keeps the new meter where the old
				// one was.
				mMeterAddList.set(longClickViewIndex, view);
			} else if(state == STATE_DEL) {
				// Removes by identity of the view object, which equals the container entry just
				// removed.
				mMeterAddList.remove(view);
			}
			
			if(isUpdateCache) {
				// The whole list is written back, so the cache always mirrors mMeterAddList in
				// display order.
				saveMeterListCache();
			}
		}
	}
	
	
	/** 更新 已添加的表项列表 ***/
	public void saveMeterListCache() {
		String meterAddListCache = "";
		
		for(MeterBaseView meterView: mMeterAddList) {
			String type = meterView.mType;
			// Each type is followed by ';', the format initMeterViewList splits on.
			meterAddListCache += (type + ";");
		}
		
		mShareduUtil.saveString(DRIVER_METER_ADD_LIST_KEY, meterAddListCache);
	}

	@Override
	public void onClick(View v) {
		// Add and change open the same selector; only the request code tells the result apart.
		if (v == mBtnAdd) {//添加一个刻度表
			Intent intent = new Intent(mContext, MeterSelectActivity.class);
			intent.putExtra(IS_COME_FORM_DRIVER, true);
			startActivityForResult(intent, REQUEST_CODE_ADD);
		} else if (v == mLayoutChange) {//改变刻度表
			// The popup is dismissed first, but mLongClickView keeps the target for the result.
			dismissMenuPopupWindow();
			Intent intent = new Intent(mContext, MeterSelectActivity.class);
			intent.putExtra(IS_COME_FORM_DRIVER, true);
			startActivityForResult(intent, REQUEST_CODE_CHANGE);
		} else if (v == mLayoutDel) {//删除刻度表
			dismissMenuPopupWindow();
			delMeter();
		} else if (v == mBtnHud) {//跳转hud
			Intent intent = new Intent(mContext, DriveHUDActivity.class);
			startActivity(intent);
		} else if(v == mBtnBack) {//退出
			finish();
		}
	}

	/**
	 * A long press on the add button or a fixed meter is not a MeterBaseView and opens nothing.
	 */
	@Override
	public boolean onLongClick(View v) {
		//当长按方形表盘，产生菜单，提供更改与删除操作 (须过滤是否是plusView)
		if(v instanceof MeterBaseView) {
			mLongClickView = (MeterBaseView) v;
			
			// A new popup is built on each press, and mLayoutDel and mLayoutChange then point at
			// its views, which onClick compares against.
			mMenuPopupWindow = makePopupWindow();
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// The popup's top-left is placed at the meter's top-left on screen; with the same
			// size, it covers that meter exactly.
			mMenuPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
		}
		
		// Returning false leaves the press unconsumed; a following click on a meter matches no
		// branch in onClick.
		return false;
	}
	
	private PopupWindow makePopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.drive_meter_long_click_view, null);
		
		mLayoutDel = (LinearLayout) view.findViewById(R.id.layout_del);
		mLayoutChange = (LinearLayout) view.findViewById(R.id.layout_change);
		
		mLayoutDel.setOnClickListener(this);
		mLayoutChange.setOnClickListener(this);
		
		// -1 is MATCH_PARENT, which is overridden just below by the square meter size.
		PopupWindow popupWindow = new PopupWindow(view, -1, -1, true);
		
		/**这里popWindow的所有蒙版大小都需要与按住方形表盘大小区域保持一致**/
		int width = (int) this.getResources().getDimension(R.dimen.dirver_view_square_view_width);
		int height = (int) this.getResources().getDimension(R.dimen.dirver_view_square_view_height);
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		// A background drawable is what lets outside touches and the back key dismiss the popup on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		
		return popupWindow;
	}
	
	/**消失窗体*/
	public void dismissMenuPopupWindow() {
		if(mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK) {
			if (data != null) {
				// The selector returns the chosen type in the "meter_type" extra.
				String type = data.getStringExtra("meter_type");
				addMeter(type, true);
			}
		} else if (requestCode == REQUEST_CODE_CHANGE && resultCode == RESULT_OK) {
			if (data != null) {
				String type = data.getStringExtra("meter_type");
				changeMeter(type);
			}
		}
	}
	
	//*****请求本次行驶数据*****
	/**按请求间隔调度本次行驶数据请求**/
	public void checkRequestData() {
		long mCurTime = System.currentTimeMillis();
		long time = mCurTime - mRequestTime;
		// Keeps requests about TIME_REQUEST_DATA apart: if the last one started 400 ms ago, the
		// next is posted after 1000 - 400 = 600 ms; after more than 1000 ms it is posted at once.
		if(time > TIME_REQUEST_DATA) {
			if(MeterDataControl.mIsGetData) {
				sentRunnableToWorker(requesRunnable, 0);
			}
			
		} else {
			long delayMillis = TIME_REQUEST_DATA - time;
			
			if(MeterDataControl.mIsGetData) {
				sentRunnableToWorker(requesRunnable, delayMillis);
			}
		}
	}
	
	public void requestHasGoMileageData() {
		try {
			Log.i("lch", "requestHasGoMileageData");
			// The time is stamped when the request starts, so the interval runs from start to
			// start.
			mRequestTime = System.currentTimeMillis();
			
			// Runs on the worker thread; both callbacks hand off to mHandler with what 1 so the
			// view is updated on the main thread.
			GetDataUtil.getInstance(mContext).getMeterData("VC1009", 
					"AccumulativeMileage", new GetDataRespListener<MeterDataResp>() {
						@Override
						public void onResponseListener(MeterDataResp resp, String meterDataID) {
							Message msg = mHandler.obtainMessage();
							msg.obj = resp;
							msg.what = 1;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onResponseWithErrowListener(MeterDataResp resp, String meterDataID, int code) {
							mHandler.sendEmptyMessage(1);
						}
			});
			
		} catch(Exception e) {
			Log.e("error", "获取数据出错:" + e.getMessage());
		}
	}

	/**更新“本次行程”数据**/
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {

				MeterDataResp result = (MeterDataResp) msg.obj;
				// The error path sends no obj, so it returns here after scheduling the next poll
				// without touching the readout.
				if (result == null || result.dashboard_info == null || result.dashboard_info.size() == 0) {
					checkRequestData();
					return false;
				}

				// Only the first dashboard entry is read.
				String accumulativeMileage = result.dashboard_info.get(0).value;

				if (!TextUtils.isEmpty(accumulativeMileage)) {
					// "NODATA" shows a placeholder text instead of a number.
					if (accumulativeMileage.equals("NODATA"))
						mGoMileage.setText("无数据");
					else
						mGoMileage.setText(CommonUtil.formatFloat(accumulativeMileage) + " km");

				}
				// Reaching here or the early return always schedules the next poll, which keeps
				// the loop going.
				checkRequestData();
			} else if (msg.what == 6198) {
				// This message code and the next come from MedalManager, which is given mHandler
				// in onMonitoredStateChanged.
				MedalManager.getInstance().gotoShowMedalActivity(mContext, (MileageSnapshot)msg.obj);
			} else if (msg.what == 6199) {
				MedalManager.getInstance().gotoShowRanking(mContext);
			}
			return false;
		}
	});
	
	/**请求线程**/
	private Handler mHandlerRequest = null;
	private HandlerThread mHandlerThread = null;
	/**
	 * Posted to the worker thread, so each mileage request starts off the main thread.
	 */
	Runnable requesRunnable = new Runnable() {
		@Override
		public void run() {
			requestHasGoMileageData();
		}
	};
	
	private void sentRunnableToWorker(Runnable run, long delayMillis) {

		// The thread and its handler are created on the first call and reused by every later poll.
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("getcurmeter");
			mHandlerThread.setPriority(Thread.MIN_PRIORITY);
			mHandlerThread.start();
		}

		if (mHandlerRequest == null) {
			mHandlerRequest = new Handler(mHandlerThread.getLooper());
		}

		if (delayMillis == 0) {
			mHandlerRequest.post(run);
		} else {
			mHandlerRequest.postDelayed(run, delayMillis);
		}
	}

	@Override
	public void onMonitoredStateChanged(MonitoredStates state, Intent intent) {
		Bundle bundle ;
		switch(state){
		//行程结束，发起勋章判断和保存行程
		case MileageEnded:

			Log.d("----行车界面--------", "--------里程结束------------");
			// The medal or ranking flow starts only when MedalManager reports 2 for this context;
			// the trip's MaId comes from the broadcast extras.
			if (MedalManager.getInstance().getInSpecialActivity(mContext) == 2) {
				bundle = intent.getExtras();
				String maId = bundle.getString(BusinessDataType.MaId.name());
				MedalManager.getInstance().showMedalOrRanking(maId, this, mHandler);

			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 *
	 * 电池自动更新
	 *
	 */
	class BatteryReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Converts to a percentage by multiplying before the integer division: level 3 on
				// scale 5 gives 300/5 = 60, whereas 3/5*100 would give 0.
				driverBatteryView.setValue(level*100/scale);
			}
			
		}
		
	}
}
