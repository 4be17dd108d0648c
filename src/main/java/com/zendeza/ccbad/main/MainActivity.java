/*
 * Hosts the app's home screen: a three-panel slide menu with an account panel, a right-hand device
 * bar and a centre page of tabbed tiles under a rotating ad carousel. Background work posts its
 * results to three Handlers: MainRefreshHandler for link state, login, badges, ads and exit,
 * checkUserInfoHandler for the user-info request, and maintainAlarmHandler for the maintenance
 * query. The activity registers itself with Robot, RightBarSignalLightManager and RemindManager,
 * and turns their callbacks into notifications, spoken alerts and badge updates. The selected tab
 * lives in CommonData under "StartActivity", which showFunction and setTitle read back whenever
 * the screen is rebuilt. onCreate must run initView before anything touches a view field, and
 * onResume and onPause pair the ad timer's start and stop.
 */
package com.zendeza.ccbad.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.zendeza.ccbad.BaseVersionControlActivity;
import com.zendeza.ccbad.BootActivityUtil;
import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.VersionController;
import com.zendeza.ccbad.ad.AdWebActivity;
import com.zendeza.ccbad.ad.SlideImageLayout;
import com.zendeza.ccbad.analytics.AnalyticsFactory;
import com.zendeza.ccbad.analytics.CacheRepository;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.baidu.push.task.PushTaskManager;
import com.zendeza.ccbad.diag.FuelConsumpteMainActivity;
import com.zendeza.ccbad.diag.FuelConsumptionRemindActivity;
import com.zendeza.ccbad.diag.PerformanceMainActivity;
import com.zendeza.ccbad.diag.SystemDataActivity;
import com.zendeza.ccbad.diag.faultCheck.FaultCheckActivity;
import com.zendeza.ccbad.diag.maintain.MaintainMainActivity;
import com.zendeza.ccbad.diag.maintain.MaintainRemindActivity;
import com.zendeza.ccbad.diag.meter.MeterMainActivity;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.hand_account.HandAccountMainActivity;
import com.zendeza.ccbad.impl.BusinessDataType;
import com.zendeza.ccbad.impl.MonitoredStates;
import com.zendeza.ccbad.impl.OnMonitoredStatesChangedListener;
import com.zendeza.ccbad.impl.OnRemindChangedListener;
import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.Robot;
import com.zendeza.ccbad.impl.RotationSerivce;
import com.zendeza.ccbad.impl.SimpleVcExecutor;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainType;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.maintain.MaintainOfficialActivity;
import com.zendeza.ccbad.maintain.MaintainOfficialRemindActivity;
import com.zendeza.ccbad.maintain.MaintainVehicleDataConfirm;
import com.zendeza.ccbad.medal.MedalManager;
import com.zendeza.ccbad.medal.fuel.RankingActivity;
import com.zendeza.ccbad.model.AdModel;
import com.zendeza.ccbad.model.UserData;
import com.zendeza.ccbad.model.VersionUpdateInfo;
import com.zendeza.ccbad.myview.ImageChangeView;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.myview.MyDragableSpace;
import com.zendeza.ccbad.myview.MyFirstLinkDialog;
import com.zendeza.ccbad.myview.SlideMenu;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.ownerpay.BusinessType;
import com.zendeza.ccbad.ownerpay.OpCarActivity;
import com.zendeza.ccbad.ownerpay.newly.query_violation.QueryViolationCarInfoActivity;
import com.zendeza.ccbad.pi.MainPiViewController;
import com.zendeza.ccbad.rightbar.OnRightBarSignalLightChangedListener;
import com.zendeza.ccbad.rightbar.RightBarSignalLight;
import com.zendeza.ccbad.rightbar.RightBarSignalLightManager;
import com.zendeza.ccbad.server.cmd.SC1096GetAds;
import com.zendeza.ccbad.service.join_merchant.JoinMerchantActivity;
import com.zendeza.ccbad.service.my_service.MyServiceMainActivity;
import com.zendeza.ccbad.service.service_card.CarwashMainActivity;
import com.zendeza.ccbad.settings.SettingsActivity;
import com.zendeza.ccbad.smartalarm.SmartAlarmActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.NotificationUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.PersistenceUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.SpeakHelper;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;
import com.zendeza.ccbad.util.UserUtil;
import com.zendeza.ccbad.util.VolleyWrap;
import com.zendeza.ccbad.util.XFinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * One instance is click listener, slide-menu listener, mileage-state listener, signal-light
 * listener and remind listener at once. onCreate registers it with each singleton, and exitApp
 * removes only the mileage listener.
 */
public class MainActivity extends BaseVersionControlActivity
		implements
			View.OnClickListener,
			SlideMenu.OnSlideStateChangeListener,
			OnMonitoredStatesChangedListener,OnRightBarSignalLightChangedListener,OnRemindChangedListener{
	/**
	 * Both actions are added to the filter built in registerServiceReceiver, next to the
	 * auto-login action. They are public so other components can build matching broadcasts.
	 */
	public static final String ACTION_EXIT_APP = "com.zendeza.ccbad.main.action.EXIT_APP";
	public static final String ACTION_LOGOUT = "com.zendeza.ccbad.main.action.logout";
	/**
	 * Evaluates to 2 × 60 × 60 × 1000 = 7,200,000 ms. onResume compares the time since
	 * LAST_REQUEST_AD_TIME against it.
	 */
	public static final long TWO_HOURS_MILLISECOND = 2 * 60 * 60 * 1000;
	private SlideImageAdapter slideImageAdapter;
	private AdModel adModel;
	/**
	 * Set when the activity is constructed and reset only by a successful ad fetch in
	 * MainRefreshHandler. A failed fetch leaves the old time, so the next resume past the window
	 * tries again.
	 */
	public long LAST_REQUEST_AD_TIME = System.currentTimeMillis();
	/**
	 * Used as Message.what for the result of requestAd's worker thread. The values differ from
	 * every other code MainRefreshHandler switches on, so the two ad branches cannot collide with
	 * them.
	 */
	public static final int GET_ADINFO_SUCCESS = 591488;
	public static final int GET_ADINFO_FAIL = 591489;
	/**
	 * Cleared by the first onResume right after it issues the boot-time ad request. From then on
	 * only the two-hour rule triggers requests.
	 */
	public boolean isBoot = true;//是否是开机广告启动程序，开机时只取一次广告
	@Override
	// 监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BootActivityUtil.exitApp(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Inner handler callbacks and listeners use these references because inside an anonymous class
	 * "this" would be the inner object, not the activity.
	 */
	private final Context mContext = this;
	private final Activity mActivity = this;

	/**
	 * Shared by maintainAlarmHandler and checkUserInfoHandler. The maintenance branch replaces it
	 * on every query start, and both handlers null-check it before closing it.
	 */
	private SocketWaitingDlg waitDlg = null;
	/**
	 * Holds the connection of the most recent user-info request, the one checkUserInfo creates.
	 * onDestroy stops its socket thread, and the maintenance wait dialog is handed this same
	 * field.
	 */
	private SocketUtil socketUtil=null;
	private ViewPager viewPager = null;
	private ViewGroup imageCircleView = null;// 导航圆点
	/**
	 * processAdData replaces this with an array sized to the ad count. The page listener and the
	 * carousel timer both index it, so its length is the number of dots.
	 */
	private ImageView[] imageCircleViews = new ImageView[1];
	private SlideImageLayout slideLayout = null;
	private LinearLayout lnlyCenterView = null;// 欢迎页面
	private RelativeLayout rtlyPiView = null;// 车主宝盒
	private View coverView = null;
	/**
	 * Written by onSlideStateChange, true only while the reported state is 4.
	 */
	private boolean isSlideRight = false;
	/**
	 * Stops onSlideOffsetChange from repeating the panel action that a button tap has already
	 * started. It is cleared once the offset falls back under 0.2.
	 */
	private boolean isClickSideBtn = false;// 是否是点击了车主宝盒按钮或关于按钮
	/**
	 * Makes the edge-of-swipe action in onSlideOffsetChange fire once per drag. It resets under
	 * the same 0.2 offset threshold.
	 */
	private boolean isFirstScrollSideEnd = false;// 是否第一次滚动到头
	/**
	 * Set by autoLogin and cleared by a successful user-info reply in processRespCheckUserInfo.
	 */
	private boolean isFirstInLogin = false;// 是否是第一次启用自动登录
	/**
	 * Set by the "openRightBar" return type and consumed the next time the window gains focus,
	 * when the right bar opens again.
	 */
	private boolean openRightBar = false;// 是否要求打开右侧栏
	private XFinstall xFinstall;//检测语音服务安装程序
	
	/**
	 * Static and public, so it outlives this instance. It turns true when the Detection tab is
	 * tapped and false on the OwnerPay and Services tabs.
	 */
	public static boolean isInDiagTab = true;

	private RelativeLayout rightBarView;
	private LinearLayout inner_content;
	
	private TextView tvTitle;
	private ImageView imvPi;
	private ImageChangeView imvHW;
	private MainPiViewController viewMainPi;
	private SlideMenu mSlideMenu;
	private VolleyWrap volleyWrap;

	private LinearLayout lnlyCover, llMainMiddle;
	private RelativeLayout layoutDetection, layoutOwnerPay, layoutServices,
			layoutTrafficTools;
	private MyDragableSpace myOwnerPay, myMainDetection, myMainServices;
	private ImageView ivMainQueryTP, ivMainBuyAT, ivMainBuyVT, ivMainTodayFuel,
			ivMainRemind, ivMainReport2, ivMainFault2, ivMainCarMeter2,
			ivMainSystemData, ivMainSmartAlarm, ivMainHandAccount, ivMainCarWash,
			ivMainMyService, ivMainJoinMerchant;

	protected ImageView ivVersionDot, ivServiceDot;
	
	/**
	 * badgeMainNew and badgeMainNew2 are looked up from the car-wash and my-service badge ids in
	 * initView.
	 */
	private TextView badgeMainReport2, badgeMainTodayFuel, badgeMainNew, badgeMainNew2,badgeMainRemind;

	private RelativeLayout rllyMainCoverTopBar;
	private RelativeLayout rllyMainCoverBottom;
	private int mainCoverClickTimes = 0;
	private LinearLayout lnlyMainCover;// 首次覆盖

	private Dialog guideDialog;
	private ServiceMessageReceiver receiver;
	private boolean isShowAgreement = false;
	private HomeKeyListener mHomeWatcher;
	private SharedPreferencesUtil preferencesUtil;
	private SocketWaitingDlg dlgUpdateOBDDevice;
	private MyFirstLinkDialog mFirstLinkDialog;
	
	/**
	 * Static, so one instance is shared by every MainActivity. Each speak method checks it for
	 * null, which makes speech a silent no-op until initSpeakIntance runs, and again after
	 * onDestroy nulls it.
	 */
	private static SpeakHelper speakHelper;
	
	//用于记录车机界面截屏
	public static int window_width_HardWare;
	public static int button_width_HardWare;
	public static Bitmap bitmapHardWare;
	public static int window_width_Pi;
	public static int button_width_Pi;
	public static Bitmap bitmapPi;
	
	//维保提醒
	private final Handler maintainAlarmHandler = new Handler (new Handler.Callback () {

		@Override
		public boolean handleMessage (Message msg) {
			switch (msg.what) {
				//开始请求
				case 0:
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "正在查询数据", socketUtil);
					break;
					//收到回复
				case 1:
					if(waitDlg!=null){
						waitDlg.closeWaitDialog();
					}
					// The reply is expected to be a JSONObject. optString returns "" for an absent
					// key, so the equals checks below don't throw when a field is missing.
					JSONObject jsResult = (JSONObject)msg.obj;
					String strState = jsResult.optString("StateCode");
					if(strState.equals("0000")){
						String strType = jsResult.optString("Type");
						String strStatus = jsResult.optString("Status");
						// A Status of "0" is not stored. The local row used by the offline branch
						// therefore only ever holds a Type from a reply whose Status was non-"0".
						if(!strStatus.equals("0")){
							MaintainType item = new MaintainType();
							item.Type = strType;
							item.Sn = CommonData.LastConnectedDevice.ObdSn;
							item.updateToLocal();//保存至数据库
							item.close();
						}
						process1084Resp(strType, strStatus);
					}else{
						GeneralUtil.showMyAlert(mContext, "温馨提示", StateCode.getState(jsResult.optString("StateCode")));
					}
					break;
					//处理请求异常
				case 2:
					if(waitDlg!=null){
						waitDlg.closeWaitDialog();
					}
					// Offline fallback. Type "0" opens the self-maintenance screens and Type "1"
					// the official ones. Any other stored Type shows only the stale-data toast.
					MaintainType mType = getLocalMaintainType();
					if(mType==null){//本地无记录，说明从未维保过
						GeneralUtil.showMyAlert(mContext, "提示", "亲爱的车主，很抱歉未能加载到数据，请检查网络后再进行尝试。");
					}else{//本地有记录，显示之前读取过的数据
						Toast.makeText(mContext, "加载最新数据失败，您看到的可能是旧数据。", Toast.LENGTH_SHORT).show();
						int remindCount = getMaintainRemindCount(CommonData.LastConnectedDevice.ObdDeviceId);
						if(mType.Type.equals("0")){//网络请求失败，读取本地后进入对应页面
							Intent intent=null;
							// Choosing the screen by count: with 2 pending maintenance reminds the
							// remind screen opens with MaintainType "1"; with 0 the main
							// maintenance screen opens.
							if(remindCount>0){
								intent = new Intent(mContext,MaintainRemindActivity.class);
								intent.putExtra("MaintainType", "1");
							}else{
								intent = new Intent(mContext,MaintainMainActivity.class);
							}
							GeneralUtil.startActivityWithAnimIn(mContext, intent);
						}else if(mType.Type.equals("1")){
							Intent intent=null;
							if(remindCount>0){
								intent = new Intent(mContext,MaintainOfficialRemindActivity.class);
							}else{
								intent = new Intent(mContext,MaintainOfficialActivity.class);
							}
							GeneralUtil.startActivityWithAnimIn(mContext, intent);
						}
						mType.close();
					}
					break;
			}
			return false;
		}
		
		// Returns the first maintain_type row for the last device's serial, or null if there is no
		// row or the query throws. The cursor is closed in finally on every path. A null serial is
		// formatted as the text null, so it only matches a row stored with that literal value.
		private MaintainType getLocalMaintainType(){
			MaintainType mType = null;
			Cursor cursor=null;
			try{
				String sn = CommonData.LastConnectedDevice.ObdSn;
				// 转义单引号，避免拼接的SQL被破坏
				cursor = SqliteManager.getInstance().executeQuery(String.format("select * from maintain_type where sn = '%s';", 
						sn == null ? null : sn.replace("'", "''")));
				if ((cursor != null) && cursor.moveToNext()) {
					mType = new MaintainType();
					mType.parseDataFromLocalDb(cursor);
				} 
			}catch(Exception e){
				Log.e("error", "从本地查询保养模式出错.",e);
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
			return mType;
		}
		
		// Routes on the reply's Status first, then on its Type. Status "0" opens the vehicle-data
		// confirmation without the slide-in animation. Status "1" uses Type to pick the self or
		// official screens, and only here does the main screen get hasOfficialData "1". Status "2"
		// always goes to the self screens. Any other Status opens nothing. Example: Status "1",
		// Type "0" and 3 reminds opens MaintainRemindActivity with MaintainType "1".
		private void process1084Resp(String strType, String strStatus){
			int remindCount = getMaintainRemindCount(CommonData.LastConnectedDevice.ObdDeviceId);
			if(strStatus.equals("0")){
				startActivity(new Intent(mContext,MaintainVehicleDataConfirm.class));
			}else if(strStatus.equals("1")){
				if(strType.equals("0")){
					Intent intent=null;
					if(remindCount>0){
						intent = new Intent(mContext,MaintainRemindActivity.class);
						intent.putExtra("MaintainType", "1");
					}else{
						intent = new Intent(mContext,MaintainMainActivity.class);
						intent.putExtra("hasOfficialData", "1");
					}
					GeneralUtil.startActivityWithAnimIn(mContext, intent);
				}else if(strType.equals("1")){
					Intent intent=null;
					if(remindCount>0){
						intent = new Intent(mContext,MaintainOfficialRemindActivity.class);
					}else{
						intent = new Intent(mContext,MaintainOfficialActivity.class);
					}
					GeneralUtil.startActivityWithAnimIn(mContext, intent);
				}
			}else if(strStatus.equals("2")){
				Intent intent=null;
				if(remindCount>0){
					intent = new Intent(mContext,MaintainRemindActivity.class);
					intent.putExtra("MaintainType", "1");
				}else{
					intent = new Intent(mContext,MaintainMainActivity.class);
				}
				GeneralUtil.startActivityWithAnimIn(mContext, intent);
			}
		}
	});
	
	//检查用户信息
	private AtomicBoolean IscheckUserInfo = new AtomicBoolean(false);
	/**
	 * Case 0 only makes sure a wait dialog object exists; it never shows it. A reply that arrives
	 * after the user has logged out is dropped, so a late response cannot bring the logged-in view
	 * back.
	 */
	private final Handler checkUserInfoHandler = new Handler (new Handler.Callback () {

		@Override
		public boolean handleMessage (Message msg) {
			switch (msg.what) {
				//开始请求
				case 0:
					if(waitDlg==null){
						waitDlg = new SocketWaitingDlg();
					}
					break;
					//收到回复后
				case 1:
					IscheckUserInfo.set(false);
					if(UserUtil.isUserLogin()){
						//处理返回数据
						JSONObject jsResp = (JSONObject)msg.obj;
						processRespCheckUserInfo(jsResp);
					}else{
						Log.e("error", "用户已注销登录，忽略1026接口的返回");
					}
					break;
					//处理请求异常
				case 2:
					IscheckUserInfo.set(false);
					if(waitDlg!=null){
						waitDlg.closeWaitDialog();
					}
					break;
			}
			return false;
		}
	});

	//主界面刷新
	private final Handler MainRefreshHandler = new Handler (new Handler.Callback () {

		@Override
		public boolean handleMessage (Message msg) {
			switch (msg.what) {
				case 0:
					setFialLink();
					break;
				case 1:
					setSuccessLink();
					break;
				case 2:
					setStartLinking();
					break;
				case 3:
					setUnLink();
					break;
				case 4:
					// Wrapped in a try so that an error in the right bar or push-task cleanup is
					// logged instead of ending message handling.
					try {
						RightBarViewController.Instance.onLogout();
						PushTaskManager.getInstance().removeAllTask();
					} catch (Exception e) {
						Log.e("error", "左侧栏注销回调出错,e:" + e);
					}
					break;
				case 5:
					try {
						// msg.obj must be a UserData here. viewMainPi is null-checked but the
						// right-bar login callback runs either way.
						if(viewMainPi!=null){
							viewMainPi.loginSuccessView.fillUserData((UserData) msg.obj);
							viewMainPi.setLoginState(true);
						}
						RightBarViewController.Instance.onLogin();
					} catch (Exception e) {
						Log.e("error", "左侧栏登录成功回调出错：" + e);
					}
					break;
				case 6:
					if(dlgUpdateOBDDevice!=null){
						dlgUpdateOBDDevice.closeWaitDialog();
					}
					break;
				case 7:
					setAccltRemindBadge();
					break;
				case 8:
					if(mFirstLinkDialog!=null){
						mFirstLinkDialog.close();
					}
					break;
				case 9:
					mSlideMenu.close(true);
					break;
				//维保提醒数量
				case 17:
					// msg.obj is the boxed int from onRemindChanged, converted back with
					// NumberUtil.toInt.
					setMaintainRemindBadge(NumberUtil.toInt(msg.obj));
					break;
				//油耗提醒数量
				case 18:
					setFuelCostRemindBadge(NumberUtil.toInt(msg.obj));
					break;
				//自动登录
				case 19:
					// The instanceof test already rejects null. The user name and password travel
					// as extras on the auto-login broadcast Intent.
					if(msg.obj!=null && msg.obj instanceof Intent){
						Intent intent = (Intent) msg.obj;
						Bundle extras = intent.getExtras();
						if(extras!=null){
							autoLogin(extras.getString("com.zendeza.ccbad.impl.rotationservice.extra.USER_NAME"),
									extras.getString("com.zendeza.ccbad.impl.rotationservice.extra.PASSWORD"));
						}
					}
					break;
				case 20:
					Log.d("debug", "收到退出app消息");
					exitApp();
					break;
				case 21:
					showLoginDialog();
					break;
				case 22:
					viewMainPi.logout();
					break;
				// 6198 and 6199 are posted by MedalManager, which receives this Handler in
				// onMonitoredStateChanged. Both are skipped while getInSpecialActivity reports 2.
				case 6198:
					if(MedalManager.getInstance().getInSpecialActivity(mContext)!=2){
						MedalManager.getInstance().gotoShowMedalActivity(mContext, (MileageSnapshot) msg.obj);
					}
					break;
				case 6199:
					if(MedalManager.getInstance().getInSpecialActivity(mContext)!=2){
						MedalManager.getInstance().gotoShowRanking(mContext);
					}
					break;
				case GET_ADINFO_SUCCESS:
					if(msg!=null){
						processAdData((String) msg.obj);
						// Only a successful fetch moves the timestamp and overwrites
						// AD_DATA_CACHE. The raw JSON is cached so the failure branch can show the
						// last good ad set.
						LAST_REQUEST_AD_TIME = System.currentTimeMillis();
						CommonData.putString("AD_DATA_CACHE", (String) msg.obj);
					}
					break;
				//没有返回数据,取本地缓存
				case GET_ADINFO_FAIL:
					// processAdData ignores an empty string, so with nothing cached a failure
					// leaves the carousel as it was.
					processAdData(CommonData.getString("AD_DATA_CACHE"));
					break;
				default:
					break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_slidemenu);
		super.onCreate(savedInstanceState);
		Log.e("error","启动掌车宝");
		// Version callbacks use procDialog, which initView creates.
		checkUpdate();
		registerServiceReceiver();
		startRotationService();
		// initView must come before showSlideViews, showFunction and every listener registration
		// below, because all of them touch the view fields it fills.
		initView();
		showSlideViews();
		setSystemPropreties();
		initHomeKeyLinstener();
		//初始化车机界面上的一些数据
		if (getIntent().getExtras() != null) {
			// initReturnData reads getExtras() without a null check, so this guard is its
			// precondition.
			initReturnData(getIntent());
		}
		//记录引导页面时用到的版本号
		com.zendeza.ccbad.util.SharedPreferencesUtil.putString(mContext,
				"PrefData", Vars.ShowGuideView.name(), GeneralUtil.getAppVersion(mContext));
		
		// Every new instance starts on the OwnerPay tab, whatever tab a previous instance had
		// stored.
		CommonData.putString("StartActivity", "OwnerPay");
		showFunction();
		Robot.instance.addOnMileageStateChangedListener(this);
		RightBarViewController.Instance.setActivity(mActivity);
		RightBarSignalLightManager.instance.setContext(mActivity);
		RightBarSignalLightManager.instance.setOnRightBarSignalLightChangedListener(this);
		RemindManager.Instance.setOnRemindChangedListener(this);
		if (GeneralUtil.isDebug(mContext)) {
			AnalyticsFactory.getAnalytics().setDebugMode(true);
		} else {
			AnalyticsFactory.getAnalytics().setDebugMode(false);
		}
		AnalyticsFactory.getAnalytics().createSession(getApplication());
		// checkXFinstall reads preferencesUtil, so it must come after this assignment.
		preferencesUtil = new SharedPreferencesUtil(this);
		checkXFinstall();
	}
	
	/**
	 * 注册广播服务
	 */
	private void registerServiceReceiver(){
		// Actions received here are delivered to MainRefreshHandler. Only senders holding the app's
		// signature permission reach it. The receiver is unregistered in onDestroy.
		receiver = new ServiceMessageReceiver(MainRefreshHandler);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.zendeza.ccbad.impl.rotationservice.action.AUTO_LOGIN");
		filter.addAction(ACTION_EXIT_APP);
		filter.addAction(ACTION_LOGOUT);
		registerReceiver(receiver, filter, "com.zendeza.ccbad.permission.APP_BROADCAST", null);
	}
	
	/**
	 * Must pair with registerServiceReceiver. Unregistering a receiver that was never registered
	 * throws IllegalArgumentException, and onDestroy catches that.
	 */
	private void unregisterServiceReceiver(){
		unregisterReceiver(receiver);
	}
	
	/**
	 * The four values are stored in CommonData under "StartActivity". showFunction and setTitle
	 * compare against them, and other screens can send them back as the "type" extra.
	 */
	public static final String ACTION_TYPE_KEY = "type";
	public static final String ACTION_TYPE_VALUE_TrafficTools = "TrafficTools";
	public static final String ACTION_TYPE_VALUE_Services = "Services";
	public static final String ACTION_TYPE_VALUE_Detection = "Detection";
	public static final String ACTION_TYPE_VALUE_OwnerPay = "OwnerPay";
	
	@Override
	protected void onResume(){
		super.onResume();
		NotificationUtil.cancelNotification(mContext);
		setTitle();
		onRightBarSignalLightChanged(RightBarSignalLightManager.instance.getLight());
		startAdRoundRobin();
		//首次进入或相差两小时以上时，请求广告
		if(isBoot){
			requestAd();
			isBoot = false;
		}else if(((System.currentTimeMillis() - LAST_REQUEST_AD_TIME) > TWO_HOURS_MILLISECOND)){
			requestAd();
		}
		
		if(ivVersionDot!=null){
			String settingsNote = new SharedPreferencesUtil(this).getString("settings_note", "");
			// An empty or absent "settings_note" hides the settings dot. Any stored text shows it.
			ivVersionDot.setVisibility(TextUtils.isEmpty(settingsNote)?View.INVISIBLE:View.VISIBLE);
		}
		checkUserInfo();
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(openRightBar){
				showRightView();
				openRightBar = false;
			}
			refreshRemind();
		}
	}
	
	/**
	 * Without a last-connected device id the badges are left unchanged rather than cleared.
	 */
	private void refreshRemind(){
		String deviceId = CommonData.LastConnectedDevice.ObdDeviceId;
		if(!TextUtils.isEmpty(deviceId)){
			setMaintainRemindBadge(getMaintainRemindCount(deviceId));
			setFuelCostRemindBadge(getFcRemindCount(deviceId));
		}
	}
	
	/**
	 * Returns the pending fuel-cost count only when the device's FcRemind switch reads 1. Any
	 * other switch value yields 0, which hides the badge.
	 */
	private int getFcRemindCount(String deviceId){
		int count =0;
		if(RemindManager.Instance.getBusinessRemind(deviceId, "FcRemind") == 1){
			count = RemindManager.Instance.getBusinessRemindCount(deviceId, "FcRemind");
		}
		return count;
	}
	
	/**
	 * Same rule as getFcRemindCount, using the MaintainRemind switch.
	 */
	private int getMaintainRemindCount(String deviceId){
		int count =0;
		if(RemindManager.Instance.getBusinessRemind(deviceId, "MaintainRemind") == 1){
			count = RemindManager.Instance.getBusinessRemindCount(deviceId, "MaintainRemind");
		}
		return count;
	}

	@Override 
	protected void onNewIntent(Intent intent) { 
		Log.i("", "---->OnNewIntent In");
		boolean isshowFunction = true;
		if(intent.getExtras()!=null
				&& "UserNoLogIn".equals(intent.getExtras().getString("type"))){
			isshowFunction = false;
		}
		if(isshowFunction){
			showFunction();
		}
		
		if(intent.getExtras()!=null){
			GeneralUtil.hideKeyboard(mActivity);
			if(intent.getExtras().getString("type")!=null){
				initReturnData(intent);
			}
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * 启动轮询服务
	 */
	private void startRotationService() {
		Intent intent = new Intent();
		intent.setClass(mContext, RotationSerivce.class);
		mContext.startService(intent);
	}
	
	/***
	 * 停止轮询服务
	 */
	private void stopRotationService() {
		Intent intent = new Intent();
		intent.setClass(mContext, RotationSerivce.class);
		mContext.stopService(intent);
	}
	/**
	 * 强制更新
	 */
	@Override
	protected void onForcUpdate(Message msg) {
		String versionUpdateInfoStr = (String) msg.obj;
		if (versionUpdateInfoStr != null) {
			VersionUpdateInfo updateInfo = GsonTool.fromJson(versionUpdateInfoStr, VersionUpdateInfo.class);
			VersionController.getInstance().processUnuseableVersion(updateInfo,mContext,procDialog,updateVersionHandler);
			procDialog.dismiss();
			procDialog.cancel();
			if(ivVersionDot!=null){
				ivVersionDot.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 可以更新但不强制更新
	 */
	@Override
	protected void onCanUpdate(Message msg) {
		// Same flow as onForcUpdate, except procDialog stays open for VersionController to manage.
		String versionUpdateInfoStr = (String) msg.obj;
		if (versionUpdateInfoStr != null) {
			VersionUpdateInfo updateInfo = GsonTool.fromJson(versionUpdateInfoStr, VersionUpdateInfo.class);
			VersionController.getInstance().processUseableAndHasNewVersion(updateInfo,mContext,procDialog,updateVersionHandler);
			if(ivVersionDot!=null){
				ivVersionDot.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 无需更新
	 */
	@Override
	protected void onVersionIsNewest(Message msg) {
		if(ivVersionDot!=null){
			ivVersionDot.setVisibility(View.GONE);
		}
	}
	
	
	
	// 处理来自其他activity返回的数据
	private void initReturnData(Intent intent) {
		if (intent.getExtras().getString("type") != null) {
			try{
				String strType = intent.getExtras().getString("type");
				Log.d("MainActivity", "initReturnData,type:" + strType);
				if (strType.equals("rightBarPlateNo")) {
					String strPlateNo = intent.getExtras()
							.getString("LicensePlateNo");
					/** 向右则表 **/
					JSONObject jsObject = new JSONObject();
					jsObject.put("type", "PlateNo");
					jsObject.put("PlateNo", strPlateNo);
					RightBarViewController.Instance.setParams(jsObject);
				} else if (strType.equals("rightCarModel")) {
					String strCurrentBrand = intent.getExtras().getString(
							"brand");
					String strCurrentClsGroup = intent.getExtras().getString(
							"clsgroup");
					String strCurrentCls = intent.getExtras().getString("cls");
					String strCurrentModel = intent.getExtras().getString(
							"model");
					String strEmssion = intent.getExtras().getString("emssion");

					JSONObject jsObject = new JSONObject();
					jsObject.put("type", "VehicleInfos");
					jsObject.put("brand", strCurrentBrand);
					jsObject.put("clsgroup", strCurrentClsGroup);
					jsObject.put("cls", strCurrentCls);
					jsObject.put("model", strCurrentModel);
					jsObject.put("emssion", strEmssion);
					RightBarViewController.Instance.setParams(jsObject);

					// Only logged. A missing extra appears as the text "null" in the
					// concatenation.
					String strCarModel = strCurrentBrand + strCurrentClsGroup
							+ strCurrentCls + strCurrentModel;
					Log.e("", "strCarModel:" + strCarModel);
				} else if (strType.equals("rightCarBrand")) {
					String strCurrentBrand = intent.getExtras().getString(
							"brand");
					JSONObject jsObject = new JSONObject();
					jsObject.put("type", "VehicleInfosBrand");
					jsObject.put("brand", strCurrentBrand);
					jsObject.put("BrandInfo",
							intent.getExtras().getString("BrandInfo"));
					RightBarViewController.Instance.setParams(jsObject);
				} else if (strType.equals("rightCarCls")) {
					String strCurrentCls = intent.getExtras().getString("cls");
					JSONObject jsObject = new JSONObject();
					jsObject.put("type", "VehicleInfosCls");
					jsObject.put("cls", strCurrentCls);
					jsObject.put("ClsInfo", intent.getExtras().getString("ClsInfo"));
					RightBarViewController.Instance.setParams(jsObject);
				} else if (strType.equals("rightCarEmission")) {
					String strCurrentEmission = intent.getExtras().getString(
							"emission");
					String strCurrentGearbox = intent.getExtras().getString(
							"gearbox");

					JSONObject jsObject = new JSONObject();
					jsObject.put("type", "VehicleInfosEmission");
					jsObject.put("emission", strCurrentEmission);
					jsObject.put("gearbox", strCurrentGearbox);

					jsObject.put("ModelInfo", intent.getExtras().getString("ModelInfo"));
					RightBarViewController.Instance.setParams(jsObject);
				} else if (strType.equals("rightCarOrgin")) {
					String strCurrentOrgin = intent.getExtras().getString(
							"orgin");

					JSONObject jsObject = new JSONObject();
					jsObject.put("type", "VehicleInfosOrgin");
					jsObject.put("orgin", strCurrentOrgin);

					RightBarViewController.Instance.setParams(jsObject);
				} else if (strType.equals("RightCarModel")) {
					String strCurrentModel = intent.getExtras()
							.getString("model");
					String strCurrentFactory = intent.getExtras().getString(
							"factory");

					JSONObject jsObject = new JSONObject();
					jsObject.put("type", "VehicleInfosModel");
					jsObject.put("model", strCurrentModel);
					jsObject.put("factory", strCurrentFactory);
					RightBarViewController.Instance.setParams(jsObject);
				} else if (strType.equals("rightGasType")) {
					String strGasType = intent.getExtras().getString("gastype");

					JSONObject jsObject = new JSONObject();
					jsObject.put("type", "GasLabel");
					jsObject.put("GasLabel", strGasType);
					RightBarViewController.Instance.setParams(jsObject);
				} else if (strType.equals("UserNoLogIn")) {
					// 重新弹出登录显示状态
					if (!isSlideMenuOpen()) {
						mSlideMenu.close(true);
						showLeftView();
						if (viewMainPi.getIsOnLogin()) {
							showAutoLoginDialog();
						} else {
							viewMainPi.setLoginState(false);
						}
					}
				} else if (strType.equals("openRightBar")) {
					Log.d("debug", "--openRightBar in");
					openRightBar = true;
					mSlideMenu.close(true);
					showRightView();
				} else if (strType.equals("LoginName")) {
					// 重新弹出登录显示状态
					showLeftView();
								String loginName = intent.getExtras()
										.getString("LoginName");
					viewMainPi.setLoginEditTextName(loginName);
				} else if (strType.equals("ReturnMain")) {
					// 回到当前主界面
					mSlideMenu.close(true);
				} else if (strType.equals(ACTION_TYPE_VALUE_Services)) {
					//车机点类别信息后返回界面
					CommonData.putString("StartActivity", ACTION_TYPE_VALUE_Services);
					showFunction();
				} else if (strType.equals(ACTION_TYPE_VALUE_TrafficTools)) {
					//车机点类别信息后返回界面
					CommonData.putString("StartActivity", ACTION_TYPE_VALUE_TrafficTools);
					showFunction();
				} else if (strType.equals(ACTION_TYPE_VALUE_Detection)) {
					//车机点类别信息后返回界面
					CommonData.putString("StartActivity", ACTION_TYPE_VALUE_Detection);
					showFunction();
				} else if (strType.equals(ACTION_TYPE_VALUE_OwnerPay)) {
					//车机点类别信息后返回界面
					CommonData.putString("StartActivity", ACTION_TYPE_VALUE_OwnerPay);
					showFunction();
				} else if (strType.equals("showagreement")) {
					//显示最终用户使用协议页面
					isShowAgreement = true;
				} else if(strType.equals("GoToMaintainOfficial")) {
					Intent intentMain = new Intent(mContext, MaintainOfficialActivity.class);
					startActivity(intentMain);
				}
			}catch(Exception e){
				Log.e("error", "返回数据处理",e);
			}
		}
	}

	// 自动登陆
	private void autoLogin(String strUserName, String strPassWord) {
		if (strUserName.length() > 0 && strPassWord.length() > 0) {
			isFirstInLogin = true;
			Log.e("error", "开始自动登录，用户：" + strUserName);
			viewMainPi.autoLogin(strUserName, strPassWord,false);
		}else{
			Log.e("error", "用户名或密码为空，不自动登录");
		}
	}
	
	/**
	 * A positive count is shown as text, so 3 becomes "3". Zero or a negative count hides the
	 * badge and clears it.
	 */
	private void setMaintainRemindBadge(int count) {
		if (count > 0) {
			badgeMainRemind.setVisibility(View.VISIBLE);
			badgeMainRemind.setText(count+"");
		} else {
			badgeMainRemind.setVisibility(View.GONE);
			badgeMainRemind.setText("");
		}
	}
	private void setFuelCostRemindBadge(int count) {
		if (count > 0) {
			badgeMainTodayFuel.setVisibility(View.VISIBLE);
			badgeMainTodayFuel.setText(count+"");
		} else {
			badgeMainTodayFuel.setVisibility(View.GONE);
			badgeMainTodayFuel.setText("");
		}
	}
	
	/**
	 * Only the TrafficTools tab gets the settings title. Every other value, including an empty
	 * one, gets the fixed welcome text.
	 */
	private void setTitle(){
		String show = CommonData.getString("StartActivity");
		if(ACTION_TYPE_VALUE_TrafficTools.equals(show)){
			tvTitle.setText(R.string.activity_main_settings);
		}else{
			tvTitle.setText("欢迎使用掌车宝");
		}
	}

	// 初始化组件
	private void initView() {
		lnlyCenterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.main_activity, null);
		llMainMiddle = (LinearLayout) lnlyCenterView
				.findViewById(R.id.llMainMiddle);
		// MainPiViewController receives MainRefreshHandler, which is how login and logout reach
		// codes 4, 5 and 22.
		viewMainPi = new MainPiViewController(this, this, MainRefreshHandler);
		rtlyPiView = (RelativeLayout) viewMainPi.getView();
		rightBarView = (RelativeLayout) RightBarViewController.Instance
				.getView();
		inner_content=(LinearLayout)lnlyCenterView.findViewById(R.id.inner_content);
		tvTitle = (TextView) lnlyCenterView.findViewById(R.id.tvTitle);
		imvPi = (ImageView) lnlyCenterView.findViewById(R.id.imvPi);
		imvHW = (ImageChangeView) lnlyCenterView.findViewById(R.id.imvHW);
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		
		// 角色：1为左侧菜单，2为右侧菜单，0为内容
		if (rtlyPiView.getParent() != null) {
			((ViewGroup) rtlyPiView.getParent()).removeView(rtlyPiView);
		}
		mSlideMenu.addView(rtlyPiView, new SlideMenu.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		if (rightBarView.getParent() != null) {
			((ViewGroup) rightBarView.getParent()).removeView(rightBarView);
		}
		mSlideMenu.addView(rightBarView, new SlideMenu.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 2));
		
		if (lnlyCenterView.getParent() != null) {
			((ViewGroup) lnlyCenterView.getParent()).removeView(lnlyCenterView);
		}
		mSlideMenu.addView(lnlyCenterView, new SlideMenu.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				0));
		
		mSlideMenu.setPrimaryShadowWidth(20);
		mSlideMenu.setSecondaryShadowWidth(20);
		mSlideMenu.setOnSlideStateChangeListener(this);

		lnlyCover = (LinearLayout) lnlyCenterView.findViewById(R.id.lnlyCover);
		layoutOwnerPay = (RelativeLayout) lnlyCenterView
				.findViewById(R.id.layoutOwnerPay);
		layoutDetection = (RelativeLayout) lnlyCenterView
				.findViewById(R.id.layoutDetection);
		layoutServices = (RelativeLayout) lnlyCenterView
				.findViewById(R.id.layoutServices);
		layoutTrafficTools = (RelativeLayout) lnlyCenterView
				.findViewById(R.id.layoutAbout);

		ivMainTodayFuel = (ImageView)lnlyCenterView
		.findViewById(R.id.ivMainTodayFuel);
		myOwnerPay = (MyDragableSpace) lnlyCenterView
				.findViewById(R.id.myOwnerPay);
		myMainDetection = (MyDragableSpace) lnlyCenterView
				.findViewById(R.id.myMainDetection);
		myMainServices = (MyDragableSpace) lnlyCenterView
				.findViewById(R.id.myMainServices);
		ivMainQueryTP = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainQueryTP);
		ivMainBuyAT = (ImageView) lnlyCenterView.findViewById(R.id.ivMainBuyAT);
		ivMainBuyVT = (ImageView) lnlyCenterView.findViewById(R.id.ivMainBuyVT);
		ivMainTodayFuel = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainTodayFuel);
		ivMainRemind = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainRemind);
		ivMainReport2 = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainReport2);
		ivMainFault2 = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainFault2);
		ivMainCarMeter2 = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainCarMeter2);
		ivMainSystemData = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainSystemData);
		ivMainSmartAlarm = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainSmartAlarm);
		ivMainHandAccount = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainHandAccount);
		ivMainCarWash = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainCarWash);
		ivMainMyService = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainMyService);
		ivMainJoinMerchant = (ImageView) lnlyCenterView
				.findViewById(R.id.ivMainJoinMerchant);
		ivVersionDot = (ImageView) lnlyCenterView.findViewById(R.id.iv_setting_dot);
		Log.e("dbg", "ivVersionDot:"+ivVersionDot);
		ivServiceDot = (ImageView) lnlyCenterView.findViewById(R.id.iv_service_dot);
		Log.e("dbg", "ivServiceDot:"+ivServiceDot);

		badgeMainReport2 = (TextView) lnlyCenterView
				.findViewById(R.id.badgeMainReport2);
		badgeMainTodayFuel = (TextView) lnlyCenterView
				.findViewById(R.id.badgeMainTodayFuel);
		badgeMainNew = (TextView) lnlyCenterView
				.findViewById(R.id.badgeMainCarWash);
		badgeMainNew2 = (TextView) lnlyCenterView
				.findViewById(R.id.badgeMainMyService);
		badgeMainRemind = (TextView) lnlyCenterView
				.findViewById(R.id.badgeMainRemind);
		
		lnlyCover.setOnClickListener(this);
		ivMainTodayFuel.setOnClickListener(this);//显示今日油耗
		imvPi.setOnClickListener(this);
		imvHW.setOnClickListener(this);
		layoutDetection.setOnClickListener(this);
		layoutServices.setOnClickListener(this);
		layoutOwnerPay.setOnClickListener(this);
		layoutTrafficTools.setOnClickListener(this);
		
		ivMainQueryTP.setOnClickListener(this);
		ivMainBuyAT.setOnClickListener(this);
		ivMainBuyVT.setOnClickListener(this);
		
		ivMainTodayFuel.setOnClickListener(this);
		ivMainRemind.setOnClickListener(this);
		ivMainReport2.setOnClickListener(this);
		ivMainFault2.setOnClickListener(this);
		ivMainCarMeter2.setOnClickListener(this);
		
		ivMainSystemData.setOnClickListener(this);
		ivMainSmartAlarm.setOnClickListener(this);
		ivMainHandAccount.setOnClickListener(this);
		
		ivMainCarWash.setOnClickListener(this);
		ivMainMyService.setOnClickListener(this);
		ivMainJoinMerchant.setOnClickListener(this);

		// procDialog is used by the version callbacks; onForcUpdate dismisses it.
		procDialog = new ProgressDialog(mContext);
	}
	
	/**
	 * Creates the listener only once. On a Home press it posts the persistent notification. A
	 * failure to register is logged and does not stop onCreate.
	 */
	private void initHomeKeyLinstener(){
		try{
			if (mHomeWatcher == null) {
				mHomeWatcher = new HomeKeyListener(mContext);
			}
			mHomeWatcher.setOnHomePressedListener(new HomeKeyListener.OnHomePressedListener() {

				@Override
				public void onHomePressed() {
					setNotificationAuto();
					Log.e("", "onHomePressed");
				}

				@Override
				public void onHomeLongPressed() {
					Log.e("", "onHomeLongPressed");
				}
			});
			mHomeWatcher.startWatch();
		} catch (Exception e) {
			Log.e("error", "注册home键监听出错",e);
		}
	}
	
	/**
	 * Stores implementation class names as JVM-wide system properties, keyed by the names shown.
	 * They last as long as the process.
	 */
	private void setSystemPropreties(){
		System.setProperty("sys.ccb.api_impl_class." + VcExecutor.class.getName(), SimpleVcExecutor.class.getName());
		System.setProperty("event_producer", EventProducer.class.getName());
	}

	private void showLeftView() {
		mSlideMenu.open(false, true);
	}

	/**
	 * The right bar is resumed before it opens. onSlideOffsetChange pauses it again once the menu
	 * slides back under 0.2.
	 */
	private void showRightView() {
		RightBarViewController.Instance.onResume();
		mSlideMenu.open(true, true);
	}
	
	private boolean isSlideMenuOpen(){
		return mSlideMenu.isOpen();
	}

	/**
	 * Restores the panel for the stored tab. Detection also refreshes the report badge, and an
	 * empty value falls back to OwnerPay. Any other unknown value leaves the screen as it is.
	 */
	private void showFunction() {
		String show = CommonData.getString("StartActivity");
		Log.e("", "显示功能及底部选中按钮 in:" + show);
		if (show.equals(ACTION_TYPE_VALUE_Services)) {
			showServices();
		} else if (show.equals(ACTION_TYPE_VALUE_TrafficTools)) {
			showTrafficTools();
		} else if (show.equals(ACTION_TYPE_VALUE_Detection)) {
			setAccltRemindBadge();
			showDetection();
		} else if (show.equals(ACTION_TYPE_VALUE_OwnerPay)) {
			showOwnerPay();
		}
		if ("".equals(show)) {
			showOwnerPay();
		}
	}

	/**
	 * Each show method makes one of the three tile groups visible, hides the other two, and marks
	 * only its own bottom button as selected. All except showServices log an analytics event.
	 */
	private void showOwnerPay() {
		EventProducer.getInstance().produceEvent("agency_intoagency");
		llMainMiddle.setVisibility(View.VISIBLE);
		myOwnerPay.setVisibility(View.VISIBLE);
		myMainDetection.setVisibility(View.GONE);
		myMainServices.setVisibility(View.GONE);

		layoutOwnerPay.setSelected(true);
		layoutDetection.setSelected(false);
		layoutServices.setSelected(false);
		layoutTrafficTools.setSelected(false);

		tvTitle.setText(R.string.activity_main_welcome_to_cichebao);
		imvPi.setVisibility(View.VISIBLE);
		imvHW.setVisibility(View.VISIBLE);
	}

	private void showDetection() {
		EventProducer.getInstance().produceEvent("test_intotest");
		llMainMiddle.setVisibility(View.VISIBLE);
		myMainDetection.setVisibility(View.VISIBLE);
		myMainServices.setVisibility(View.GONE);
		myOwnerPay.setVisibility(View.GONE);

		layoutDetection.setSelected(true);
		layoutServices.setSelected(false);
		layoutOwnerPay.setSelected(false);
		layoutTrafficTools.setSelected(false);

		tvTitle.setText(R.string.activity_main_welcome_to_cichebao);
		imvPi.setVisibility(View.VISIBLE);
		imvHW.setVisibility(View.VISIBLE);
	}

	private void showServices() {
		llMainMiddle.setVisibility(View.VISIBLE);
		myMainDetection.setVisibility(View.GONE);
		myMainServices.setVisibility(View.VISIBLE);
		myOwnerPay.setVisibility(View.GONE);

		layoutDetection.setSelected(false);
		layoutServices.setSelected(true);
		layoutOwnerPay.setSelected(false);
		layoutTrafficTools.setSelected(false);

		tvTitle.setText(R.string.activity_main_welcome_to_cichebao);
		imvPi.setVisibility(View.VISIBLE);
		imvHW.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the settings screen instead of switching panels. onNewIntent calls showFunction, so
	 * while "StartActivity" holds TrafficTools every such intent opens settings again.
	 */
	private void showTrafficTools() {
		EventProducer.getInstance().produceEvent("about_intoabout");
		Intent intent = new Intent(mContext, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * The adapter reports zero pages until processAdData fills adModel.
	 */
	private void showSlideViews() {
		viewPager = (ViewPager) findViewById(R.id.image_slide_page);
		slideImageAdapter = new SlideImageAdapter();
		viewPager.setAdapter(slideImageAdapter);
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}
	/**
	 * 请求广告信息
	 */
	private void requestAd(){
		new Thread(){
			@Override
			public void run(){
				SC1096GetAds ads = new SC1096GetAds();
				String adinfos = ads.execute();
				if(adinfos!=null){
					MainRefreshHandler.obtainMessage(GET_ADINFO_SUCCESS, adinfos).sendToTarget();
				}else{//没有返回数据,取本地缓存
					MainRefreshHandler.obtainMessage(GET_ADINFO_FAIL, adinfos).sendToTarget();
				}
			}
			
		}.start();
	}
	
	/**
	 * Creates the VolleyWrap the first time an image loads, with the picture cache directory.
	 * onDestroy releases it.
	 */
	private void loadImage(String url,NetworkImageView imageView){
		if(volleyWrap == null){
			//初始化volleywrap，主要为加载图片
			volleyWrap = new VolleyWrap(mContext, GetPictureUtil.getVolleyCacheFile());
		}
		imageView.setImageUrl(url, volleyWrap.getmImageLoader());
	}
	
	/**
	 * Ads with no skip URL are not clickable targets: a null ad or an empty URL opens nothing.
	 */
	private void skipToAdWeb(AdModel.AdInfo adInfo){
		if(adInfo!=null && !TextUtils.isEmpty(adInfo.getSkipUrl())){
			Intent intent = new Intent(MainActivity.this, AdWebActivity.class);
			intent.putExtra("skipUrl", adInfo.getSkipUrl());
			intent.putExtra("description", adInfo.getDescription());
			intent.putExtra("title", adInfo.getTitle());
			intent.putExtra("imageUrl", adInfo.getImageUrl());
			GeneralUtil.startActivityWithAnimIn(MainActivity.this, intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 底部点击事件
			case R.id.layoutOwnerPay :// 车主办
				// Tab taps write "StartActivity" so that showFunction and setTitle restore the
				// same tab after a new intent.
				isInDiagTab = false;
				CommonData.putString("StartActivity", ACTION_TYPE_VALUE_OwnerPay);
				showOwnerPay();
				break;
			case R.id.layoutDetection :
				CommonData.putString("StartActivity", ACTION_TYPE_VALUE_Detection);
				showDetection();
				setAccltRemindBadge();
				isInDiagTab = true;
				break;
			case R.id.layoutServices :
				CommonData.putString("StartActivity", ACTION_TYPE_VALUE_Services);
				showServices();
				isInDiagTab = false;
				break;
			case R.id.layoutAbout :// 关于 更多
				showTrafficTools();
				break;
			case R.id.imvPi :
				// Marking the tap lets onSlideOffsetChange see that this open came from a button,
				// so it doesn't run initPi or showCarDeviceView a second time when the menu
				// reaches the edge.
				isClickSideBtn = true;
				initPi();
				break;
			case R.id.imvHW :
				isClickSideBtn = true;
				/** 向右则表 **/
				showCarDeviceView();
				break;
			case R.id.lnlyCover :
				lnlyCover.setVisibility(View.GONE);
				break;
			// 检测点击事件
			case R.id.ivMainTodayFuel://查询今日油耗
				goToTodayCost();
				break;
			case R.id.ivMainRemind://维保提示
				gotoMaintain();
				break;
			case R.id.ivMainReport2://行程报告
				gotoPropertyReport();
				break;
			case R.id.ivMainFault2://故障代码
				gotoErrorCode();
				break;
			case R.id.ivMainCarMeter2://电子仪表盘
				gotoDashboard();
				break;
			case R.id.ivMainSystemData://系统数据
				goToSystemData();
				break;
			case R.id.ivMainSmartAlarm://智能报警
				gotoSmartAlarm();
				break;
			case R.id.ivMainHandAccount:
				gotoHandAccount();
				break;
				
			// 车主办点击事件
			//违章代办
			case R.id.ivMainQueryTP:
				// The owner-pay items store OwnerPay again so the tab is restored when the user
				// comes back from the business screen.
				CommonData.putString("StartActivity", ACTION_TYPE_VALUE_OwnerPay);
				queryCarInfos(BusinessType.QueryTp.name());
				break;
			//购买交强
			case R.id.ivMainBuyAT:
				CommonData.putString("StartActivity", ACTION_TYPE_VALUE_OwnerPay);
				queryCarInfos(BusinessType.BuyAT.name());
				break;
			//购买商业险
			case R.id.ivMainBuyVT:
				CommonData.putString("StartActivity", ACTION_TYPE_VALUE_OwnerPay);
				queryCarInfos(BusinessType.BuyVT.name());
				break;

			// 服务点击事件
			case R.id.ivMainCarWash:
				GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, CarwashMainActivity.class));
				break;
			case R.id.ivMainMyService:
				if(!UserUtil.isUserLogin()){
					showLoginDialog();
					// Returns instead of breaking only to skip the launch; nothing follows the
					// switch.
					return;
				}
				GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, MyServiceMainActivity.class));
				break;
			case R.id.ivMainJoinMerchant:
				GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, JoinMerchantActivity.class));
				break;
			default :
				break;
		}
	}

	private void gotoErrorCode() {
		if(!UserUtil.isUserLogin()){
			showLoginDialog();
		}else{
			startActivity(new Intent(mContext, FaultCheckActivity.class));
		}
	}
	
	//查询今日油耗
	private void goToTodayCost(){
		if(!UserUtil.isUserLogin()){
			showLoginDialog();
			return;
		}
		
		Intent intent=null;
		if(getFcRemindCount(CommonData.LastConnectedDevice.ObdDeviceId)>0){
			intent = new Intent(mContext,FuelConsumptionRemindActivity.class);
		}else{
			intent = new Intent(mContext, FuelConsumpteMainActivity.class);
		}
		GeneralUtil.startActivityWithAnimIn(mContext,intent);
		CommonData.putString(Vars.UnReadNewFuelConsumptionCount.name(), "0");
		setAccltRemindBadge();
	}
	
	//维保
	private void gotoMaintain() {
		try {
			if (!UserUtil.isUserLogin()) {
				showLoginDialog();
			} else {
				String lpno = CommonData.LastConnectedDevice.Lpno;
				if(TextUtils.isEmpty(lpno)){
					Toast.makeText(mContext, "您的爱车从未连接掌车宝设备！", Toast.LENGTH_SHORT).show();
					showRightView();
				}else{
					SocketUtil socketUtil = new SocketUtil();
					JSONObject jsParam = new JSONObject();
					String userId = CommonData.getString(Vars.UserId.name());
					String sn = CommonData.LastConnectedDevice.ObdSn;
					jsParam.put("UserId", userId);
					jsParam.put("Sn", sn);
					socketUtil.sendAndBack("1084", jsParam, maintainAlarmHandler);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 进入仪表盘
	private void gotoDashboard() {
		if (!UserUtil.isUserLogin()) {
			showLoginDialog();
		} else {
			startActivity(new Intent(mContext, MeterMainActivity.class));
		}
	}

	// 进入车况报告
	private void gotoPropertyReport() {
		if (!UserUtil.isUserLogin()) {
			showLoginDialog();
		} else {
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, PerformanceMainActivity.class));
			CommonData.putString(Vars.UnReadNewAccelerationCount.name(), "0");
			setAccltRemindBadge();
		}
	}

	// 进入系统数据
	private void goToSystemData() {
		if (!UserUtil.isUserLogin()) {
			showLoginDialog();
		} else {
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, SystemDataActivity.class));
		}
	}

	// 进入手账，需系统时间正确
	private void gotoHandAccount() {
		if (!UserUtil.isUserLogin()) {
			showLoginDialog();
		} else if (!HandAccountMainActivity.checkIsTimeLegal()) {
			Toast.makeText(CcbApplication.getCcbApplicationContext(),
					"当前手机系统时间和真实时间相差太远，请先校对时间！", Toast.LENGTH_SHORT).show();
		} else {
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext,HandAccountMainActivity.class));
		}
	}

	private void gotoSmartAlarm() {
		if (!UserUtil.isUserLogin()) {
			showLoginDialog();
		} else {
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, SmartAlarmActivity.class));
		}
	}

	// 引导覆盖页
	private void showCoverView() {
		if (mainCoverClickTimes == 0) {// 弹引导
			if(isSlideMenuOpen()){
				mSlideMenu.close(true);
			}
			guideDialog.show();
			rllyMainCoverTopBar.setVisibility(View.VISIBLE);
			rllyMainCoverBottom.setVisibility(View.GONE);
			mainCoverClickTimes++;
		} else if (mainCoverClickTimes == 1) {
			rllyMainCoverTopBar.setVisibility(View.GONE);
			rllyMainCoverBottom.setVisibility(View.VISIBLE);
			mainCoverClickTimes = -1;
		} else if (mainCoverClickTimes == -1) {
			isShowAgreement = false;
			guideDialog.dismiss();
			com.zendeza.ccbad.util.SharedPreferencesUtil.putString(mContext,
					"PrefData", Vars.ShowGuideView.name(), GeneralUtil.getAppVersion(mContext));
			CommonData.putString("StartActivity", ACTION_TYPE_VALUE_OwnerPay);
			showOwnerPay();
		}
	}
	
	/**
	 * The dialog object is created once and reused. Its Cancel button calls setCancelAutoLogin. On
	 * SDK 16 and lower the window gets explicit position, size and dim values; newer versions call
	 * setBackGroundEnble instead.
	 */
	private void showAutoLoginDialog(){
		if(mFirstLinkDialog==null){
			mFirstLinkDialog = new MyFirstLinkDialog(mContext);
		}
		String msg = "正在自动登录";
		if (!GeneralUtil.isNetworkAvailable()) {
			mFirstLinkDialog.setSubMessge("(网络不可用)");
		}
		mFirstLinkDialog.setMessage(msg);
		mFirstLinkDialog.setPositiveButtonTextSize(18);
		mFirstLinkDialog.setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewMainPi.setCancelAutoLogin();
			}
		});
		// 设置或取消透明显示
		int version = Build.VERSION.SDK_INT;
		if (version <= 16) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = -200;
			params.y = 0;
			params.height = 330;
			params.width = 360;
			params.alpha = 120f;
			params.dimAmount = 1.0f;
			mFirstLinkDialog.setParams(params);
		} else {
			mFirstLinkDialog.setBackGroundEnble();
		}
		mFirstLinkDialog.setProgrssBarVisibility(true);
		mFirstLinkDialog.show();
		viewMainPi.setTranslateCover();
	}

	// pi
	private void initPi() {
		String userId = CommonData.getString("UserId");
		Log.e("", "---->userId:" + userId);
		if (viewMainPi.getIsOnLogin()) {
			showLeftView();
			showAutoLoginDialog();
		} else if (userId != null && !userId.equals("")) {
			//不在登录中，本地已保存用户信息，不重复登录，检查后再处理界面
			if (!isSlideMenuOpen()) {
				showLeftView();
				checkUserInfo();
			}else{
				showLeftView();
			}
		} else {
			viewMainPi.setLoginState(false);
			showLeftView();
		}
	}
	
	/**
	 * 检查用户信息
	 */
	private void checkUserInfo(){
		if(IscheckUserInfo.compareAndSet(false, true)){
			try{
				String reqSerCode = "1026";
				String userId = CommonData.getString(Vars.UserId.name());
				JSONObject jsParams = new JSONObject();
				jsParams.put("UserId",userId );
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, checkUserInfoHandler);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * "0000" marks the user online, maps the whole reply onto UserData with Gson and fills the
	 * account panel. "1006" also opens the panel in the logged-out state and marks the user
	 * offline. Any other code only marks the user offline, and a null reply changes nothing.
	 */
	protected void processRespCheckUserInfo(JSONObject jsResp){
		if(jsResp!=null){
			String stateCode = jsResp.optString("StateCode");
			if ("0000".equalsIgnoreCase(stateCode)) {
				UserUtil.setUserOnline();
				Gson gson = new Gson();
				UserData userData = gson.fromJson(jsResp.toString(), UserData.class);
				viewMainPi.setLoginState(true);
				viewMainPi.loginSuccessView.fillUserData(userData);
				if (isFirstInLogin) {// 只有有用户名密码且第一次打开显示
					isFirstInLogin = false;
				}
			} else if(stateCode.equals("1006")){
				viewMainPi.setLoginState(false);
				showLeftView();
				UserUtil.setUserOffline();
			}else{
				UserUtil.setUserOffline();
			}
		}
	}

	/**
	 * 进入查询车辆信息页面
	 * @param businessType 
	 */
	private void queryCarInfos(String businessType) {
		if (!UserUtil.isUserLogin()) {
			showLoginDialog();
		} else if (BusinessType.QueryTp.name().endsWith(businessType)) {
			Intent intent = new Intent(mContext,
					QueryViolationCarInfoActivity.class);
			intent.putExtra(BusinessType.class.getName(), businessType);
			GeneralUtil.startActivityWithAnimIn(mContext, intent);
		} else {
			Intent intent = new Intent(mContext,
					OpCarActivity.class);
			intent.putExtra(BusinessType.class.getName(), businessType);
			GeneralUtil.startActivityWithAnimIn(mContext, intent);
		}
	}

	// 检测标志
	private void setFialLink() {
		if (imvHW.isLinking()) {
			imvHW.setStopLoadLinking();
			imvHW.setFailLink();
		} else {
			imvHW.setFailLink();
		}
	}

	private void setSuccessLink() {
		if (imvHW.isLinking()) {
			imvHW.setStopLoadLinking();
			imvHW.setSuccessLink();
		} else {
			imvHW.setSuccessLink();
		}
	}

	/**
	 * Does nothing when the animation is already running, so repeated Flashing signals don't
	 * restart it.
	 */
	private void setStartLinking() {
		if(!imvHW.isLinking()){
			imvHW.setLoadLinking();
		}
	}

	private void setUnLink() {
		if (imvHW.isLinking()) {
			imvHW.setLoadLinking();
			imvHW.setUnLink();
		} else {
			imvHW.setUnLink();
		}
	}

	/**
	 * Stops the polling service and detaches from Robot, closes the right bar, switches Bluetooth
	 * off if the user chose that, and shuts down the analytics cache. Only then does it finish
	 * this activity and call the app-wide exit. An exception partway through is logged, and the
	 * remaining steps are skipped.
	 */
	private void exitApp() {
		try {
			Log.e("error", "退出掌车宝");
			stopRotationService();
			Robot.instance.removeOnMileageStateChangedListener(this);
			RightBarViewController.Instance.close();
			closeBluetoothIfNecessary();
			CacheRepository.getInstance().exit();
			this.finish();
			BootActivityUtil.exitApp(mContext);
		} catch (Exception e) {
			Log.e("error", "退出掌车宝出错",e);
		}
	}

	//设置行程报告红点提示
	private void setAccltRemindBadge() {
		String strNewAcceCount = CommonData
				.getString(Vars.UnReadNewAccelerationCount.name());
		if (!(strNewAcceCount.equals("") || strNewAcceCount.equals("0"))) {
			badgeMainReport2.setVisibility(View.VISIBLE);
			badgeMainReport2.setText(strNewAcceCount);
		} else {
			badgeMainReport2.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the carousel from JSON: AdModel parses the ads, and the dot array and dot views are
	 * recreated at that length as 20 × 20 indicators. Because the adapter returns POSITION_NONE,
	 * notifyDataSetChanged rebuilds every page. Empty data is ignored and the previous ads stay.
	 */
	private void processAdData(String data){
		if(!TextUtils.isEmpty(data)){
			if(adModel==null){
				adModel = new AdModel();
			}
			adModel.setAdInfos(data);
			int length = adModel.adInfos.size();
			imageCircleViews = new ImageView[length];
			if(imageCircleView==null){
				imageCircleView = (ViewGroup)lnlyCenterView.findViewById(R.id.layout_circle_images);
			}
			slideLayout = new SlideImageLayout(this);//加载广告的显示界面
			slideLayout.setCircleImageLayout(length);
			imageCircleView.removeAllViews();
			for(int i=0; i<length; i++){
				imageCircleViews[i] = slideLayout.getCircleImageLayout(i);
				imageCircleView.addView(slideLayout.getLinearLayout(imageCircleViews[i], 20, 20));
			}
			if(slideImageAdapter!=null){
				slideImageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 打开车机View界面
	 */
	private void showCarDeviceView() {
		try {
			// 判断是否已登陆
			if (!UserUtil.isUserLogin()) {
				//弹出提示窗口
				showLoginDialog();
			} else {
				showRightView();
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "错误：" + e, Toast.LENGTH_LONG).show();
		}
	}
	
	//弹出提示窗口
	private void showLoginDialog(){
		MyDialog mDialg = new MyDialog(mContext);
		mDialg.setCancelable(false);
		mDialg.setTitle("温馨提示");
		mDialg.setMessage("您未登录掌车宝，请先登录...");
		mDialg.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSlideMenu.close(true);
				showLeftView();
				if (viewMainPi.getIsOnLogin()) {
					showAutoLoginDialog();
				} else {
					viewMainPi.setLoginState(false);
				}
			}
		});
		mDialg.show();
	}
	
	private void getBitmap(){
		window_width_HardWare = getWindowManager().getDefaultDisplay().getWidth();
		button_width_HardWare = (int)window_width_HardWare;
		if(bitmapHardWare!=null){
			bitmapHardWare.recycle();
		}
		bitmapHardWare=Bitmap.createBitmap(inner_content.getWidth(), inner_content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c1 = new Canvas(bitmapHardWare);
		inner_content.draw(c1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("error", "销毁主界面");
		try {
			if(mSlideMenu!=null){
				mSlideMenu.removeAllViews();
			}
			unregisterServiceReceiver();
			mHomeWatcher.stopWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AnalyticsFactory.getAnalytics().destroySession();
		if(socketUtil!=null){
			socketUtil.stopSocketThread();
		}
		HandlerUtil.remove(MainRefreshHandler);
		HandlerUtil.remove(checkUserInfoHandler);
		HandlerUtil.remove(maintainAlarmHandler);
		HandlerUtil.remove(updateVersionHandler);
		
		if (volleyWrap != null) {
			volleyWrap.release();
		}
		if(xFinstall!=null){
			xFinstall.release();
		}
		if(speakHelper!=null){
			speakHelper.release();
			speakHelper = null;
		}
		if (guideDialog != null) {
			guideDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		stopAdRoundRobin();
	}
	
	//设置通知
	private void setNotificationAuto(){
		String msg;
		boolean isOpenRightBar;
		
		if(Robot.instance.isStartedMileage()){
			msg = "里程正在收集中";
			isOpenRightBar = true;
		}else{
			msg = "掌车宝后台运行中";
			isOpenRightBar = false;
		}
		NotificationUtil.setNotification(mContext, "掌车宝", "掌车宝", msg, false, isOpenRightBar);
	}
	
	/**
	 * 返回到 Home 界面
	 */
	private void returnHome() {
		 Intent intent= new Intent();
		 intent.setAction("android.intent.action.MAIN");
		 intent.addCategory("android.intent.category.HOME");
		 startActivity(intent);
		 setNotificationAuto();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e("", "event:" + event.getKeyCode());
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			final boolean isOpen = isSlideMenuOpen();
			if(!isOpen){
				returnHome();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void onSlideStateChange(int slideState) {
		isSlideRight = false;
		switch (slideState) {
			case 4 :
				isSlideRight = true;
				break;
			default :
				break;
		}
	}

	/**
	 * Runs only while the menu is not open. A full swipe to 1.0 opens the account panel and logs
	 * an event; a full swipe to -1.0 opens the device bar. Either path is skipped if a button tap
	 * started the slide.
	 */
	public void onSlideOffsetChange(float offsetPercent) {
		if(!isSlideMenuOpen()){
			if (!isFirstScrollSideEnd && offsetPercent == 1.0f && !isClickSideBtn) {
				initPi();
				isFirstScrollSideEnd = true;
				EventProducer.getInstance().produceEvent("my_intomy");
			} else if (!isFirstScrollSideEnd && offsetPercent == -1.0f && !isClickSideBtn) {
				showCarDeviceView();
				isFirstScrollSideEnd = true;
			}

			// && binds tighter than ||, so each side is tested on its own. Example: after an edge
			// action, an offset of 0.15 resets both flags, pauses the right bar, closes the
			// first-link dialog through message 8 and hides the keyboard.
			if (isFirstScrollSideEnd && Math.abs(offsetPercent) < 0.2 || isClickSideBtn && Math.abs(offsetPercent) < 0.2) {
				isFirstScrollSideEnd = false;
				isClickSideBtn = false;
				
				RightBarViewController.Instance.onPause();
				MainRefreshHandler.sendEmptyMessage(8);
				GeneralUtil.hideKeyboard(mActivity);
			}
		}
	}
	
	public void onPerformContentClick(){
		mSlideMenu.performContentClick();
	}

	/**
	 * MileageBegined and Flameout only post notifications. MileageEnded also refreshes the badges
	 * and reminds, speaks a summary after 2000 ms, and may show a medal. Each speed, fatigue and
	 * idle alert is spoken only if its SmartAlarm preference is on, and every preference defaults
	 * to off.
	 */
	@Override
	public void onMonitoredStateChanged(MonitoredStates state, Intent intent) {
		Log.d("debug", "onMileageStateChanged,state:" + state);
		String mileageName ;
		switch(state){
			case MileageBegined:
				mileageName = intent.getExtras().getString(Vars.MileageName.name());
				NotificationUtil.setNotification(mContext, "开启新里程", mileageName, "里程已成功开启，正在收集里程数据。", true, true);
				Log.e("error", "开启新里程");
				break;
			case MileageEnded:
				String accumulativeMileage = intent.getExtras().getString(BusinessDataType.AccumulativeMileage.name());
				String mileageEstimateFuelCost = intent.getExtras().getString(BusinessDataType.MileageEstimateFuelCost.name());
				String travelLen = intent.getExtras().getString(BusinessDataType.TravelLen.name());
				mileageName = intent.getExtras().getString(Vars.MileageName.name());
				String maId = intent.getExtras().getString(BusinessDataType.MaId.name());
				String msg = String.format("你已成功收集了一段里程，行程%s公里，油费%s元。", accumulativeMileage, mileageEstimateFuelCost);
				NotificationUtil.setNotification(mContext, "里程结束", mileageName, msg, true, false);
				MainRefreshHandler.sendEmptyMessage(7);
				RemindManager.Instance.refreshBusinessRemind(CommonData.LastConnectedDevice.ObdDeviceId);
				// The 2000 ms delay goes through MainRefreshHandler, so the speech runs on the UI
				// thread after the end-of-mileage notification has been posted.
				MainRefreshHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						speekMileageSnapshot(accumulativeMileage, travelLen, mileageEstimateFuelCost);
					}
				}, 2000) ;
				if(MedalManager.getInstance().getInSpecialActivity(mContext)!=2){
				MedalManager.getInstance().showMedalOrRanking(maId, this, MainRefreshHandler);
				}
				break;
			case Flameout:
				NotificationUtil.setNotification(mContext, "连接行车电脑成功", "已连接行车电脑",
						"车辆未点火。", true, true);
				break;
			case SpeedAbove60:
				if (PersistenceUtil.getBoolean(SmartAlarmActivity.SPEED_ABOVE_60, false)) {
					speakSpeeding(60);
				}
				break;
			case SpeedAbove80:
				if (PersistenceUtil.getBoolean(SmartAlarmActivity.SPEED_ABOVE_80, false)) {
					speakSpeeding(80);
				}
				break;
			case SpeedAbove100:
				if (PersistenceUtil.getBoolean(SmartAlarmActivity.SPEED_ABOVE_100, false)) {
					speakSpeeding(100);
				}
				break;
			case SpeedAbove120:
				if (PersistenceUtil.getBoolean(SmartAlarmActivity.SPEED_ABOVE_120, false)) {
					speakSpeeding(120);
				}
				break;
			case FatigueDriving:
				// Hours 2, 4 and 6 each depend on their own preference. Seven hours or more is
				// always spoken, while 3 and 5 are never spoken.
				int drivingHours = intent.getExtras().getInt(Vars.DrivingHours.name());
				if (drivingHours == 2) {
					if (PersistenceUtil.getBoolean(SmartAlarmActivity.DRIVE_2_HOURS, false)) {
						speakFatigueDriving(drivingHours);
					}
				} else if (drivingHours == 4) {
					if (PersistenceUtil.getBoolean(SmartAlarmActivity.DRIVE_4_HOURS, false)) {
						speakFatigueDriving(drivingHours);
					}
				} else if (drivingHours == 6) {
					if (PersistenceUtil.getBoolean(SmartAlarmActivity.DRIVE_6_HOURS, false)) {
						speakFatigueDriving(drivingHours);
					}
				} else if (drivingHours >= 7){
					speakFatigueDriving(drivingHours);
				}
				break;
			case LongIdle:
				int idleMunite = intent.getExtras().getInt(Vars.IdleMinutes.name());
				if (PersistenceUtil.getBoolean(SmartAlarmActivity.IDLE_PER_10_MINUTE, false)) {
					speakLongIdle(idleMunite);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 提示语音
	 * @param mileage 行程里程(公里)
	 * @param travelLen 行车时间
	 * @param eCost 油费
	 */
	private void speekMileageSnapshot(String mileage, String travelLen, String eCost){
		//未静音且开启里程播报时播报
		if(preferencesUtil.getBoolean(Vars.Mute.name(), false)==false
				&& preferencesUtil.getBoolean(Vars.VoiceMile.name(), false)){
			//行程收集完后播报
			String msg = "本次行程%s公里，用时%s，油费%s元。";
			// A mileage or cost below 1, such as "0.4", is spoken as less than 1, and a travel
			// length below 60 as less than a minute. Larger values go through the formatters.
			String sMileage, sTime, sCost;
			if(NumberUtil.toDouble(mileage)<1){
				sMileage = "不足1";
			}else{
				sMileage = StringUtil.formatDouble0Decimal(mileage);
			}
			
			if(NumberUtil.toDouble(travelLen)<60){
				sTime = "不足1分钟";
			}else{
				sTime = DateUtil.convertChineseMinuteFormatTime(NumberUtil.toLong(travelLen));
			}
			
			if(NumberUtil.toDouble(eCost)<1){
				sCost = "不足1";
			}else{
				sCost = StringUtil.formatDouble0Decimal(eCost);
			}
			// Speaks only if the speech helper exists. The mute and VoiceMile preferences are
			// checked above.
			if(speakHelper!=null){
				speakHelper.startSpeaking(String.format(msg, sMileage, sTime, sCost), 0);
			}
		}
	}
	
	/**
	 * 提示超速语音
	 */
	private void speakSpeeding(int theSpeedLimit) {
		// The preference that allowed this alert was checked by the caller; here only mute and
		// helper availability are tested.
		if(preferencesUtil.getBoolean(Vars.Mute.name(), false)==false 
				&& speakHelper!=null){
			String msg = "车速超过"+theSpeedLimit;
			speakHelper.startSpeaking(msg, 0);
		}
	}
	
	/**
	 * 提示疲劳驾驶语音
	 * 
	 * @param hours
	 *            驾驶时长（按小时计算）
	 */
	private void speakFatigueDriving(int hours) {
		if(preferencesUtil.getBoolean(Vars.Mute.name(), false)==false 
				&& speakHelper!=null){
			String msg = "您已驾驶" + hours + "小时，请注意休息。";
			speakHelper.startSpeaking(msg, 0);
		}
	}
	
	/**
	 * 持续怠速语音
	 * 
	 * @param minutes
	 *            怠速分钟数
	 */
	private void speakLongIdle(int minutes) {
		if(preferencesUtil.getBoolean(Vars.Mute.name(), false)==false 
				&& speakHelper!=null){
			String msg = "持续怠速" + minutes + "分钟，建议熄火等人。";
			speakHelper.startSpeaking(msg, 0);
		}
	}

	/**
	 * On each page change, the selected dot gets the focused drawable and every other dot the
	 * normal one. The selected index must be less than imageCircleViews.length.
	 */
	class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < imageCircleViews.length; i++) {
				imageCircleViews[index].setBackgroundResource(R.drawable.page_indicator_focused);
				if (index != i) {
					imageCircleViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}
	
	/**
	 * The page count follows adModel, and is 0 until the first ad data arrives. getItemPosition
	 * returns POSITION_NONE, so each notifyDataSetChanged destroys and recreates every page.
	 */
	class SlideImageAdapter extends PagerAdapter{
		private final List<View> pageViews = new ArrayList<View>();

		@Override
		public int getCount() {
			return adModel==null?0:adModel.adInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			LinearLayout imageLinerLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			NetworkImageView iv = new NetworkImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageLinerLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					skipToAdWeb(adModel.adInfos.get(position));
				}
			});
			imageLinerLayout.addView(iv, imageLinerLayoutParames);
			((ViewPager)container).addView(imageLinerLayout);
			pageViews.add(imageLinerLayout);
			loadImage(adModel.adInfos.get(position).getImageUrl(), iv);
			return imageLinerLayout;
		}
	}
	
	/**
	 * Only runs when the CloseBluetooth preference is true, which it is not by default. A failure
	 * is logged so exitApp can go on.
	 */
	private void closeBluetoothIfNecessary(){
		boolean isClose = preferencesUtil.getBoolean(Vars.CloseBluetooth.name(), false);
		if(isClose){
			try {
				BluetoothManager manager = BluetoothManager.getInstance();
				if(manager.isEnabled()){
					manager.disable();
				}
			} catch (Exception e) {
				Log.e("error", "退出app时关闭蓝牙出错",e);
			}
		}
	}
	
	@Override
	public void onRightBarSignalLightChanged(RightBarSignalLight light) {
		switch(light) {
		case Flashing:
			setStartLinking();
			break;
		case NotShine:
			setFialLink();
			break;
		case White:
			setSuccessLink();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRemindChanged (String deviceId, String business, int count) {
		//收到通知
		if("MaintainRemind".equals(business)
				||"OfficialMntRemind".equals(business)){
			MainRefreshHandler.obtainMessage(17, count).sendToTarget();
		}else if("FcRemind".equals(business)){
			MainRefreshHandler.obtainMessage(18, count).sendToTarget();
		}
	}
	
	private Timer timer;
	/**
	 * Schedules a java.util.Timer with no initial delay and a period of 15 × 1000 = 15,000 ms, so
	 * the first tick happens at once on resume. Each tick works out the next index on the timer
	 * thread and sets it through runOnUiThread.
	 */
	private void startAdRoundRobin(){
		if(timer==null){
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				int next = viewPager.getCurrentItem()+1;
				// The modulo wraps the carousel back to the first ad. With three dots and current
				// item 2, next is 3 and 3 % 3 = 0. imageCircleViews starts as a one-element array,
				// so the divisor is nonzero before any ad data arrives.
				// An empty ad list leaves no dots, and the tick is skipped.
				int dotCount = imageCircleViews.length;
				if(dotCount==0){
					return;
				}
				final int itemIndex = next%dotCount;
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						viewPager.setCurrentItem(itemIndex);
					}
					
				});
			}
		}, 0, 15*1000);
	}
	
	private void stopAdRoundRobin(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * The installer object is created once, and its callback creates the speech helper after an
	 * install finishes. If the speech service is already installed, the helper is created now.
	 * Otherwise an install starts only when mileage voice is enabled, and until then every speak
	 * method does nothing.
	 */
	private void checkXFinstall(){
		if(xFinstall==null){
			xFinstall = new XFinstall(this, new XFinstall.InstallCallBack() {

				@Override
				public void onInstallFinish() {
					initSpeakIntance();
				}
				
			});
		}
		if(XFinstall.checkSpeechServiceInstall(mContext)){
			initSpeakIntance();
		}else if(preferencesUtil.getBoolean(Vars.VoiceMile.name(), false)){
			xFinstall.checkAndIntall();
		}
	}
	
	/**
	 * Static, so the installer callback can call it. Each call replaces the shared helper with a
	 * new SpeakHelper built with a null argument.
	 */
	public static void initSpeakIntance(){
		//初始化语音播报
		speakHelper = new SpeakHelper(null);
	}
}
