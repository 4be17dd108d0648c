/*
 * Runs a first-time pairing screen for an OBD hardware unit: a user-agreement page, a set of setup
 * guide pages, an SN entry form, and then an automatic connect flow whose progress is drawn as
 * three panels of tick or cross icons. Button clicks move between the guide pages. Confirming an
 * SN of at least 8 characters starts a Bluetooth scan, and its discovery callbacks feed
 * startAutoConnect, which rescans when nothing is found and hands the first accepted device to
 * processFirstConnect. That method runs the hardware and server steps on a worker thread and
 * reports each outcome as an integer code to firstConnectHandler, which updates the UI and, for a
 * few codes, schedules panel switches through refreshViewHandler. Scan state is shared between UI
 * callbacks and background threads through isDiscoverying, hasDiscoveryCallBack, scanGeneration
 * and the isScanDiscoveryIn claim flag, and the ObdDevice filled in along the way is passed to the
 * vehicle-configuration view when the flow succeeds.
 */
package com.zendeza.ccbad.rightbar;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.model.BoundedType;
import com.zendeza.ccbad.myview.FirstAutoConnView;
import com.zendeza.ccbad.myview.LightNotBrightView;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.obd.cn.DiscoveryListener;
import com.zendeza.ccbad.server.cmd.SC1073GetVechileInfoBySn;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.ZCBUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A right-bar view of type FirstConnect. It serves as the discovery listener passed to
 * initBluetooth, the click listener for every button it wires up, and the touch listener of the
 * agreement scroll view.
 */
public class FirstConnectView extends RightBarBaseView implements
		DiscoveryListener, View.OnClickListener, View.OnTouchListener {
	private final String TAG = "FirstConnectView";
	private LinearLayout lnlyFirstLoadingContext;
	private LinearLayout lnlyFirstInfo;
	private LinearLayout lnlyBtViewGuide;
	private ScrollView lnlyGuideViewFirst;
	private LinearLayout lnlyGuideViewSecond;
	private LinearLayout lnlyGuideViewThird;
	private LinearLayout lnlyGuideViewFour;
	private LinearLayout lnlyInputSn;
	private LinearLayout lnlyFirstConnectAuto;
	private Button btnInputSnFinish;
	private Button btnGuideViewFirst;
	private Button btnGuideViewSecond;
	private Button btnGuideViewThird;
	private Button btnGuideViewFour;
	private Button btnGoBackInputSn;
	private EditText etInputSn;
	private TextView tvNetStateTip;// 用于第一次连接，手机没打开网络状态的提示语
	private Button btnFirstInfoSure;
	private ScrollView slvUserProtocol;
	private TextView tvBtProtocolDetails;// 用户协议详情
	private LinearLayout lnlyUserProtocol;
	private TextView tvStartCar;
	/**
	 * Used for toasts, system services and receiver registration; unRegisterBroadCast unregisters
	 * from this same context, which is the one the receiver was registered with.
	 */
	private Context mContext;

	private Button btnLightFail;
	private Button btnLightSuccess;
	private LightNotBrightView linghtNotBright;

	private FirstAutoConnView firstAutoConnView;
	private LinearLayout lnlyFirstConStep1;
	private LinearLayout lnlyFirstConStep2;
	private LinearLayout lnlyFirstConStep3;

	/* 搜索掌车宝硬件 */
	private ImageView ivFirstConStep1SearchBT;
	/* 连接OBD */
	private ImageView ivFirstConStep1OpenBT;
	/* 获取sn */
	private ImageView ivFirstConStep1GetSn;
	/* 检查ECU工作 */
	private ImageView ivFirstConStep2CheckECU;
	/* 建立ECU */
	private ImageView ivFirstConStep2BuildECU;
	/* ECU,Protol */
	private ImageView ivFirstConStep2ECUProtol;
	/* 检查支持的指令 */
	private ImageView ivFirstConStep3CheckOrder;
	/* 检查数据完整性 */
	private ImageView ivFirstConStep3CheckData;
	/* 完成 */
	private ImageView ivFirstConStep3Finish;
	/* 显示sn校验 */
	private TextView tvFirstConStep1GetSn;
	/* 显示ECUProtocal */
	private TextView tvFirstConECUProtocal;

	private LinearLayout lnlyFooter;
	private Button btnAutoConnect;

	/**
	 * Field initializers such as netReceiver and the two handlers run before this body, so
	 * initView can register the receiver. The handlers bind to the looper of the thread running
	 * this constructor. obdData gets a fresh ObdDevice only if it is still null, and setParam may
	 * replace it later.
	 */
	public FirstConnectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		type = RightBarViewType.FirstConnect;
		initView(context);// 初始化页面控件
		showGuideView4UserProtocol();// 显示用户协议说明
		if (obdData == null) {
			obdData = new ObdDevice();
		}
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Filters on CONNECTIVITY_ACTION so that netReceiver can show or hide the network tip. The
	 * constructor registers it once, and only unRegisterBroadCast removes it.
	 */
	private void registerNetBroadCast(Context context) {

		// 注册BroadcastReceiver广播监听网络状态的变化
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(netReceiver, mFilter);
	}

	/**
	 * Clears isDiscoverying after disconnecting so that the next startScanning call starts a new
	 * discovery instead of taking its cancel branch.
	 */
	@Override
	public void close() {
		VehicleConnectManager.disconnectDevice();
		isDiscoverying = false;
		super.close();
	}

	/**
	 * Android throws IllegalArgumentException when asked to unregister a receiver that is not
	 * registered, so this is meant to run once for each constructed view.
	 */
	public void unRegisterBroadCast() {
		if (mContext != null && netReceiver != null) {
			mContext.unregisterReceiver(netReceiver);
		}
	}

	/**
	 * Inflates first_connect_layout into this view, reads the persisted light-not-bright count,
	 * looks up every widget and attaches this object as click listener. The agreement scroll view
	 * gets this object as touch listener so that scrolling can unlock its button.
	 */
	private void initView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.first_connect_layout, this);

		// The static press count is reloaded from the database on each construction, so it carries
		// over between sessions for the same user id.
		lightNoBrightBtnClickCount = getClickCountFromDB();

		lnlyBtViewGuide = (LinearLayout) findViewById(R.id.lnlyBtViewGuide);
		lnlyGuideViewFirst = (ScrollView) findViewById(R.id.lnlyGuideViewFirst);
		lnlyGuideViewSecond = (LinearLayout) findViewById(R.id.lnlyGuideViewSecond);
		lnlyGuideViewThird = (LinearLayout) findViewById(R.id.lnlyGuideViewThird);
		lnlyGuideViewFour = (LinearLayout) findViewById(R.id.lnlyGuideViewFour);
		lnlyFirstLoadingContext = (LinearLayout) findViewById(R.id.lnlyFirstLoadingContext);
		lnlyFirstInfo = (LinearLayout) findViewById(R.id.lnlyFirstInfo);
		lnlyInputSn = (LinearLayout) findViewById(R.id.lnlyInputSn);
		etInputSn = (EditText) findViewById(R.id.etInputSn);
		btnInputSnFinish = (Button) findViewById(R.id.btnInputSnFinish);
		btnInputSnFinish.setOnClickListener(this);
		btnGuideViewFirst = (Button) findViewById(R.id.btnGuideViewFirst);
		btnGuideViewFirst.setOnClickListener(this);
		btnGuideViewSecond = (Button) findViewById(R.id.btnGuideViewSecond);
		btnGuideViewSecond.setOnClickListener(this);
		btnGuideViewThird = (Button) findViewById(R.id.btnGuideViewThird);
		btnGuideViewThird.setOnClickListener(this);
		btnGuideViewFour = (Button) findViewById(R.id.btnGuideViewFour);
		btnGuideViewFour.setOnClickListener(this);
		slvUserProtocol = (ScrollView) findViewById(R.id.slvUserProtocol);
		slvUserProtocol.setOnTouchListener(this);
		tvBtProtocolDetails = (TextView) findViewById(R.id.tvBtProtocolDetails);
		lnlyUserProtocol = (LinearLayout) findViewById(R.id.lnlyUserProtocol);

		btnLightFail = (Button) findViewById(R.id.btnLightFail);
		btnLightSuccess = (Button) findViewById(R.id.btnLightSuccess);
		btnLightFail.setOnClickListener(this);
		btnLightSuccess.setOnClickListener(this);

		tvStartCar = (TextView) findViewById(R.id.tvStartCar);
		tvNetStateTip = (TextView) findViewById(R.id.tvNetStateTip);
		setStartCarGuideTextColor();
		// Registered only after tvNetStateTip has been looked up, because the receiver changes
		// that widget's visibility.
		registerNetBroadCast(context);

		linghtNotBright = (LightNotBrightView) findViewById(R.id.linghtNotBright);

        // 首次安装新流程
		firstAutoConnView = (FirstAutoConnView) findViewById(R.id.firstAutoConnView);
		lnlyFirstConnectAuto = (LinearLayout) findViewById(R.id.lnlyFirstConnectAuto);
        lnlyFirstConStep1 = (LinearLayout) findViewById(R.id.lnlyFirstConStep1);
        lnlyFirstConStep2 = (LinearLayout) findViewById(R.id.lnlyFirstConStep2);
        lnlyFirstConStep3 = (LinearLayout) findViewById(R.id.lnlyFirstConStep3);

        ivFirstConStep1SearchBT = (ImageView) findViewById(R.id.ivFirstConStep1SearchBT);
        ivFirstConStep1OpenBT = (ImageView) findViewById(R.id.ivFirstConStep1OpenBT);
        ivFirstConStep1GetSn = (ImageView) findViewById(R.id.ivFirstConStep1GetSn);

        ivFirstConStep2CheckECU = (ImageView) findViewById(R.id.ivFirstConStep2CheckECU);
        ivFirstConStep2BuildECU = (ImageView) findViewById(R.id.ivFirstConStep2BuildECU);
        ivFirstConStep2ECUProtol = (ImageView) findViewById(R.id.ivFirstConStep2ECUProtol);

        ivFirstConStep3CheckOrder = (ImageView) findViewById(R.id.ivFirstConStep3CheckOrder);
        ivFirstConStep3CheckData = (ImageView) findViewById(R.id.ivFirstConStep3CheckData);
        ivFirstConStep3Finish = (ImageView) findViewById(R.id.ivFirstConStep3Finish);

        tvFirstConStep1GetSn = (TextView) findViewById(R.id.tvFirstConStep1GetSn);
        tvFirstConECUProtocal = (TextView) findViewById(R.id.tvFirstConECUProtocal);

        lnlyFooter = (LinearLayout) findViewById(R.id.lnlyFooter);
		btnAutoConnect = (Button) findViewById(R.id.btnAutoConnect);
        btnAutoConnect.setOnClickListener(this);

        btnGoBackInputSn = (Button) findViewById(R.id.btnGoBackInputSn);
        btnGoBackInputSn.setOnClickListener(this);

		btnFirstInfoSure = (Button) findViewById(R.id.btnFirstInfoSure);
		btnFirstInfoSure.setOnClickListener(this);
	}

	/**
	 * Colours part of each fixed hint orange with a span. For the first string, indices 6 to 12
	 * (end excluded) cover 启动（点火）. For the second, indices 0 to 5 cover 请打开网络.
	 */
	private void setStartCarGuideTextColor() {
		String str = "请让汽车处于启动（点火）状态，以便能检测到汽车的状况。";
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
		ForegroundColorSpan grennColorSpan = new ForegroundColorSpan(
				Color.parseColor("#fb760b"));
		builder.setSpan(grennColorSpan, 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvStartCar.setText(builder);

		String str2 = "请打开网络，以便完成首次连接。";
		SpannableStringBuilder builder2 = new SpannableStringBuilder(str2);
		ForegroundColorSpan grennColorSpan2 = new ForegroundColorSpan(
				Color.parseColor("#fb760b"));
		builder2.setSpan(grennColorSpan2, 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvNetStateTip.setText(builder2);
	}

	/**
	 * Resets all nine progress icons to no drawable (resource 0) and returns the SN and ECU
	 * protocol labels to their bare captions, so that a retry starts from a blank checklist.
	 */
	private void clearAutoConnectStatuView() {
		ivFirstConStep1SearchBT.setImageResource(0);
        ivFirstConStep1OpenBT.setImageResource(0);
        ivFirstConStep1GetSn.setImageResource(0);

        ivFirstConStep2CheckECU.setImageResource(0);
        ivFirstConStep2BuildECU.setImageResource(0);
        ivFirstConStep2ECUProtol.setImageResource(0);

        ivFirstConStep3CheckOrder.setImageResource(0);
        ivFirstConStep3CheckData.setImageResource(0);
        ivFirstConStep3Finish.setImageResource(0);

		tvFirstConStep1GetSn.setText("校验SN码：");
		tvFirstConECUProtocal.setText("ECU协议：");
	}

	/**
	 * Static, so it is shared by every instance. It is true from a light-not-bright press until
	 * the delayed return to guide page one, and while it is set, btnLightFail and showGuideView3
	 * do nothing.
	 */
	private static boolean flag = false;
	/**
	 * Static press count, read from and written to the public_vars table. A value of 0 means the
	 * reinstall hint has not been shown yet for this user.
	 */
	private static int lightNoBrightBtnClickCount = 0;
	/* 背景灯没亮时，延时返回步骤一 */
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * With clickCount 0 it shows the reinstall hint, raises the stored count to 1 and persists it.
	 * With 1 or more it shows the repair-shop hint and leaves the count alone. Both cases then set
	 * flag and schedule the return to guide page one. Nothing at all happens when the overlay view
	 * is missing.
	 */
	private void showLightNoBrightTips(int clickCount) {
		if (linghtNotBright != null) {
			linghtNotBright.setVisibility(View.VISIBLE);
			String tipsMsg = null;
			if (clickCount >= 1) {
				tipsMsg = "OBD插座未能提供电源，请到维修厂检查。";
			} else {
				tipsMsg = "您可将硬件拔下来，重新安装。自动帮您跳转到上一步骤...";
			}
			linghtNotBright.setMsg(tipsMsg);

			if (clickCount < 1) {
				lightNoBrightBtnClickCount += 1;
				saveClickCount2DB(lightNoBrightBtnClickCount);
			}
			flag = true;
			backPreStep();
		}
	}

	/* 背景灯没亮，延时跳转到步骤一（首次4秒，之后3秒） */
	private void backPreStep() {
		// The delay is read from the static count as it stands now, after showLightNoBrightTips
		// may already have raised it: 4000 ms when below 1, otherwise 3000 ms.
		int delayTime = 0;
		if (lightNoBrightBtnClickCount < 1) {
			delayTime = 4000;
		} else {
			delayTime = 3000;
		}

		// Each call creates a new Timer. TimerTask runs on the Timer's own thread, so the page
		// switch is posted to mActivity's UI thread, and flag is cleared there together with the
		// switch.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showGuideView1();
						flag = false;
					}
				});
			}
		};
		timer.schedule(timerTask, delayTime);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGuideViewFirst:
			showGuideView2();
			break;
		case R.id.btnGuideViewSecond:
			showGuideView3();
			break;
		case R.id.btnLightFail:
			// Ignored while an earlier press is still waiting for its delayed return to page one.
			if (!flag) {
				/* 电源指示灯没亮 */
				showLightNoBrightTips(lightNoBrightBtnClickCount);
			}
			break;
		case R.id.btnLightSuccess:
			/* 电源指示灯亮着 */
			showGuideView3();
			break;
		case R.id.btnGuideViewThird:
			showInputSnView();
			break;
		case R.id.btnGuideViewFour:
			showGuideView1();
			break;
		case R.id.btnInputSnFinish:
			try {
				// The text is trimmed, so surrounding spaces do not count toward the 8-character
				// minimum. Longer input is accepted, and startAutoConnect only uses the characters
				// from index 4 onward.
				inputSn = etInputSn.getText().toString().trim();
				if (inputSn.length() < 8) {
					Toast.makeText(mContext, "请输入正确的8位SN码",
							Toast.LENGTH_SHORT).show();
				} else {
                    // The scan starts before the panels switch. Its results come back
                    // asynchronously through onDiscovery and then startAutoConnect.
                    startScanning();
					ivFirstConStep1SearchBT.setImageResource(0);
                    clearAutoConnectStatuView();
					lnlyInputSn.setVisibility(View.GONE);
					lnlyFirstConnectAuto.setVisibility(View.VISIBLE);
					lnlyFirstLoadingContext.setVisibility(View.VISIBLE);
					firstAutoConnView.setLinkMsg("正在扫描掌车宝硬件");
					lnlyFirstInfo.setVisibility(View.GONE);
					showFirstConStep1View();
				}
			} catch (Exception e) {
				Log.e(TAG_ERROR, "FirstConnectView点击用户协议按钮出错", e);
			}
			break;
		// Retry: resets the signal light, drops any hardware link, blanks the checklist, hides the
		// retry controls and scans again.
		case R.id.btnAutoConnect:
			try {
                //重试时，显示连接OBD的进度
                showFirstConStep1View();
				RightBarSignalLightManager.instance.setLight(RightBarSignalLight.NotShine);
				/* 先断开连接的硬件 */
				VehicleConnectManager.disconnectDevice();

                clearAutoConnectStatuView();
				firstAutoConnView.setLinkMsg("正在扫描掌车宝设备");
				setAutoConnectErrorBtnEnable(false);
				// Releases the device claim. startAutoConnect only acts on a device while this
				// flag is false, so without the release every newly found device would be ignored.
				isScanDiscoveryIn.compareAndSet(true, false);
				startScanning();
			} catch (Exception e) {
				Log.e(TAG_ERROR, "FirstConnectView点击再来一次按钮出错", e);
			}
			break;
		// Returns to SN entry after switching the light off and disconnecting. The rescan count is
		// left as it is.
		case R.id.btnGoBackInputSn:
			RightBarSignalLightManager.instance.setLight(RightBarSignalLight.NotShine);
			/* 先断开连接的硬件 */
            VehicleConnectManager.disconnectDevice();
			showInputSnView();
            break;
		default:
			break;
		}
	}

	/**
	 * Rescans done after empty scans. startAutoConnect raises it, and only resetState clears it.
	 */
	private int reScanTimes;
	/**
	 * Bumped for each started discovery. A watchdog thread fires only while its captured id still
	 * equals this value, and volatile makes that background thread see the newest number.
	 */
	private volatile int scanGeneration;
	/**
	 * Whether a discovery is believed to be running. While it is true, startScanning cancels
	 * instead of starting, so each path that ends a scan or a flow clears it.
	 */
	private boolean isDiscoverying;
	/**
	 * Filled in step by step: name, address and owner on the UI thread, then SN, user id, PIDs and
	 * config scene on the worker thread. It is finally handed to the ConfigVehicleInfo view.
	 */
	private ObdDevice obdData;
	/**
	 * The confirmed, trimmed SN text. Its suffix from index 4 onward decides how startAutoConnect
	 * matches devices.
	 */
	private String inputSn = "";
	/**
	 * Set by any onDiscovery call and cleared when a discovery starts. The watchdog fakes an end
	 * of scan only while it is still false.
	 */
	private boolean hasDiscoveryCallBack;
	/**
	 * SN read from the hardware, with AUTO replacing NODATA. It is sent to the server check and
	 * shown from index 4 onward once it is longer than 4 characters.
	 */
	private String currentSn = "";
	/**
	 * Written by the worker thread before it posts code 50; the handler for that code shows it
	 * when it is not empty.
	 */
	private String ecuProtocol = "";

	/**
	 * Shows the network tip when there is no active, available network, and otherwise hides it
	 * with INVISIBLE, which keeps its layout space.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.e(TAG, "Net state change!");
				ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null when there is no default network, and that
				// case falls into the offline branch below.
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d(TAG, "net type：" + name);
					if (tvNetStateTip != null) {
						tvNetStateTip.setVisibility(View.INVISIBLE);
					}
				} else {
					Log.d("TAG", "net disable");
					if (tvNetStateTip != null) {
						tvNetStateTip.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	};
	/**
	 * Claim flag. It becomes true when startAutoConnect takes a device, using compareAndSet so
	 * that only one device per scan starts processFirstConnect. It is cleared by startScanning, by
	 * retry and on success.
	 */
	private AtomicBoolean isScanDiscoveryIn = new AtomicBoolean(false);
	private boolean isFirstGuideStep1Finish = false;

	/**
	 * 首次连接流程各步骤结果的界面处理
	 */

	private Handler firstConnectHandler = new Handler(new Handler.Callback() {

		// Delay before the step-three panel appears after code 500.
		private final int delayMillis = 1000;

        @Override
		public boolean handleMessage(Message msg) {
			// For two-digit codes, a trailing 0 marks a step done and a trailing 1 marks it
			// failed. 200 is SN check success, 201 to 204 are its failures, 80 is overall success
			// and 500 switches to step three. The worker posts the codes in order and this queue
			// delivers them in that order.
			switch (msg.what) {
			case 10:
                //首次连接流程第一步获取设备、连接OBD硬件，成功
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_OPEN_BT, true);
                //开始获取设备sn
                setAutoConnectLoadingTitle("正在获取SN码");
                // The light turns White once the hardware link and init have succeeded; resets
                // elsewhere set it to NotShine.
                RightBarSignalLightManager.instance.setLight(RightBarSignalLight.White);
                setAutoConnectErrorBtnEnable(false);
                break;
			case 11:
                //首次连接流程第一步获取设备、连接OBD硬件，失败
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_OPEN_BT, false);
                firstAutoConnView.setErrorMsg("连接硬件失败", "检查硬件上蓝色灯是否亮着，如果不亮，也可以再试一次；" +
                        "如果亮着，说明有其它人连接了硬件。");
                setAutoConnectErrorBtnEnable(true);
                break;
			case 20:
                //首次连接流程第一步获取设备，获取SN码成功
                setAutoConnectLoadingTitle("获取SN码成功");
                // Shows the SN from index 4 onward: 12345678 appears as 5678, while a 4-character
                // SN such as AUTO is shown whole.
                tvFirstConStep1GetSn.setText(new StringBuilder("校验SN码：").append(currentSn.length()>4?currentSn.substring(4):currentSn).toString());
                setAutoConnectErrorBtnEnable(false);
                //获取完SN码，马上执行后面流程
                setAutoConnectLoadingTitle("正在校验SN码");
                break;
			case 21:
                //首次连接流程第一步获取设备,获取SN码失败
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_GET_SN, false);
                firstAutoConnView.setErrorMsg("", "获取SN码失败");
                setAutoConnectErrorBtnEnable(true);
                break;

            case 200:
                //首次连接流程第一步获取设备,校验SN码，成功
                setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_GET_SN, true);
				// Delayed by 1000 ms. The worker sleeps 2000 ms after posting 200, so the step-two
				// panel is normally on screen before the ECU results arrive.
				refreshViewHandler.sendEmptyMessageDelayed(SHOW_FIRST_USE_STEP2_VIEW, 1000);
                break;
            case 201:
                //首次连接流程第一步获取设备,验证SN码失败
                setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_GET_SN, false);
                firstAutoConnView.setErrorMsg("验证SN码失败", "请重新输入SN码后再试。");
                setAutoConnectErrorBtnEnable(true);
                // setAutoConnectErrorBtnEnable(true) has just shown the retry button. Hiding it
                // again leaves only the footer's go-back button, so the user has to enter an SN
                // anew.
                btnAutoConnect.setVisibility(View.GONE);
                break;
            case 202:
                //首次连接流程第一步获取设备,网络校验SN码失败
                setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_GET_SN, false);
                firstAutoConnView.setErrorMsg("网络校验SN码失败", "请检查网络连接！");
                setAutoConnectErrorBtnEnable(true);
                break;
            case 203:
                //首次连接流程第一步获取设备,当前用户已绑定其他SN码，UserBounded
                setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_GET_SN, false);
                firstAutoConnView.setErrorMsg("网络校验SN码失败", "您已绑定其他SN码，将退出首次连接。");
				// Retry stays hidden. The non-cancelable dialog is the only way on, and its button
				// switches to the UpdateObdDevice view.
				setAutoConnectErrorBtnEnable(false);

				MyDialog myDialog = new MyDialog(mActivity);
				myDialog.setCancelable(false);
				myDialog.setTitle("提示");
				myDialog.setMessage("您已绑定其他SN码，将退出首次连接。");
				myDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RightBarViewTypeManager.Instance.setType(type, RightBarViewType.UpdateObdDevice, null); //跳转到更换OBD设备视图
					}
				});
				myDialog.show();

                break;
            case 204:
                //首次连接流程第一步获取设备,该设备被其它用户绑定，ObdBounded
                setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_GET_SN, false);
                firstAutoConnView.setErrorMsg("网络校验SN码失败", "该SN已被其他用户绑定，请重新输入SN码后再试。");
                setAutoConnectErrorBtnEnable(true);
                // As for code 201, only the go-back button remains, because retrying with an SN
                // that is bound elsewhere would end the same way.
                btnAutoConnect.setVisibility(View.GONE);
                break;
			case 30:
                //首次连接流程第二步检测ECU,ECU工作，成功
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP2_CHECK_ECU, true);
                setAutoConnectLoadingTitle("检查ECU工作成功");
				setAutoConnectErrorBtnEnable(false);
                break;
			case 31:
                //首次连接流程第二步检测ECU,ECU不工作
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP2_CHECK_ECU, false);
				firstAutoConnView.setErrorMsg("", "检查ECU工作失败");
				setAutoConnectErrorBtnEnable(true);
                break;
			case 40:
                //首次连接流程第二步检测ECU,建立ECU通讯，成功
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP2_BUILD_ECU, true);
                setAutoConnectLoadingTitle("建立ECU通讯成功");
                break;
			case 41:
                //首次连接流程第二步检测ECU,建立ECU通讯，失败
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP2_BUILD_ECU, false);
                firstAutoConnView.setErrorMsg("连接车载电脑ECU失败","您的车型可能不适用，您也可以再试一次。");
				setAutoConnectErrorBtnEnable(true);
                break;
			case 50:
                //首次连接流程第二步检测ECU,获取协议，成功
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP2_ECU_PROTOL, true);
				setAutoConnectLoadingTitle("获取ECU协议成功");
				setAutoConnectErrorBtnEnable(false);

				// TextUtils.isEmpty also covers null, so a missing protocol leaves the caption as
				// clearAutoConnectStatuView set it.
				if (!TextUtils.isEmpty(ecuProtocol)) {
					tvFirstConECUProtocal.setText("ECU协议:" + ecuProtocol);
				}
                break;
			case 51:
                //首次连接流程第二步检测ECU,获取协议，失败
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP2_ECU_PROTOL, false);
				firstAutoConnView.setErrorMsg("", "获取ECU协议失败");
				setAutoConnectErrorBtnEnable(true);
                break;
			case 60:
                //首次连接流程第三步,检查支持指令，成功
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP3_CHECK_ORDER, true);
                setAutoConnectLoadingTitle("正在检查数据完整性");
				setAutoConnectErrorBtnEnable(false);
                break;
			case 61:
                //首次连接流程第三步,检查支持指令，失败
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP3_CHECK_ORDER, false);
				firstAutoConnView.setErrorMsg("", "检查支持指令失败");
				setAutoConnectErrorBtnEnable(true);
                break;
			case 70:
                //首次连接流程第三步,检查数据完整性，成功
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP3_CHECK_DATA, true);
				setAutoConnectErrorBtnEnable(false);
                break;
			case 71:
                //首次连接流程第三步,检查数据完整性，失败
				setAutoConnectItemStatu(FIRST_CON_ITEM_STEP3_CHECK_DATA, false);
				firstAutoConnView.setErrorMsg("检查数据完整性失败","您的车型可能不适用，可在其它车辆尝试一下。");
				// Retry stays hidden because the worker still goes on to code 80 after this
				// failure, with ConfigViewSence set to 3.
				setAutoConnectErrorBtnEnable(false);
                break;
			case 80:
                //首次连接成功
				refreshViewHandler.sendEmptyMessageDelayed(SHOW_FIRST_USE_SUCCESS_VIEW, 1500);
				break;
			case 500:
                //切换到第三步的进度视图
				refreshViewHandler.sendEmptyMessageDelayed(SHOW_FIRST_USE_STEP3_VIEW, delayMillis);
                break;
			default:
				break;
			}
			// Returning false passes the message on to Handler.handleMessage, which does nothing
			// here because neither handler is subclassed.
			return false;
		}

	});

	/**
	 * Codes for refreshViewHandler only. firstConnectHandler posts them with a delay for codes
	 * 200, 500 and 80.
	 */
	private final int SHOW_FIRST_USE_STEP2_VIEW = 7;
	private final int SHOW_FIRST_USE_STEP3_VIEW = 8;
	private final int SHOW_FIRST_USE_SUCCESS_VIEW = 3;
	private Handler refreshViewHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
					case SHOW_FIRST_USE_STEP2_VIEW:
						showFirstConStep2View();
						break;
					case SHOW_FIRST_USE_STEP3_VIEW:
						showFirstConStep3View();
						setAutoConnectLoadingTitle("正在检查支持指令");
						break;
					// Success: shows the success state, ticks the finish item and releases the
					// device claim. After 300 ms it hands obdData to the ConfigVehicleInfo view.
					case SHOW_FIRST_USE_SUCCESS_VIEW:
						firstAutoConnView.setConnSuccess();
						setAutoConnectItemStatu(FIRST_CON_ITEM_STEP3_FINISH, true);
						isScanDiscoveryIn.compareAndSet(true, false);
						firstConnectHandler.postDelayed(
								new Runnable() {
									public void run() {
										RightBarViewTypeManager.Instance.setType(type, RightBarViewType.ConfigVehicleInfo, obdData);
									}
								}, 300);
						break;
					default:
						break;
				}
			}
			return false;
		}
	});

	@Override
	public void onDiscovery(BluetoothDevice bDevice, Boolean isFinished) {
		super.onDiscovery(bDevice, isFinished);
		try {
			hasDiscoveryCallBack = true;
			if (isFinished || bDevice == null) {
				isDiscoverying = false;
				Log.e("FirstConnectView", "扫描结束isDiscoverying =false");
			}
			if (bDevice != null) {
				String msg = "FirstConnectView,扫描到掌车宝硬件:" + bDevice.getName() + ", 地址:" + bDevice.getAddress();
				Log.d("debug", msg);
			}
			startAutoConnect(bDevice);
		} catch (Exception e) {
			e.printStackTrace();
			handleBuletoothError();
			Log.e(TAG_ERROR, "FirstConnectViewonDiscovery出错:"
					+ (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
		}
	}

	/**
	 * Returns to the step-one panel with all three items failed. It clears isDiscoverying so that
	 * retry starts a new discovery, then shows the retry controls.
	 */
	private void handleBuletoothError() {
		firstAutoConnView.setErrorMsg("", "蓝牙设备异常，您可以再试一次。");
		showFirstConStep1View();
		setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_SEARCH_BT, false);
		setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_OPEN_BT, false);
        setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_GET_SN, false);
		isDiscoverying = false;
        setAutoConnectErrorBtnEnable(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int mLastY = slvUserProtocol.getScrollY() + 25;
		Log.w(TAG,"mLastY="+mLastY+"---"+(lnlyUserProtocol.getHeight()-slvUserProtocol.getHeight()));
		if (mLastY >= (lnlyUserProtocol.getHeight() - slvUserProtocol.getHeight())) {
			setUserProtocolControlEnable(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.performClick();
		}
		return false;
	}

	/**
	 * 设置首次连接处理过程中失败后的再试一次按钮状态
	 * 
	 * @param enable
	 */
	private void setAutoConnectErrorBtnEnable(boolean enable) {
		// When enabled, the retry button and the footer are shown with the highlighted background
		// and white text; when disabled, both are hidden with GONE. The go-back button is only
		// restyled and shows or hides with the footer. #8a8a8a8a is read as AARRGGBB, which gives
		// a semi-transparent grey.
		int resourceBg = (enable) ? R.drawable.btn_login
				: R.drawable.bt_first_link_next;
		int color = (enable) ? Color.parseColor("#ffffffff") : Color
				.parseColor("#8a8a8a8a");
		int visibility = (enable) ? View.VISIBLE : View.GONE;
		String text = "再来一次";

        btnAutoConnect.setBackgroundResource(resourceBg);
        btnAutoConnect.setTextColor(color);
        btnAutoConnect.setText(text);
        btnAutoConnect.setVisibility(visibility);
		
        lnlyFooter.setVisibility(visibility);
        btnGoBackInputSn.setBackgroundResource(resourceBg);
        btnGoBackInputSn.setTextColor(color);
	}

    /**
     * 首次连接流程处理结果UI显示
     * @param itemType 某个步骤
     * @param result   完成结果
     */
	private void setAutoConnectItemStatu(int itemType, boolean result) {
		Log.d("debug", "--->setAutoConnectItemStatu,type:" + itemType + ",result:" + result + "");
		// Shows the matching icon with an ok or error drawable. Item ids that are not in the
		// switch are ignored.
		int resoure = (result) ? R.drawable.bt_first_link_ok
				: R.drawable.bt_first_link_error;
		switch (itemType) {
		case FIRST_CON_ITEM_STEP1_SEARCH_BT:
			ivFirstConStep1SearchBT.setVisibility(View.VISIBLE);
			ivFirstConStep1SearchBT.setImageResource(resoure);
			break;
		case FIRST_CON_ITEM_STEP1_OPEN_BT:
            ivFirstConStep1OpenBT.setVisibility(View.VISIBLE);
            ivFirstConStep1OpenBT.setImageResource(resoure);
			break;
        case FIRST_CON_ITEM_STEP1_GET_SN:
            ivFirstConStep1GetSn.setVisibility(View.VISIBLE);
            ivFirstConStep1GetSn.setImageResource(resoure);
            break;
        case FIRST_CON_ITEM_STEP2_CHECK_ECU:
            ivFirstConStep2CheckECU.setVisibility(View.VISIBLE);
            ivFirstConStep2CheckECU.setImageResource(resoure);
			break;
		case FIRST_CON_ITEM_STEP2_BUILD_ECU:
            ivFirstConStep2BuildECU.setVisibility(View.VISIBLE);
            ivFirstConStep2BuildECU.setImageResource(resoure);
			break;
		case FIRST_CON_ITEM_STEP2_ECU_PROTOL:
            ivFirstConStep2ECUProtol.setVisibility(View.VISIBLE);
            ivFirstConStep2ECUProtol.setImageResource(resoure);
			break;
		case FIRST_CON_ITEM_STEP3_CHECK_ORDER:
            ivFirstConStep3CheckOrder.setVisibility(View.VISIBLE);
            ivFirstConStep3CheckOrder.setImageResource(resoure);
			break;
		case FIRST_CON_ITEM_STEP3_CHECK_DATA:
            ivFirstConStep3CheckData.setVisibility(View.VISIBLE);
            ivFirstConStep3CheckData.setImageResource(resoure);
            break;
		case FIRST_CON_ITEM_STEP3_FINISH:
            ivFirstConStep3Finish.setVisibility(View.VISIBLE);
            ivFirstConStep3Finish.setImageResource(resoure);
            break;
		default:
			break;
		}
	}

    private void setAutoConnectLoadingTitle(String loadingMsg) {
        if (firstAutoConnView != null) {
            firstAutoConnView.setLinkMsg(loadingMsg);
        }
    }

	@Override
	public void setInvisible() {
		super.setInvisible();
	}

	/**
	 * 设置用户协议界面的控件是否可用，背景，颜色等
	 * 
	 * @param enable
	 */
	private void setUserProtocolControlEnable(boolean enable) {
		// Also toggles clickable, so while disabled, btnGuideViewFour cannot leave the agreement
		// page. It uses the same styles as the retry button.
		int resourceBg = (enable) ? R.drawable.btn_login
				: R.drawable.bt_first_link_next;
		int color = (enable) ? Color.parseColor("#ffffffff") : Color
				.parseColor("#8a8a8a8a");
		btnGuideViewFour.setClickable(enable);
		btnGuideViewFour.setBackgroundResource(resourceBg);
		btnGuideViewFour.setTextColor(color);
	}

	@Override
	public void setVisible() {
        // Only a call made while the view is hidden has an effect. It registers this object
        // through initBluetooth, returns to the agreement page with its button locked and empties
        // the SN field.
        if (!isVisible()) {
            super.setVisible();
            initBluetooth(this);
            this.start();
            etInputSn.setText("");
        }
	}

	@Override
	public void setParam(Object param) {
		super.setParam(param);
		// Only an ObdDevice replaces obdData; any other parameter leaves the current device in
		// place.
		if (param instanceof ObdDevice) {
			obdData = (ObdDevice) param;
		}
	}

	/**
	 * Shows the guide container with page one. It is reached from the agreement button, from
	 * btnGuideViewFour and from the delayed light-not-bright return.
	 */
	private void showGuideView1() {
		lnlyBtViewGuide.setVisibility(View.VISIBLE);
		lnlyGuideViewFirst.setVisibility(View.VISIBLE);
		lnlyGuideViewSecond.setVisibility(View.GONE);
		lnlyGuideViewThird.setVisibility(View.GONE);
		lnlyGuideViewFour.setVisibility(View.GONE);
		lnlyInputSn.setVisibility(View.GONE);
		lnlyFirstConnectAuto.setVisibility(View.GONE);
	}

	/**
	 * Also hides the light-not-bright overlay and clears both timer fields.
	 */
	private void showGuideView2() {
		lnlyFirstConnectAuto.setVisibility(View.GONE);
		lnlyGuideViewFirst.setVisibility(View.GONE);
		lnlyGuideViewSecond.setVisibility(View.VISIBLE);
		lnlyGuideViewThird.setVisibility(View.GONE);
		lnlyGuideViewFour.setVisibility(View.GONE);
		lnlyInputSn.setVisibility(View.GONE);

		if (linghtNotBright != null) {
			linghtNotBright.setVisibility(View.GONE);
		}
		
		timer = null;
		timerTask = null;
	}

	private void showGuideView3() {
		// While flag is set this does nothing, so a press on btnLightSuccess cannot override the
		// pending return to page one.
		if (!flag) {
			lnlyFirstConnectAuto.setVisibility(View.GONE);
			lnlyGuideViewFirst.setVisibility(View.GONE);
			lnlyGuideViewSecond.setVisibility(View.GONE);
			lnlyGuideViewThird.setVisibility(View.VISIBLE);
			lnlyGuideViewFour.setVisibility(View.GONE);
			lnlyInputSn.setVisibility(View.GONE);
			
			timer = null;
			timerTask = null;
		}
	}

	/**
	 * The inner guide pages keep their own visibility; they disappear with their hidden container.
	 */
	private void showInputSnView() {
		lnlyInputSn.setVisibility(View.VISIBLE);
		lnlyBtViewGuide.setVisibility(View.GONE);
		lnlyFirstConnectAuto.setVisibility(View.GONE);
	}

	private void showGuideView4UserProtocol() {
		lnlyBtViewGuide.setVisibility(View.VISIBLE);
		lnlyFirstConnectAuto.setVisibility(View.GONE);
		lnlyGuideViewFirst.setVisibility(View.GONE);
		lnlyGuideViewSecond.setVisibility(View.GONE);
		lnlyGuideViewThird.setVisibility(View.GONE);
		lnlyInputSn.setVisibility(View.GONE);
		lnlyGuideViewFour.setVisibility(View.VISIBLE);
		// The check inside is posted to run later, so it runs after callers such as start and
		// resetState have locked the button, and it may unlock the button again.
		autoActiveProtocolBtn();
	}

    private void showFirstConStep1View() {
        // Hides the retry and go-back footer, slides step one in and hides steps two and three.
        lnlyFooter.setVisibility(View.GONE);
        lnlyFirstConStep1.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in));
        lnlyFirstConStep1.setVisibility(View.VISIBLE);
        lnlyFirstConStep2.setVisibility(View.GONE);
        lnlyFirstConStep3.setVisibility(View.GONE);
    }

    private void showFirstConStep2View() {
        // Sets the loading title for the ECU check, then slides step one out and step two in.
        lnlyFooter.setVisibility(View.GONE);
        setAutoConnectLoadingTitle("正在检查ECU工作");
        lnlyFirstConStep1.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_left_out));
        lnlyFirstConStep2.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in));
        lnlyFirstConStep1.setVisibility(View.GONE);
        lnlyFirstConStep2.setVisibility(View.VISIBLE);
        lnlyFirstConStep3.setVisibility(View.GONE);
    }

    private void showFirstConStep3View() {
        // Leaves step one as it is, because the step-two switch has already hidden it.
        lnlyFooter.setVisibility(View.GONE);
        lnlyFirstConStep2.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_left_out));
        lnlyFirstConStep3.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in));
        lnlyFirstConStep2.setVisibility(View.GONE);
        lnlyFirstConStep3.setVisibility(View.VISIBLE);
    }

	/**
	 * Works as a toggle: it starts a discovery when none is believed to be running and otherwise
	 * cancels the current one. Errors are logged and swallowed.
	 */
	public void startScanning() {
		try {
			if (!BluetoothManager.getInstance().isEnabled()) {
				BluetoothManager.getInstance().enable();
			}
			if (!isDiscoverying) {
                hasDiscoveryCallBack = false;
				// A new scan frees the claim so that the first accepted device of this scan can be
				// taken.
				isScanDiscoveryIn.set(false);
				final int scanId = ++scanGeneration;
				isDiscoverying = startDiscovery();
				// If no discovery callback comes within 12 s, a null, finished result is fed to
				// onDiscovery on the UI thread, so a silent scan still counts toward the rescans.
				// Any callback in those 12 s, or a newer scan started meanwhile, suppresses it.
				Log.d(TAG, "startScanning-没有在扫描开启扫描" + isDiscoverying);

				// 12秒内没有扫描回调时，按扫描结束处理
				new Thread() {
					public void run() {
						try {
							sleep(12000);
							if (!hasDiscoveryCallBack && scanId == scanGeneration) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onDiscovery(null, true);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();

			} else {
				// isDiscoverying takes whatever cancleDiscovery returns.
				isDiscoverying = cancleDiscovery();
				Log.d(TAG, "startScanning--在扫描取消扫描-" + isDiscoverying);
			}
		} catch (Exception e) {
			Log.e(TAG_ERROR, "FirstConnectView,startScanning,e:", e);
		}
	}

	private void start(){
		// Shows the agreement page and then locks its button. The posted size check from
		// autoActiveProtocolBtn can unlock it afterwards.
		showGuideView4UserProtocol();
		setUserProtocolControlEnable(false);
	}
	/**
	 * 发现可用设备后校验SN，开始首次连接；未发现设备时重新扫描
	 * 
	 * @param device
	 */
	private void startAutoConnect(BluetoothDevice device) {

		// 扫描结束且未找到可用硬件时，重新扫描，最多5次
		if (device == null
				&& !isScanDiscoveryIn.get())
		{
			// Runs only while no device has been taken. Up to MAX_RETRY_COUNT (5) rescans follow
			// the first scan; when a scan ends with reScanTimes already at 5 (the last rescan has
			// finished), the step-one items are marked failed and retry is offered.
			Log.d("debug", "FirstConnectView,onDiscovery->null");
			Log.d("debug", "第一次连接，重新扫描次数：" + (reScanTimes + 1) + "");
			// Cleared first so that startScanning starts a new discovery instead of cancelling
			// one.
			isDiscoverying = false;
			// reScanTimes is cleared only in resetState. Once it has reached the limit, any later
			// scan that ends empty, including one started by retry, goes straight to the failure
			// marks below.
			if (!isFirstGuideStep1Finish && reScanTimes < MAX_RETRY_COUNT) {
				startScanning();
				reScanTimes++;
			} else if (reScanTimes >= MAX_RETRY_COUNT)
			{
                setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_SEARCH_BT, false);
                setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_OPEN_BT, false);
                setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_GET_SN, false);
				firstAutoConnView.setErrorMsg("搜索不到硬件", "SN码不正确或掌车宝硬件不在使用范围内。");
                setAutoConnectErrorBtnEnable(true);
			}
		} else if (!isScanDiscoveryIn.get()) {
			Log.d("debug", "onDiscovery->name:" + device.getName()
					+ ",Address:" + device.getAddress());

            // The SN suffix from index 4 onward, for example 5678 for 12345678, is parsed with
            // NumberUtil.toInt. Any exception leaves snLastFour at 0.
            int snLastFour = 0;
            String snLastFourChar = "";
            try {
                if (inputSn.length()>=4) {
                    snLastFourChar = inputSn.substring(4);
                    snLastFour = NumberUtil.toInt(snLastFourChar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean isValid;         //该设备是否在使用范围内以及通过SN号验证
            // Above 100, the suffix is passed to ZCBUtil for matching; otherwise the device is
            // checked without it.
            if (snLastFour > 100) {
                isValid = ZCBUtil.isValidDevice(device, snLastFourChar);
            } else {
                isValid = ZCBUtil.isValidDevice(device);
            }
			if (isValid) {
				// compareAndSet lets only one device per scan through, even when several discovery
				// callbacks arrive before the flow starts.
				if (isScanDiscoveryIn.compareAndSet(false, true)) {
					obdData.ObdName = device.getName();
					obdData.ObdAddr = device.getAddress();
					obdData.Owner = "1";
                    setAutoConnectItemStatu(FIRST_CON_ITEM_STEP1_SEARCH_BT, true);
                    setAutoConnectLoadingTitle("正在连接掌车宝硬件" + obdData.ObdName);
					processFirstConnect(obdData.ObdAddr);
				}
			}
		}
	}

    /**
     * 首次连接主要流程
     * @param strAddress
     */
	private void processFirstConnect(final String strAddress) {

		try {
            // Runs on a new thread because the VehicleConnectManager calls, the server request and
            // the sleeps all block. Results reach the UI only as codes posted to
            // firstConnectHandler.
            new Thread() {
				public void run() {
                    isDiscoverying = false;
                    //连接设备并初始化
                    VehicleConnectManager.disconnectDevice();
                    boolean isConnect = VehicleConnectManager.connectDevice(strAddress, 5);
                    boolean isInit = false;
                    if (isConnect) {
                        isInit = VehicleConnectManager.initDevice(3);
                        if (isInit) {
                            firstConnectHandler.sendEmptyMessage(STEP1_OPEN_BT_OK); //连接硬件已完成，成功
                        }
                    } else {
                        firstConnectHandler.sendEmptyMessage(STEP1_OPEN_BT_FAIL); //连接硬件失败
                    }

                    Log.d(TAG_DEBUG, "FirstConnectView初始化：" + isInit);
                    if (isInit) {
                        //获取车辆sn
                        StringBuffer pSn = new StringBuffer();
                        // pSn is filled by the call. The SN is reported with code 20 even when the
                        // identity check fails, and code 201 then follows.
                        boolean ret = VehicleConnectManager.checkDeviceIdentity(pSn, 3);
                        String Sn = pSn.toString();
                        if (Sn.equals("NODATA"))
                            Sn = "AUTO";
                        Log.d(TAG_DEBUG, "FirstConnectView获取SN码：" + Sn);
                        currentSn = Sn;
                        obdData.ObdSn = Sn;
                        Log.d(TAG_DEBUG, "FirstConnectView，获取sn:" + Sn);
                        firstConnectHandler.sendEmptyMessage(STEP1_GET_SN_OK);//获取SN码成功

                        if (!ret) {
                            firstConnectHandler.sendEmptyMessage(STEP1_CHECK_ZCB_SN_FAIL);//验证SN码失败，重新输入SN码
						} else {
							// Server lookup by SN. Any Scode other than 0000 disconnects and
							// reports code 202.
							SC1073GetVechileInfoBySn.SC1073Result result = SC1073GetVechileInfoBySn.exec(currentSn.toString());
							if (!"0000".equals(result.Scode)) {
								VehicleConnectManager.disconnectDevice();
								firstConnectHandler.sendEmptyMessage(STEP1_CHECK_REGISTER_ZCB_SN_FAIL);
							} else {
								// A user who is already bound to another SN, or an SN bound to
								// another user, disconnects the hardware and stops the flow with
								// code 203 or 204.
								if (result.Type == BoundedType.UserBounded) {
									RightBarSignalLightManager.instance.setLight(RightBarSignalLight.NotShine);//设置背光灯不亮
									VehicleConnectManager.disconnectDevice();//断开设备连接
									firstConnectHandler.obtainMessage(STEP1_CHECK_SN_USER_BOUNDED).sendToTarget();//当前用户已绑定其他SN码
								} else if (result.Type == BoundedType.ObdBounded) {
									VehicleConnectManager.disconnectDevice();
									firstConnectHandler.obtainMessage(STEP1_CHECK_SN_BOUNDED).sendToTarget();//SN码被其它用户占用,该设备已被其它用户绑定
								} else {
									// Neither kind of binding: the user id is recorded, and the
									// ECU steps follow after a 2000 ms pause that leaves time for
									// the step-two panel, which appears 1000 ms after code 200.
									obdData.UserId = CommonData.getString(Vars.UserId.name());
									obdData.ConfigViewSence = "1";// 1为第一次，3为车型可能不适用

                                    firstConnectHandler.sendEmptyMessage(200);//校验SN码成功
									try {
										sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
                                    //连接ECU模块
                                    boolean isECUWork = VehicleConnectManager.connectECU(12);
                                    // On success, codes 30 and 40 are sent together. A failure
                                    // instead marks both the check item and the build item as
                                    // failed.
                                    if (isECUWork) {
                                        Log.d(TAG_DEBUG, "connectECU 成功");
                                        firstConnectHandler.sendEmptyMessage(STEP2_CHECK_ECU_OK); //检查ECU工作，成功
                                        firstConnectHandler.sendEmptyMessage(STEP2_BUILD_ECU_OK);  //建立ECU通讯，OK
                                        String protocol = VehicleConnectManager.getECUProtocol(12);
                                        ecuProtocol = protocol;
                                        firstConnectHandler.sendEmptyMessage(STEP2_ECU_PROTOL_OK);//获取ECU协议成功
										firstConnectHandler.sendEmptyMessage(500);//切换到第三步视图
										try {
											sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

                                        String pids = VehicleConnectManager.getECUMode1SupportedPids(3);
                                        // A null PID list stops the flow with code 61 and no
                                        // success code.
                                        if (pids != null) {
                                            obdData.Pids = pids;
                                            firstConnectHandler.sendEmptyMessage(STEP3_CHECK_ORDER_OK);//检查支持指令
                                            //检查完了支持指令才去判断是否有完整数据
                                            boolean isFullData = VehicleConnectManager.canGetDataForFuelCost(3);
                                            // Missing fuel-cost data still leads to success with
                                            // code 80, only with ConfigViewSence set to 3.
                                            if (isFullData) {
                                                firstConnectHandler.sendEmptyMessage(STEP3_CHECK_DATA_OK);//检查数据完整性，有数据
                                            } else {
                                                firstConnectHandler.sendEmptyMessage(STEP3_CHECK_DATA_FAIL);
                                                obdData.ConfigViewSence = "3";//车型可能不适用
                                            }
                                            try {
                                                sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            firstConnectHandler.sendEmptyMessage(80);//首次连接成功
                                        } else {
                                            firstConnectHandler.sendEmptyMessage(STEP3_CHECK_ORDER_FAIL);
                                        }
                                    } else {
                                        firstConnectHandler.sendEmptyMessage(STEP2_CHECK_ECU_FAIL);
                                        firstConnectHandler.sendEmptyMessage(STEP2_BUILD_ECU_FAIL);
                                    }
                                }
						}
					}
					} else {
						// Reached when connect or init failed. Code 11 shows the hardware failure,
						// and nothing further runs.
						firstConnectHandler.sendEmptyMessage(STEP1_OPEN_BT_FAIL);
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posted so that it runs after layout, when measured heights exist. A height of 0 means not
	 * yet measured and is skipped. Text no taller than the scroll view unlocks the button, because
	 * no scrolling will happen to trigger onTouch.
	 */
	private void autoActiveProtocolBtn() {
		// 协议内容无需滚动即可看完时，直接启用按钮
		tvBtProtocolDetails.post(new Runnable() {

			@Override
			public void run() {
				int tvHight = tvBtProtocolDetails.getMeasuredHeight();
				if (tvHight <= slvUserProtocol.getMeasuredHeight()
						&& tvHight != 0) {
					setUserProtocolControlEnable(true);
				}
			}
		});
	}

	/**
	 * Clears the rescan count and timer fields, locks and shows the agreement page, and scrolls
	 * both the agreement and guide page one back to the top.
	 */
	public void resetState() {
		Log.e(TAG, "## resetState");
		timer = null;
		timerTask = null;
		reScanTimes = 0;
		setUserProtocolControlEnable(false);
		showGuideView4UserProtocol();
		if (slvUserProtocol != null) {
			slvUserProtocol.smoothScrollTo(0, 0);
		}

		if (lnlyGuideViewFirst != null) {
			lnlyGuideViewFirst.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Writes a new public_vars row holding a random id, the name LightNoBrightBtnClickCount, the
	 * value and the current user id. Database errors are printed and dropped.
	 */
	private void saveClickCount2DB(int lightNoBrightBtnClickCount) {
		String userId = CommonData.getString(Vars.UserId.name());
		String lightNoBrightBtnClickCountStr = String.valueOf(lightNoBrightBtnClickCount);
		String sql = String.format(INSERT_PUBLIC_VARS,
				RandomUtil.getRandomDbTableId(), Vars.LightNoBrightBtnClickCount.name(),
				lightNoBrightBtnClickCountStr, userId);
		try {
			SqliteManager.getInstance().executeNoQuery(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both templates are filled with String.format, and each value goes into a quoted %s.
	 */
	public static final String SELECT_PUBLIC_VARS = "select val from public_vars where name = '%s' and user_id = '%s';";
	public static final String INSERT_PUBLIC_VARS = "insert into public_vars" +
			"(id, name, val, user_id) " +
			"values" +
			"('%s','%s','%s','%s');";


	/**
	 * Reads the val of the first matching row for the current user. No row, a non-numeric value or
	 * a database error all give 0, and the cursor is closed in finally.
	 */
	private int getClickCountFromDB() {
		int result = 0;
		String userId = CommonData.getString(Vars.UserId.name());
		String sql = String.format(SELECT_PUBLIC_VARS,
				Vars.LightNoBrightBtnClickCount.name(), userId);
		Cursor cursor = null;
		try {
			cursor = SqliteManager.getInstance().executeQuery(sql);
			if (cursor != null && cursor.moveToNext()) {
				String resultStr = cursor.getString(cursor
						.getColumnIndex("val"));
				result = Integer.parseInt(resultStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/* 未发现硬件时的最大重新扫描次数 */
	private static final int MAX_RETRY_COUNT = 5;

	/* 第一步：搜索、连接硬件，获取SN码 */
    private final static int FIRST_CON_ITEM_STEP1_SEARCH_BT = 0X1010;/* 搜索掌车宝硬件 */
    /**
     * Item ids for setAutoConnectItemStatu, grouped by step: 0x101x for step one, 0x102x for step
     * two and 0x103x for step three.
     */
    private final static int FIRST_CON_ITEM_STEP1_OPEN_BT = 0X1011;/* 连接硬件 */
    private final static int FIRST_CON_ITEM_STEP1_GET_SN = 0X1012;/* 获取SN码 */

	/* 第二步：检查ECU工作 */
    private final static int FIRST_CON_ITEM_STEP2_CHECK_ECU = 0X1020;/* 检查ECU工作 */
    private final static int FIRST_CON_ITEM_STEP2_BUILD_ECU = 0X1021;/* 建立ECU通讯 */
    private final static int FIRST_CON_ITEM_STEP2_ECU_PROTOL = 0X1022;/* 获取ECU协议 */

	/* 第三步：检查支持指令及数据完整性 */
    private final static int FIRST_CON_ITEM_STEP3_CHECK_ORDER = 0X1030;/* 检查支持指令 */
    private final static int FIRST_CON_ITEM_STEP3_CHECK_DATA = 0X1031;/* 检查数据完整性 */
	private final static int FIRST_CON_ITEM_STEP3_FINISH = 0X1032;/* 完成 */

	/* 连接硬件结果 */
	private final static int STEP1_OPEN_BT_OK = 10;/* 连接硬件成功 */
	/**
	 * Codes posted by processFirstConnect to firstConnectHandler; codes 200, 500 and 80 are used
	 * there as plain literals.
	 */
	private final static int STEP1_OPEN_BT_FAIL = 11;/* 连接硬件失败 */
	/* 获取SN码结果 */
	private final static int STEP1_GET_SN_OK = 20;/* 获取SN码成功 */
	private final static int STEP1_GET_SN_FAIL = 21;/* 获取SN码失败 */
	/* 校验SN码结果 */
	private final static int STEP1_CHECK_ZCB_SN_FAIL = 201;/* 验证SN码失败 */
	private final static int STEP1_CHECK_REGISTER_ZCB_SN_FAIL = 202;/* 网络校验SN码失败 */
	private final static int STEP1_CHECK_SN_USER_BOUNDED = 203;/* 当前用户已绑定其他SN码 */
	private final static int STEP1_CHECK_SN_BOUNDED = 204;/* SN码已被其他用户绑定 */

	/* ECU工作结果 */
	private final static int STEP2_CHECK_ECU_OK = 30;/* 检查ECU工作成功 */
	private final static int STEP2_CHECK_ECU_FAIL = 31;/* 检查ECU工作失败 */
	private final static int STEP2_BUILD_ECU_OK = 40;/* 建立ECU通讯成功 */
	private final static int STEP2_BUILD_ECU_FAIL = 41;/* 建立ECU通讯失败 */
	private final static int STEP2_ECU_PROTOL_OK = 50;/* 获取ECU协议完成 */
	private final static int STEP2_ECU_PROTOL_FAIL = 51;/* 获取ECU协议失败 */

	/* 检查支持指令 */
	private final static int STEP3_CHECK_ORDER_OK = 60;/* 检查支持指令成功 */
	private final static int STEP3_CHECK_ORDER_FAIL = 61;/* 检查支持指令失败 */

	/* 检查数据完整性结果 */
	private final static int STEP3_CHECK_DATA_OK = 70;/* 检查数据完整性成功 */
	private final static int STEP3_CHECK_DATA_FAIL = 71;/* 检查数据完整性失败 */
}
