/*
 * Full-screen head-up display that keeps the screen on and shows a circular "RPM" meter, "Speed"
 * and "FuelConsumptionPer100Km" number meters, and the phone battery level. onCreate starts data
 * requests for each meter and registers a battery receiver. onDestroy stops the circular meter,
 * unregisters the receiver and drops the shared digit cache. sIsRefresh stays true from creation
 * until destruction.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;

/**
 * 抬头显示
 */
public class DriveHUDActivity extends BaseActivity {

	private BatteryView hudBatteryView;
	
	private BatteryReceiver batteryReceiver;
	
	public static boolean sIsRefresh = false;
	public DriverCircleRateView mRateMeter;
	public DriverHudMunberMeter mMeter1;
	public DriverHudMunberMeter mMeter2;
	
	/**
	 * The window features and flags are set before super.onCreate and setContentView, because a
	 * window feature must be requested before any content is added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.drive_hud_view);
		
		sIsRefresh = true;
		
		initMeter0();
		initMeter1();
		initMeter2();
		initBatteryView();
	}
	
	public void initMeter0()
	{
		mRateMeter	= (DriverCircleRateView) findViewById(R.id.rate_meter);
		
		mRateMeter.initData("RPM");
		mRateMeter.startRequestData();
	}
	
	public void initMeter1()
	{
		// Dimension values are converted to pixels and then truncated to whole pixels.
		int numWidth	= (int) this.getResources().getDimension(R.dimen.dirver_view_hud_meter1_num_width);
		int numhight	= (int) this.getResources().getDimension(R.dimen.dirver_view_hud_meter1_num_height);
		mMeter1			= (DriverHudMunberMeter) findViewById(R.id.meter1);
		mMeter1.setNumSize(numWidth,numhight);
		// A resource id is passed in, and the meter resolves it to a text size itself.
		mMeter1.setNodataPainSize(R.dimen.dirver_nodata_pain_size1);
		mMeter1.initData("Speed");
		mMeter1.startRequestData();
	}
	
	public void initMeter2()
	{
		int numWidth	= (int) this.getResources().getDimension(R.dimen.dirver_view_hud_meter2_num_width);
		int numhight	= (int) this.getResources().getDimension(R.dimen.dirver_view_hud_meter2_num_height);
		mMeter2			= (DriverHudMunberMeter) findViewById(R.id.meter2);
		mMeter2.setNumSize(numWidth,numhight);
		mMeter2.setNodataPainSize(R.dimen.dirver_nodata_pain_size2);
		mMeter2.initData("FuelConsumptionPer100Km");
		mMeter2.startRequestData();
	}
	
	/**
	 * 初始化电量显示控件
	 */
	private void initBatteryView() {
		hudBatteryView = (BatteryView) findViewById(R.id.hudBatteryView);

		// Only the upside-down percentage is shown; the plain label is hidden with GONE, so it
		// takes up no space.
		hudBatteryView.setOverReturnTextViewVisibility(true);
		hudBatteryView.setTextViewVisibility(false);
		
		autoSetBattery();
	}

	/**
	 * 接收电池广播,自动设置电池电量
	 */
	private void autoSetBattery() {
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
		// soon as it is registered.
		registerReceiver(batteryReceiver, intentFilter);
	} 
	
	/**
	 * 接收电池信息并设置电池电量
	 */
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

				// Missing extras fall back to 0 out of 100, which shows as 0%.
				int level = intent.getIntExtra("level", 0);

				int scale = intent.getIntExtra("scale", 100);
				// 获取电池电量
				int currLevel = level * 100 / scale;
				
				// The level is scaled to a percentage; for example, level 45 on scale 50 gives 45
				// * 100 / 50 = 90.
				hudBatteryView.setValue(currLevel);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sIsRefresh = false;
		
		// The static digit cache is shared, so it is cleared here and rebuilt on the next use.
		if(DriveContant.mNumList!=null)
		{
			DriveContant.mNumList.clear();
			DriveContant.mNumList = null;
		}
		if(mRateMeter!=null)
		{
			mRateMeter.onDestory2();
		}
		
		// The receiver exists only once autoSetBattery has run, which the null check accounts for.
		if(batteryReceiver!=null)
		{
			unregisterReceiver(batteryReceiver);
		}
	}
}
