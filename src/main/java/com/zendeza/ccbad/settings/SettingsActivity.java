/*
 * Settings screen that ties three check boxes to stored boolean preferences and routes the other
 * rows to help, sharing, feedback, about, a version check and exit or logout. Version-check
 * results arrive through base-class callbacks; isFromUserClick separates a check the user started,
 * which gets a progress dialog, toasts and the update screen, from a background check, which only
 * updates the version row. refreshView re-reads the stored values each time the window regains
 * focus, so changes made elsewhere, such as by MuteReceiver, show up on return. Turning on voice
 * playback goes through XFinstall, which can finish later through its callback.
 */
package com.zendeza.ccbad.settings;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.sso.UMSsoHandler;
import com.zendeza.ccbad.BaseVersionControlActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.VersionController;
import com.zendeza.ccbad.about.AboutActivity;
import com.zendeza.ccbad.about.CheckUpdateActivity;
import com.zendeza.ccbad.about.HelpActivity;
import com.zendeza.ccbad.ad.UmengShrare;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.model.VersionUpdateInfo;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.NotificationUtil;
import com.zendeza.ccbad.util.UserUtil;
import com.zendeza.ccbad.util.XFinstall;

public class SettingsActivity extends BaseVersionControlActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Intent extra key under which the raw update JSON is handed to CheckUpdateActivity.
	 */
	public static final String UPDATE_INFO = SettingsActivity.class.getName()+"_updateInfo";
	private LinearLayout lnlySettingRoot;
	
	// 几个checkbox
	private CheckBox cbMute;
	private CheckBox cbVoiceMile;
	private CheckBox cbAutoCloseBluetooth;

	private LinearLayout llVersion;
	private TextView tvVersionNote;
	private TextView tvVersionDescription;
	private ImageView ivVersionDot;

	private LinearLayout lnlySettingExit;

	private ImageView ivLine;

	private SharedPreferencesUtil preferencesUtil;

	private UmengShrare umengShrare;

	private XFinstall xFinstall;

	/**
	 * Set only by a tap on the version row and cleared by whichever version callback handles the
	 * result, so a later background check stays quiet.
	 */
	private boolean isFromUserClick;

	/**
	 * Created on first use and set back to null when closed, so the next user-started check builds
	 * a fresh dialog.
	 */
	private MyProgressDialog myProDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings);
		super.onCreate(savedInstanceState);
		// initView creates preferencesUtil itself before refreshView reads it, because the
		// assignment below runs only after initView returns.
		initView();
		preferencesUtil = new SharedPreferencesUtil(this);
		// 加载科大讯飞离线
		if (preferencesUtil.getBoolean(Vars.VoiceMile.name(), false)) {
			checkXFinstall();
		}
	}

	private void initView() {
		lnlySettingRoot = (LinearLayout)findViewById(R.id.lnlySettingRoot);
		cbMute = (CheckBox) findViewById(R.id.cb_settings_mute_switch);
		cbVoiceMile = (CheckBox) findViewById(R.id.cb_settings_voice_mile_switch);
		cbAutoCloseBluetooth = (CheckBox) findViewById(R.id.cb_settings_auto_close_bluetooth_switch);
		LinearLayout llHelp = (LinearLayout) findViewById(R.id.ll_settings_help);
		LinearLayout llShare = (LinearLayout) findViewById(R.id.ll_settings_share);
		LinearLayout llFeedBack = (LinearLayout) findViewById(R.id.ll_settings_feedback);
		LinearLayout llAbout = (LinearLayout) findViewById(R.id.ll_settings_about);
		tvVersionDescription = (TextView) findViewById(R.id.tv_settings_version_description);
		llVersion = (LinearLayout) findViewById(R.id.ll_settings_version);
		ivVersionDot = (ImageView) findViewById(R.id.iv_setting_version_dot);
		tvVersionNote = (TextView) findViewById(R.id.tv_settings_version_note);
		lnlySettingExit = (LinearLayout) findViewById(R.id.lnlySettingExit);

		ivLine = (ImageView) findViewById(R.id.iv_line);
		ivLine.setVisibility(View.INVISIBLE);

		preferencesUtil = new SharedPreferencesUtil(this);

		// Listeners are attached before refreshView sets the boxes, so any setChecked there that
		// changes a box's state also runs onCheckedChanged, which saves the same value again and,
		// for mute, posts the notification.
		cbMute.setOnCheckedChangeListener(this);
		cbVoiceMile.setOnCheckedChangeListener(this);
		cbAutoCloseBluetooth.setOnCheckedChangeListener(this);

		llHelp.setOnClickListener(this);
		llShare.setOnClickListener(this);
		llFeedBack.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llVersion.setOnClickListener(this);
		lnlySettingExit.setOnClickListener(this);
		layoutDetection.setSelected(false);
		layoutServices.setSelected(false);
		layoutOwnerPay.setSelected(false);
		layoutAbout.setSelected(true);

		tvTitle.setText("设置");
		// The about tab marks the current screen, so its click handler is removed to stop it
		// reopening itself.
		layoutAbout.setOnClickListener(null);
		
		refreshView();
	}

	private void refreshView() {
		if(preferencesUtil == null){
			preferencesUtil = new SharedPreferencesUtil(this);
		}
		// 设置静音模式
		cbMute.setChecked(preferencesUtil.getBoolean(Vars.Mute.name(), false));
		// 语音播报开关
		cbVoiceMile.setChecked(preferencesUtil.getBoolean(Vars.VoiceMile.name(), false));
		// 是否自动关闭蓝牙
		cbAutoCloseBluetooth.setChecked(preferencesUtil.getBoolean(Vars.CloseBluetooth.name(), false));

		// 设置版本提示相关信息
		// 读取是否可用提示
		String useble = preferencesUtil.getString("settings_note", "");
		// The stored note is a string: "0" shows the forced-update text and "1" shows the
		// can-update text; any other value, including the empty default, leaves the row as it
		// already is.
		if ("0".equals(useble)) {
			ivVersionDot.setVisibility(View.VISIBLE);
			tvVersionNote.setTextColor(getResources().getColor(R.color.note));
			tvVersionNote.setText(getString(R.string.activity_settings_item_version_note_force_update));
		} else if ("1".equals(useble)) {
			ivVersionDot.setVisibility(View.VISIBLE);
			tvVersionNote.setTextColor(getResources().getColor(R.color.note));
			tvVersionNote.setText(getString(R.string.activity_settings_item_version_note_can_update));
		}
		tvVersionDescription.setText("当前版本：" + GeneralUtil.getAppVersion(this));
	}

	@Override
	protected void handleUpdateVersionMessage(Message msg) {
		super.handleUpdateVersionMessage(msg);
		switch (msg.what) {
		// Message 1005 opens the progress dialog only for a user-started check; a background check
		// shows nothing.
		case 1005:
			if (isFromUserClick) {
				// 显示正在检查更新
				if(myProDlg == null){
					myProDlg = new MyProgressDialog(this);
				}
				myProDlg.setMessage("正在检查更新，请稍后...");
				myProDlg.setClosable(false);
				myProDlg.show();
			}
			break;
		// Message 1006 closes the dialog whatever started the check and also clears the user-click
		// flag.
		case 1006:
		{
			// 关闭正在检查更新
			if(myProDlg != null){
				myProDlg.close();
				myProDlg = null;
			}
			if (isFromUserClick) {
				isFromUserClick = false;
			}
		}
			break;
		}
	}

	@Override
	protected void onForcUpdate(Message msg) {

		String versionUpdateInfoStr = (String) msg.obj;
		// A null payload leaves the screen unchanged; otherwise the JSON is parsed and handed to
		// VersionController before the base-class progress dialog is closed.
		if (versionUpdateInfoStr != null) {
			VersionUpdateInfo updateInfo = GsonTool.fromJson(versionUpdateInfoStr, VersionUpdateInfo.class);
			VersionController.getInstance().processUnuseableVersion(updateInfo, context, procDialog, updateVersionHandler);
			procDialog.dismiss();
			procDialog.cancel();
			// View fields are null-checked because these callbacks only touch views when they have
			// been found.
			if (ivVersionDot != null) {
				ivVersionDot.setVisibility(View.VISIBLE);
			}
			if (tvVersionNote != null) {
				tvVersionNote.setTextColor(getResources().getColor(R.color.note));
				tvVersionNote.setText(getString(R.string.activity_settings_item_version_note_force_update));
			}
			if (isFromUserClick) {
				isFromUserClick = false;
			}
		}

	}

	@Override
	protected void onCanUpdate(Message msg) {
		
		String versionUpdateInfoStr = (String) msg.obj;
		if (versionUpdateInfoStr != null) {
			// A user-started check opens CheckUpdateActivity with the raw JSON; a background check
			// lets VersionController handle the parsed info instead. In both cases the row is
			// marked as updatable.
			if (isFromUserClick) {
				Intent intent = new Intent(this, CheckUpdateActivity.class);
				intent.putExtra(UPDATE_INFO, versionUpdateInfoStr);
				startActivity(intent);
				isFromUserClick = false;
			}else{			
				VersionUpdateInfo updateInfo = GsonTool.fromJson(versionUpdateInfoStr, VersionUpdateInfo.class);
				VersionController.getInstance().processUseableAndHasNewVersion(updateInfo, context, procDialog, updateVersionHandler);
			}
			if (ivVersionDot != null) {
				ivVersionDot.setVisibility(View.VISIBLE);
			}
			if (tvVersionNote != null) {
				tvVersionNote.setTextColor(getResources().getColor(R.color.note));
				tvVersionNote.setText(getString(R.string.activity_settings_item_version_note_can_update));
			}
		}

	}

	@Override
	protected void onVersionIsNewest(Message msg) {
		// Only a user-started check gets the up-to-date toast, but the red dot is always hidden
		// and the note is reset to the normal description colour.
		if (isFromUserClick) {
			Toast.makeText(this, "恭喜，您用的已是最新版本", Toast.LENGTH_SHORT).show();
			isFromUserClick = false;
		}
		if (ivVersionDot != null) {
			ivVersionDot.setVisibility(View.GONE);
		}
		if (tvVersionNote != null) {
			tvVersionNote.setTextColor(getResources().getColor(R.color.description));
			tvVersionNote.setText(getString(R.string.activity_settings_item_version_note_is_new));
		}
	}

	@Override
	protected void onCheckVersionNetworkError(Message msg) {
		// Network errors are reported only when the user asked for the check; background failures
		// stay silent and leave the row unchanged.
		if (isFromUserClick) {
			Toast.makeText(this, "检查版本出错，请检查您的网络", Toast.LENGTH_SHORT).show();
			isFromUserClick = false;
		}
	}

	@Override
	public void onClick(View v) {	
		// The base class gets the click first, so its own views keep working; unknown ids fall
		// through the switch here.
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_settings_help:
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_settings_share:
			initShare();
			umengShrare.openShare();
			break;
		case R.id.ll_settings_feedback:
			// Feedback needs a signed-in user; otherwise the login dialog is shown and nothing
			// else happens.
			if(!UserUtil.isUserLogin()){
				showLoginDialog();
				break;
			}
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.ll_settings_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.ll_settings_version:
			// The flag must be set before checkUpdate so that the result callbacks treat this
			// check as user-started.
			isFromUserClick = true;
			checkUpdate();
			break;
		case R.id.lnlySettingExit:
			processExit();
			break;
		// These two ids belong to the exit popup built in processExit, which routes its clicks
		// back to this method.
		case R.id.lnlyLogout:
		{
			popWnd.dismiss();
			//退出登录并返回主界面
			sendBroadcast(new Intent("com.zendeza.ccbad.main.action.logout"));
			Intent intentTemp = new Intent(this, MainActivity.class);
			intentTemp.putExtra("type", "UserNoLogIn");
			intentTemp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTemp);
		}
			break;
		case R.id.lnlyExit:
			popWnd.dismiss();
			sendBroadcast(new Intent("com.zendeza.ccbad.main.action.EXIT_APP"));
			break;
		}
	}
	
	private void showLoginDialog() {
		MyDialog mDialg  = new MyDialog(this);
		// The dialog cannot be dismissed with back, so the user must press the button, which goes
		// to MainActivity and finishes this screen.
		mDialg.setCancelable(false);
		mDialg.setTitle("温馨提示");
		mDialg.setMessage("您未登录掌车宝，请先登录...");
		mDialg.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到首页登录
				Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
				intent.putExtra("type", "UserNoLogIn");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		mDialg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the sign-in callback and the base-class handling run only when a result Intent came
		// back.
		if (data != null) {
			// The handler is looked up only if sharing has been opened at least once, since
			// umengShrare stays null until then.
			UMSsoHandler ssoHandler = umengShrare == null ? null : umengShrare.getmController().getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initShare() {
		// A new share object is built on every share tap and replaces the previous one.
		umengShrare = new UmengShrare(this, "行车卫士", "你的爱车油耗过高知道为什么吗？保养时有被4s店忽悠过吗？（找行车卫士）", "http://share.example/",
				R.drawable.ad_share_image);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// 靜音開關
		case R.id.cb_settings_mute_switch:
			if (isChecked) {
				preferencesUtil.saveBoolean(Vars.Mute.name(), true);
				NotificationUtil.setNotification(SettingsActivity.this, "掌车宝", "掌车宝", "静音模式已开启", false, false);
			} else {
				preferencesUtil.saveBoolean(Vars.Mute.name(), false);
				NotificationUtil.setNotification(SettingsActivity.this, "掌车宝", "掌车宝", "静音模式已关闭", false, false);
			}
			break;
		// 语音播报开关
		case R.id.cb_settings_voice_mile_switch:
			// Ticking the voice box does not save true here; checkXFinstall decides and may untick
			// the box again, which re-enters this method with false.
			if (isChecked) {
				checkXFinstall();
			} else {
				preferencesUtil.saveBoolean(Vars.VoiceMile.name(), false);
			}
			break;
		case R.id.cb_settings_auto_close_bluetooth_switch:
			if (isChecked) {
				preferencesUtil.saveBoolean(Vars.CloseBluetooth.name(), true);
			} else {
				preferencesUtil.saveBoolean(Vars.CloseBluetooth.name(), false);
			}
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Refreshing on each focus gain picks up preference and version-note changes made while
		// another screen or notification was in front.
		if(hasFocus){
			refreshView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// xFinstall exists only if voice playback was checked at least once, hence the null check
		// before releasing it.
		if (xFinstall != null) {
			xFinstall.release();
		}
	}

	/**
	 * The installer is created once and reused. checkAndIntall returning true ticks the box and
	 * saves true; false unticks it and saves false, and a later onInstallFinish turns both back on
	 * and initialises the speech instance.
	 */
	private void checkXFinstall() {
		if (xFinstall == null) {
			xFinstall = new XFinstall(this, new XFinstall.InstallCallBack() {

				@Override
				public void onInstallFinish() {
					if (cbVoiceMile != null) {
						cbVoiceMile.setChecked(true);
					}
					preferencesUtil.saveBoolean(Vars.VoiceMile.name(), true);
					// 初始化科大讯飞语音实例
					MainActivity.initSpeakIntance();
				}

			});
		}
		boolean hasInstall = xFinstall.checkAndIntall();
		if (!hasInstall) {
			if (cbVoiceMile != null) {
				cbVoiceMile.setChecked(false);
			}
			preferencesUtil.saveBoolean(Vars.VoiceMile.name(), false);
		} else {
			if (cbVoiceMile != null) {
				cbVoiceMile.setChecked(true);
			}
			preferencesUtil.saveBoolean(Vars.VoiceMile.name(), true);
		}
	}

	private PopupWindow popWnd;
	private void processExit() {
		// A signed-in user gets a full-screen popup offering logout or exit; anyone else exits
		// straight away through the broadcast.
		if(UserUtil.isUserLogin())
		{			
			if(popWnd == null){
				
				View view = View.inflate(context, R.layout.layout_exit_or_logout, null);				
				// Alpha runs from 0 to 255, so 170 leaves the popup background about two-thirds
				// opaque over the settings screen.
				view.getBackground().setAlpha(170);
				popWnd = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
				// Giving the popup a background lets touches outside its content dismiss it.
				popWnd.setBackgroundDrawable(new BitmapDrawable());
				popWnd.setOutsideTouchable(true);
				popWnd.setFocusable(true);
				
				LinearLayout lnlyLogout = (LinearLayout)view.findViewById(R.id.lnlyLogout);
				LinearLayout lnlyExit = (LinearLayout)view.findViewById(R.id.lnlyExit);
				lnlyLogout.setOnClickListener(SettingsActivity.this);
				lnlyExit.setOnClickListener(SettingsActivity.this);
				
				view.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the popup's root dismisses it; returning false lets the
						// event keep going, and on release the touched view gets a click.
						popWnd.dismiss();
						
						if(event.getAction() == MotionEvent.ACTION_UP){
							
							v.performClick();
						}
						return false;
					}
				});
			}
			// The popup is built only once and then shown again, centred over the settings root,
			// on each later exit tap.
			popWnd.showAtLocation(lnlySettingRoot, Gravity.CENTER, 0, 0);
			
		}else{
			sendBroadcast(new Intent("com.zendeza.ccbad.main.action.EXIT_APP"));
		}
	}
}
