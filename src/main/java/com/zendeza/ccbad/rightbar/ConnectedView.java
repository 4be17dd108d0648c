/*
 * Shows the details of a connected OBD device in the right bar, keeps them refreshed, and handles
 * manual and unexpected disconnects. A refresh thread sends a message every second to
 * refreshHandler, which updates the elapsed connection time on the UI thread; every fifth tick it
 * also runs VC1021 and sends brand, model and subsystem states. A separate flameout thread polls
 * RPM and asks for a warm start when it reads NODATA. Bluetooth disconnect callbacks go through
 * tryToReconnect, which may reconnect quickly during mileage collection or switch the right bar to
 * the Connecting view.
 */
package com.zendeza.ccbad.rightbar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.bt.VehicleConnectData;
import com.zendeza.ccbad.diag.driveview.DriveViewActicity;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.impl.DataCenter;
import com.zendeza.ccbad.impl.Robot;
import com.zendeza.ccbad.impl.SimpleVcExecutor;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.obd.cn.StateChangedListener;
import com.zendeza.ccbad.obd.cn.StateType;
import com.zendeza.ccbad.obd.driver.RealDataType;
import com.zendeza.ccbad.util.CommonData;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedView extends RightBarBaseView implements View.OnClickListener,
		StateChangedListener {

	private final String TAG = "右侧栏详细界面";
	/**
	 * These keys are used both to read fields from the VC1021 JSON reply and as Bundle keys in the
	 * message sent to refreshHandler, so the two sides must use the same names.
	 */
	private static final String PARAM_BRAND                 = "brand";
    private static final String PARAM_MODEL                 = "model";
    private static final String PARAM_OBD_NAME              = "obd_name";
	private static final String PARAM_ENGINE_RUN_ST         = "engine_run_st";
	private static final String PARAM_ENGINE_ST             = "engine_st";
    private static final String PARAM_ECU_ST                = "ecu_st";
    private static final String PARAM_FUEL_SYS_ST           = "fuel_sys_st";
    private static final String PARAM_TRANS_SYS_ST          = "trans_sys_st";

	private Button btnOpenVehicleDiverView;
	private Button btnDisConnect;
	private Button btnSetting;
	private TextView tvDetailConnectTime;
	private TextView tvDetailOBDName;
	private TextView tvDetailVehicle;
	private TextView tvVehicleStatus;
	private TextView tvEngineStatus;
	private TextView tvECUStatus;
	private TextView tvFuelSys;
	private TextView tvDriverSys;
	private ScrollView svStatus;

	/**
	 * Holds the device being shown. It starts empty in initData, is replaced by setParam, and is
	 * cloned into CommonData.LastConnectedDevice each time the view becomes visible.
	 */
	private ObdDevice obdData;

	/**是否可以处理OBD断开后的回调（防止重入）*/
	private AtomicBoolean isCanUnLockOBD;
	private Thread refreahThread;
	/**
	 * Written by the refresh thread and read by refreshHandler. The handler shows whatever value
	 * was last set before the message was sent.
	 */
	private String strCurrentTime;
	/**
	 * Loop flag for RefreahTimeThread. stopRefreshThread clears it together with interrupting the
	 * thread, so the loop stops at its next check even if the interrupt is missed.
	 */
	private boolean isStartThread;

	private boolean isCheckFlameout;
	private Thread checkFlameoutThread;


	/**
	 * A Handler built with only a callback is bound to the looper of the thread that constructs
	 * this view. Messages sent from the refresh thread are therefore handled there, where the
	 * views can be touched.
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
			    switch (msg.what)
				{
				// what 0 is an ordinary tick and only updates the elapsed time.
				case 0:
				{
					tvDetailConnectTime.setText(strCurrentTime);
					break;
				}
				// what 1 is sent only when VC1021 returned scode "0000". It carries the full
				// status set, and each status is shown green, yellow or red.
				case 1:
				{
					try
					{
						obdData.Brand = msg.getData().getString(PARAM_BRAND);
						obdData.Model = msg.getData().getString(PARAM_MODEL);
						obdData.ObdName = msg.getData().getString(PARAM_OBD_NAME);

						final int colorGreen = mActivity.getResources().getColor(R.color.vehicle_data_green);
						final int colorYellow = mActivity.getResources().getColor(R.color.vehicle_data_yellow);
						final int colorRed = mActivity.getResources().getColor(R.color.vehicle_data_red);

						tvDetailConnectTime.setText(strCurrentTime);
						tvDetailOBDName.setText(obdData.ObdName);

						tvDetailVehicle.setText(obdData.Brand + " " + obdData.Model);

						// A missing engine-run value is replaced by the unknown text. It then
						// falls through to the red branch unless that text equals the run value.
						String vehicleStatus = msg.getData().getString(PARAM_ENGINE_RUN_ST);
						if(vehicleStatus == null){
							vehicleStatus = VehicleConnectData.VEHICLE_CONNECT_UNKNOW;
						}

						if (vehicleStatus.equals(VehicleConnectData.ENGINE_RUN_ST_RUN)) {
							tvVehicleStatus.setTextColor(colorGreen);
						}else if(vehicleStatus.equals("")){
							vehicleStatus = VehicleConnectData.VEHICLE_CONNECT_DETECTION;
							tvVehicleStatus.setTextColor(colorYellow);
						} else {
							tvVehicleStatus.setTextColor(colorRed);
						}
						tvVehicleStatus.setText(vehicleStatus);

						String engineStatus = msg.getData().getString(PARAM_ENGINE_ST);
						if (engineStatus.equals(VehicleConnectData.ENGINE_ST_RUN)) {
							tvEngineStatus.setTextColor(colorGreen);
						}else if(engineStatus.equals("")){
							engineStatus = VehicleConnectData.VEHICLE_CONNECT_DETECTION;
							tvEngineStatus.setTextColor(colorYellow);
						} else {
							tvEngineStatus.setTextColor(colorRed);
						}
						tvEngineStatus.setText(engineStatus);

						String ecuStatus = msg.getData().getString(PARAM_ECU_ST);
						if (ecuStatus.equals(VehicleConnectData.VEHICLE_CONNECT_NORMAL)) {
							tvECUStatus.setTextColor(colorGreen);
						} else if(ecuStatus.equals("")){
							ecuStatus = VehicleConnectData.VEHICLE_CONNECT_DETECTION;
							tvECUStatus.setTextColor(colorYellow);
						} else {
							tvECUStatus.setTextColor(colorRed);
						}
						tvECUStatus.setText(ecuStatus);

						String fuelSys = msg.getData().getString(PARAM_FUEL_SYS_ST);
						if (fuelSys.equals(VehicleConnectData.VEHICLE_CONNECT_NORMAL)) {
							tvFuelSys.setTextColor(colorGreen);
						} else if(fuelSys.equals("")){
							fuelSys = VehicleConnectData.VEHICLE_CONNECT_DETECTION;
							tvFuelSys.setTextColor(colorYellow);
						} else {
							tvFuelSys.setTextColor(colorRed);
						}
						tvFuelSys.setText(fuelSys);

						String driverSys = msg.getData().getString(PARAM_TRANS_SYS_ST);
						if (driverSys.equals(VehicleConnectData.VEHICLE_CONNECT_NORMAL)) {
							tvDriverSys.setTextColor(colorGreen);
						} else if(driverSys.equals("")){
							driverSys = VehicleConnectData.VEHICLE_CONNECT_DETECTION;
							tvDriverSys.setTextColor(colorYellow);
						} else {
							tvDriverSys.setTextColor(colorRed);
						}
						tvDriverSys.setText(driverSys);
					}
					catch(Exception ex)
					{
						Log.e(TAG_ERROR, "右侧栏详细界面", ex);
					}


					break;
				}
				default:
					break;
				}

			}
			// Returning false lets the Handler continue with its own handleMessage. That method
			// does nothing here.
			return false;
		}
	});

	public ConnectedView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 设置右侧栏View类型
		type = RightBarViewType.Connected;
		mContext = context;

		initView(context);
		// initData runs after initView, so the listener is registered only once every view
		// reference is assigned.
		initData();
	}

	private void initView(Context context) {
		view = lInflater.inflate(R.layout.connected_layout, this);

		svStatus = (ScrollView)findViewById(R.id.svStatus);

		tvDetailOBDName = (TextView) findViewById(R.id.tvDetailOBDName);

		tvDetailVehicle = (TextView) findViewById(R.id.tvDetailVehicle);

		tvDetailConnectTime = (TextView) findViewById(R.id.tvDetailConnectTime);

		tvVehicleStatus = (TextView) findViewById(R.id.tvVehicleStatus);

		tvEngineStatus = (TextView) findViewById(R.id.tvEngineStatus);

		tvECUStatus = (TextView) findViewById(R.id.tvECUStatus);

		tvFuelSys = (TextView) findViewById(R.id.tvFuelSys);

		tvDriverSys = (TextView) findViewById(R.id.tvDriverSys);

		btnOpenVehicleDiverView = (Button) findViewById(R.id.btnOpenVehicleDiverView);

		btnOpenVehicleDiverView.setOnClickListener(this);

		btnDisConnect = (Button) findViewById(R.id.btnDisConnect);

		btnDisConnect.setOnClickListener(this);

		btnSetting = (Button) findViewById(R.id.btnSetting);

		btnSetting.setOnClickListener(this);
	}

	private void initData() {
		try {
			isCanUnLockOBD = new AtomicBoolean(true);
			// Registers this view for Bluetooth state changes. Disconnects then reach
			// onStateChanged.
			BluetoothManager.getInstance().addStateChangedListener(this);
			// Guards against setParam having already supplied a device. Otherwise the view starts
			// with an empty ObdDevice so later field reads do not fail.
			if (obdData == null) {
				obdData = new ObdDevice();
			}

		} catch (Exception ex) {
			Log.e(TAG_ERROR, "右侧栏详细界面数据初始化", ex);
		}
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void close() {
		// Both threads are stopped before disconnecting, so neither polls the device while it is
		// being torn down.
		stopRefreshThread();
		stopCheckFlameoutThread();
		Robot.instance.sleep();
		VehicleConnectManager.disconnectDevice();

		RightBarSignalLightManager.instance.setLight(RightBarSignalLight.NotShine);
	}

	@Override
	public void setParam(Object param) {
		super.setParam(param);

		if (param instanceof ObdDevice) {
			obdData = (ObdDevice) param;
		}
	}

	@Override
	public void setInvisible() {
		try {
			// The visibility check makes repeated calls harmless.
			if(isVisible.get())
			{
				super.setInvisible();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setVisible() {
	    // All of this runs only on the hidden-to-visible transition. Repeated calls do not restart
	    // threads or wake the robot again.
	    if(!isVisible.get())
        {
            super.setVisible();
            // Scrolls the status list back to the top each time the view is shown again.
            svStatus.smoothScrollTo(0, 0);

            CommonData.LastConnectedDevice = (ObdDevice)obdData.clone();
            refreshLocalData();
            // 唤醒机器人
            wakeUpRobot();

            // Stopping first ensures at most one flameout thread started from here is running.
            stopCheckFlameoutThread();
            startCheckFlameoutThread();
        }
	}

	@Override
    public void onResume()
    {
	    // startRefreahThread also stops the thread first, so resuming never leaves two refresh
	    // loops running.
	    stopRefreshThread();
	    startRefreahThread();
    }

    @Override
    public void onPause()
    {
       stopRefreshThread();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOpenVehicleDiverView:
			mActivity.startActivity(new Intent(mActivity, DriveViewActicity.class));
			break;
		// A manual disconnect uses the same teardown as close. It then passes
		// ManualDisconnect=true so the Connecting view can tell it apart from a dropped link.
		case R.id.btnDisConnect:
		    Log.e(TAG_ERROR, "手动断开连接");
		    Robot.instance.sleep();
		    VehicleConnectManager.disconnectDevice();
		    RightBarSignalLightManager.instance.setLight(RightBarSignalLight.NotShine);

		    try
		    {
		        JSONObject jObject = new JSONObject();
		        jObject.put("ManualDisconnect", true);
		        RightBarViewTypeManager.Instance.setType(type, RightBarViewType.Connecting, jObject);
		    }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }

	        stopRefreshThread();
	        stopCheckFlameoutThread();
			break;
		case R.id.btnSetting:
			// Marks that the config view was opened from here. With "0" set, refreshLocalData does
			// not increment the connected count when this view is shown again.
			obdData.ConfigViewSence = "0";
			RightBarViewTypeManager.Instance.setType(type,
					RightBarViewType.ConfigVehicleInfo, obdData);
			break;
		}
	}

	@Override
	public void onStateChanged(StateType state) {
		try {
			Log.d(TAG_DEBUG, "右侧栏详细界面蓝牙状态改变:" + state);
			if (state.equals(StateType.Disconnected)) {
			    // No reconnect is attempted while the first-connect view is current.
			    if (RightBarViewTypeManager.Instance.getType().equals(RightBarViewType.FirstConnect)) {
			    	Log.e("error", "蓝牙异常断开，当前是首次连接界面，不作重连处理。");
                    return;
                }

			    tryToReconnect();
			}
		} catch (Exception ex) {
			Log.e(TAG_ERROR, "右侧栏详细界面,onStateChanged", ex);
		}
	}

	/**
	 * Decides what to do after an unexpected Bluetooth disconnect. If the device id and address
	 * are known and mileage collection is running, it tries three quick reconnects and stays on
	 * this view if one succeeds. In every other known-device case it tears down and switches to
	 * Connecting with obdData. If the id or address is missing, it switches to Connecting with no
	 * device.
	 */
	private void tryToReconnect() {
		// compareAndSet lets only one disconnect callback proceed at a time. Later callbacks
		// return at once until the finally block sets the flag back to true.
		if(!isCanUnLockOBD.compareAndSet(true, false))
		{
			Log.e("error", "重入，已在处理OBD断开后的回调");
			return;
		}

		boolean isNeedGotoConnecting = true;
		try {
		    if(!TextUtils.isEmpty(obdData.ObdDeviceId) && !TextUtils.isEmpty(obdData.ObdAddr))
		    {
		        if(Robot.instance.isStartedMileage())
		        {
		            Log.e("error", "里程收集过程中蓝牙异常断开，尝试3次快速重连。");

		            boolean bAuto = connectObdAndEcu(obdData.ObdAddr, 3);
                    if (bAuto) {
                        Log.e("error", "快速重连成功，继续收集里程。");
                        isNeedGotoConnecting = false;

				}
					else {
                        Log.e("error", "快速重连失败，将结束里程并切换到重连界面。");
					}
		        }else{
		            Log.e("error", "蓝牙异常断开，里程未开启，切换到重连界面。");
		        }

			// Reached after a failed quick reconnect, or when mileage was not running.
			if (isNeedGotoConnecting) {
				// 切换到重连界面
				VehicleConnectManager.disconnectDevice();
				stopRefreshThread();
				stopCheckFlameoutThread();
			    RightBarSignalLightManager.instance.setLight(RightBarSignalLight.NotShine);
			    Robot.instance.sleep();
			    RightBarViewTypeManager.Instance.setType(type,RightBarViewType.Connecting, obdData);
			}
		    }
		    else
		    {
				Log.e("error", "蓝牙异常断开，连接后界面ObdDevice未赋值，切换到重连界面，devId:" + obdData.ObdDeviceId + " addr:" + obdData.ObdAddr);
				RightBarViewTypeManager.Instance.setType(type, RightBarViewType.Connecting, null);
		    }

		} catch (Exception ex) {
			Log.e(TAG_ERROR, "处理OBD断开后的回调出错:" + ex.getMessage());
		} finally {
		    // Runs on every path, including exceptions, so the next disconnect can be handled.
		    isCanUnLockOBD.set(true);
		}
	}

	/**
	 * Runs the full connect chain with tryCount for each stage: link, OBD init, then ECU. Each
	 * stage runs only if the one before succeeded, and true is returned only when all three
	 * succeed. For example, with tryCount 3, a failed initDevice skips connectECU and returns
	 * false.
	 */
	private boolean connectObdAndEcu(String address, int tryCount) {
		boolean isSuccessConnect = false;
		// Drops any old link first so that connectDevice starts from a disconnected state.
		VehicleConnectManager.disconnectDevice(false);
		boolean isSuccessConnectDevice = VehicleConnectManager.connectDevice(address, tryCount, false);
		if (!isSuccessConnectDevice) {
			Log.e(TAG_ERROR, "连接失败,address:" + address);
		} else {
			Log.e(TAG_ERROR, "连接成功,address:" + address);
			boolean isSuccessInitDevice = VehicleConnectManager.initDevice(tryCount);
			if (!isSuccessInitDevice) {
				Log.e(TAG_ERROR, "初始化OBD失败");
			} else {
				Log.e(TAG_ERROR, "初始化OBD成功");
				boolean isSuccessConnectECU = VehicleConnectManager.connectECU(tryCount);
				if (!isSuccessConnectECU) {
					Log.e(TAG_ERROR, "连接ECU失败");
				} else {
					Log.e(TAG_ERROR, "连接ECU成功");
					String protocol = VehicleConnectManager.getECUProtocol(1);
					Log.e("error", "ECU protocol:" + protocol);
					isSuccessConnect = true;
				}
			}
		}
		return isSuccessConnect;
	}

	/**
	 * Runs the VC1021 command through SimpleVcExecutor and returns its raw reply. It returns an
	 * empty string if the request JSON cannot be built.
	 */
	private String runVC1021() {
		SimpleVcExecutor sve = new SimpleVcExecutor();
		JSONObject json = new JSONObject();
		String response = "";
		try {
			json.put("vcmd", "VC1021");
			response = sve.exec(json.toString());
		} catch (JSONException e) {
			Log.e(TAG_ERROR, "e:" + e);
		}
		return response;
	}

	/**
	 * Updates connection records on a background thread and only then starts the refresh loop. The
	 * count is incremented only when ConfigViewSence is not "0", while the last-connected id is
	 * always updated.
	 */
	private void refreshLocalData() {
		try {
			new Thread(){
				@Override
				public void run()
				{
					if(!obdData.ConfigViewSence.equals("0")){
						VehicleConnectManager.updateConnectedCount(obdData.ObdDeviceId);
					}
					VehicleConnectManager.updateLastConnectedDeviceId(obdData.ObdDeviceId);
					startRefreahThread();
				}
			}.start();
		} catch (Exception ex) {
			Log.e(TAG_ERROR, "右侧栏详细界面" + ex.getMessage());
		}
	}

	/**
	 * Any earlier refresh thread is stopped first, so this also acts as a restart.
	 */
	private void startRefreahThread() {
	    stopRefreshThread();
	    Log.d(TAG_DEBUG, "右侧栏详细界面，开始刷新线程");
		isStartThread = true;
		refreahThread = new RefreahTimeThread();
		refreahThread.start();
	}

	/**
	 * Interrupting wakes the thread from Thread.sleep. The exception that follows is caught in run
	 * and ends the loop.
	 */
	private void stopRefreshThread() {
		try {
	        isStartThread = false;
	        if (refreahThread != null && !refreahThread.isInterrupted()) {
	            refreahThread.interrupt();
	        }
	    } catch (Exception e) {
			Log.e(TAG_ERROR, "右侧栏详细界面", e);
	    }
	}

	/** 开启熄火检测线程 */
	private void startCheckFlameoutThread(){
		try
		{
			isCheckFlameout = true;
			checkFlameoutThread = new CheckFlameoutThread();
			checkFlameoutThread.start();
		}
		catch(Exception e)
		{
			Log.e("error", "启动检查熄火的线程失败");
		}
	}

	/** 停止熄火检测线程 */
	private void stopCheckFlameoutThread(){
		try
		{
			// Clearing the flag also stops a loop that is between sleeps. The interrupt ends one
			// that is sleeping.
			isCheckFlameout = false;
			if(checkFlameoutThread != null){
				checkFlameoutThread.interrupt();
				checkFlameoutThread = null;
			}
		}
		catch(Exception e)
		{
			Log.e("error", "停止检查熄火的线程失败");
		}
	}

	/**
	 * Each pass reads RPM from the cache, or fetches it live when the cache has none. Only the
	 * exact value "NODATA" triggers a WarmStartState request. After that the thread waits 6
	 * seconds, 5000 plus 1000 ms, before checking again; otherwise it waits 1 second.
	 */
	class CheckFlameoutThread extends Thread{
		static final long	INTERVAL	= 1000;

		@Override
		public void run() {
			Log.e("error", "开启检测转速是否为NODATA的线程");
			while(isCheckFlameout){
				try {
					String rpm = DataCenter.Instance.getDataFromCache(RealDataType.RPM.name());//优先从缓存中获取
					if(rpm == null){//如果缓存中没有则实时获取一次
						JSONObject jsonRPM = new JSONObject(DataCenter.Instance.getRealData(RealDataType.RPM.name()));
						// A live reading is used only when scode is "0000". Otherwise rpm stays
						// null and the pass just sleeps.
						if(jsonRPM.optString("scode").equals("0000")){//获取成功后取转速值
							rpm = jsonRPM.optString("pp_data");
						}
					}
					if(rpm == null || !rpm.equals("NODATA")){
						Thread.sleep(INTERVAL);
						continue;
					}
					Log.e("error", "检测到转速为NODATA，将执行热启动");
					JSONObject jsonObject = new JSONObject(DataCenter.Instance.getRealData(RealDataType.WarmStartState.name()));
					if(jsonObject.optString("scode").equals("0000")){
						Log.e("error", "执行热启动结果:" + jsonObject.optString("pp_data"));
					}else{
						Log.e("error", "执行热启动结果:" + jsonObject.toString());
					}
					Thread.sleep(INTERVAL * 5);
					Thread.sleep(INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.e("error", "停止检测转速是否为NODATA的线程");
		}
	}


	/**
	 * Sends one message per second until stopped. The elapsed time is measured from the cached
	 * CurrentConnectSuccessTime, or from the thread start if that cannot be parsed.
	 */
	private class RefreahTimeThread extends Thread {

		/**
		 * Starting at 3 makes the first status fetch happen on the second tick. The first tick
		 * raises it to 4, and the second sees 4, resets it to 0 and fetches. After that it fetches
		 * on every fifth tick: 0, 1, 2, 3, 4, then fetch.
		 */
		int times = 3;

		@Override
		public void run() {
			try {
				long beginMesc;
				String strTime = DataCenter.Instance.getDataFromCache(Vars.CurrentConnectSuccessTime.name());
				Date date = DateUtil.parseDate(strTime);
				if (date != null) {
					beginMesc = date.getTime();
				} else {
					beginMesc = new Date().getTime();
				}

				while (!Thread.currentThread().isInterrupted() && isStartThread) {
                    Message msg = new Message();
                    if (times == 4) {
						times = 0;
						// The message is preset to a time-only update, so a failed or non-"0000"
						// VC1021 reply still refreshes the clock.
						msg.what = 0;

						// 每5次刷新如下字段
						String response = runVC1021();
						if (response != null) {
							JSONObject jsonResult = new JSONObject(response);
							if (jsonResult.optString("scode").equals("0000")) {
								msg.what = 1;
								msg.getData().putString(PARAM_BRAND, jsonResult.optString(PARAM_BRAND));
								msg.getData().putString(PARAM_MODEL, jsonResult.optString(PARAM_MODEL));
								msg.getData().putString(PARAM_OBD_NAME, jsonResult.optString(PARAM_OBD_NAME));
								msg.getData().putString(PARAM_ENGINE_RUN_ST, jsonResult.optString(PARAM_ENGINE_RUN_ST));
								msg.getData().putString(PARAM_ENGINE_ST, jsonResult.optString(PARAM_ENGINE_ST));
								msg.getData().putString(PARAM_ECU_ST, jsonResult.optString(PARAM_ECU_ST));
								msg.getData().putString(PARAM_FUEL_SYS_ST, jsonResult.optString(PARAM_FUEL_SYS_ST));
								msg.getData().putString(PARAM_TRANS_SYS_ST, jsonResult.optString(PARAM_TRANS_SYS_ST));
							}
						}
                    } else {
						times++;
                        msg.what = 0;
                    }

                    // Elapsed milliseconds are divided by 1000, so the formatter receives whole
                    // seconds. For example, 125000 ms becomes 125.
                    strCurrentTime = DateUtil.convertChineseFormatTime(((new Date().getTime() - beginMesc) / 1000));

                    refreshHandler.sendMessage(msg);
                    Thread.sleep(1000);
                }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sets the signal light to flashing only when the robot wakes. It returns whether the wake-up
	 * succeeded; setVisible ignores the result.
	 */
	private boolean wakeUpRobot() {
		boolean isSuccess = false;

	    if (Robot.instance.wakeUp()) {
	        RightBarSignalLightManager.instance.setLight(RightBarSignalLight.Flashing);
	        Log.d("debug", "唤醒机器人成功!");
	        isSuccess = true;
	    } else {
	        Log.d("debug", "唤醒机器人失败!");
	    }

	    return isSuccess;
    }
}
