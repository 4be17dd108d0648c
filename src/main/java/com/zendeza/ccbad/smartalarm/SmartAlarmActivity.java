/*
 * Shows a settings screen of eight alarm toggles plus a banner about the speech package and mute
 * mode. Each toggle row flips a boolean stored through PersistenceUtil under one of the key
 * constants, and refreshView repaints every row from those stored values. The banner comes from
 * refreshRemind. When the mute flag in SharedPreferencesUtil is set, it shows the mute checkbox.
 * Otherwise it checks the speech package on a background thread, and the result comes back through
 * sendMsg to handleMsg, which either hides the banner or offers an install link.
 */
package com.zendeza.ccbad.smartalarm;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenAsyncActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.util.NotificationUtil;
import com.zendeza.ccbad.util.PersistenceUtil;
import com.zendeza.ccbad.util.XFinstall;

public class SmartAlarmActivity extends BaseGenAsyncActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Each key is prefixed with the full class name, e.g.
	 * "com.zendeza.ccbad.smartalarm.SmartAlarmActivity.SpeedAbove60", so these flags cannot
	 * collide with other keys in the PersistenceUtil store.
	 */
	public static final String SPEED_ABOVE_60 = SmartAlarmActivity.class.getName() + ".SpeedAbove60";
	public static final String SPEED_ABOVE_80 = SmartAlarmActivity.class.getName() + ".SpeedAbove80";
	public static final String SPEED_ABOVE_100 = SmartAlarmActivity.class.getName() + ".SpeedAbove100";
	public static final String SPEED_ABOVE_120 = SmartAlarmActivity.class.getName() + ".SpeedAbove120";
	public static final String DRIVE_2_HOURS = SmartAlarmActivity.class.getName() + ".Drive2Hours";
	public static final String DRIVE_4_HOURS = SmartAlarmActivity.class.getName() + ".Drive4Hours";
	public static final String DRIVE_6_HOURS = SmartAlarmActivity.class.getName() + ".Drive6Hours";
	public static final String IDLE_PER_10_MINUTE = SmartAlarmActivity.class.getName() + ".IdlePer10Minute";

	/**
	 * Message codes passed to sendMsg and dispatched by handleMsg; they are not persisted.
	 */
	public static final int SPEECH_SERVICE_INSTALLED = 0;
	public static final int SPEECH_SERVICE_NOT_INSTALLED = 1;

	private LinearLayout lyAlarmRemind, lySpeedAbove60, lySpeedAbove80, lySpeedAbove100, lySpeedAbove120,
			lyDrive2Hours, lyDrive4Hours, lyDrive6Hours, lyIdlePer10Minute;
	private TextView tvDesc, tvInstall, tvSpeedAbove60, tvSpeedAbove80, tvSpeedAbove100, tvSpeedAbove120,
			tvDrive2Hours, tvDrive4Hours, tvDrive6Hours, tvIdlePer10Minute;
	private CheckBox cbVolumeEnable;
	/**
	 * Created lazily on the background thread in checkXFinstall, so it stays null until the mute
	 * flag has been found off at least once; tvInstall clicks and onDestroy both guard against
	 * that null.
	 */
	private XFinstall xFinstall;
	/**
	 * Holds the mute flag, which lives in a different store from the alarm toggles kept by
	 * PersistenceUtil.
	 */
	private SharedPreferencesUtil sPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_smart_alarm);
		super.onCreate(savedInstanceState);

		sPreferencesUtil = new SharedPreferencesUtil(this);

		// initView uses the inherited tvTitle and lnlyAdd, so it runs after super.onCreate.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner is re-evaluated on every resume, because the speech package or mute state may
		// have changed while the screen was hidden.
		refreshRemind();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvInstall:
			if (xFinstall != null) {
				// xFinstall is still null if the background check has not run yet, and then the
				// click does nothing.
				xFinstall.checkAndIntall(false);
			}
			break;
		case R.id.lySpeedAbove60:
			// A missing key reads as false, so the first click on a row stores true and the next
			// stores false again.
			PersistenceUtil.setParam(SPEED_ABOVE_60, !PersistenceUtil.getBoolean(SPEED_ABOVE_60, false));
			break;
		case R.id.lySpeedAbove80:
			PersistenceUtil.setParam(SPEED_ABOVE_80, !PersistenceUtil.getBoolean(SPEED_ABOVE_80, false));
			break;
		case R.id.lySpeedAbove100:
			PersistenceUtil.setParam(SPEED_ABOVE_100, !PersistenceUtil.getBoolean(SPEED_ABOVE_100, false));
			break;
		case R.id.lySpeedAbove120:
			PersistenceUtil.setParam(SPEED_ABOVE_120, !PersistenceUtil.getBoolean(SPEED_ABOVE_120, false));
			break;
		case R.id.lyDrive2Hours:
			PersistenceUtil.setParam(DRIVE_2_HOURS, !PersistenceUtil.getBoolean(DRIVE_2_HOURS, false));
			break;
		case R.id.lyDrive4Hours:
			PersistenceUtil.setParam(DRIVE_4_HOURS, !PersistenceUtil.getBoolean(DRIVE_4_HOURS, false));
			break;
		case R.id.lyDrive6Hours:
			PersistenceUtil.setParam(DRIVE_6_HOURS, !PersistenceUtil.getBoolean(DRIVE_6_HOURS, false));
			break;
		case R.id.lyIdlePer10Minute:
			PersistenceUtil.setParam(IDLE_PER_10_MINUTE, !PersistenceUtil.getBoolean(IDLE_PER_10_MINUTE, false));
			break;
		}
		// Runs after every click, including the install link and clicks handled only by the
		// superclass, and repaints all eight rows, not just the one toggled.
		refreshView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbVolumeEnable:
			// The state is saved before refreshRemind runs, because refreshRemind reads the flag
			// back to decide which banner to show.
			sPreferencesUtil.saveBoolean(Vars.Mute.name(), isChecked);
			if (isChecked) {
				NotificationUtil.setNotification(this, "掌车宝", "掌车宝", "静音模式已开启", false, false);
			} else {
				NotificationUtil.setNotification(this, "掌车宝", "掌车宝", "静音模式已关闭", false, false);
			}
			// Unchecking clears the flag, so refreshRemind takes the background-check branch and
			// the banner becomes either hidden or an install prompt.
			refreshRemind();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (xFinstall != null) {
			// Called only if checkXFinstall ever created the helper.
			xFinstall.release();
		}
	}

	private void initView() {
		lyAlarmRemind = (LinearLayout) findViewById(R.id.lyAlarmRemind);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		cbVolumeEnable = (CheckBox) findViewById(R.id.cbVolumeEnable);
		tvInstall = (TextView) findViewById(R.id.tvInstall);

		lySpeedAbove60 = (LinearLayout) findViewById(R.id.lySpeedAbove60);
		tvSpeedAbove60 = (TextView) findViewById(R.id.tvSpeedAbove60);
		lySpeedAbove80 = (LinearLayout) findViewById(R.id.lySpeedAbove80);
		tvSpeedAbove80 = (TextView) findViewById(R.id.tvSpeedAbove80);
		lySpeedAbove100 = (LinearLayout) findViewById(R.id.lySpeedAbove100);
		tvSpeedAbove100 = (TextView) findViewById(R.id.tvSpeedAbove100);
		lySpeedAbove120 = (LinearLayout) findViewById(R.id.lySpeedAbove120);
		tvSpeedAbove120 = (TextView) findViewById(R.id.tvSpeedAbove120);
		lyDrive2Hours = (LinearLayout) findViewById(R.id.lyDrive2Hours);
		tvDrive2Hours = (TextView) findViewById(R.id.tvDrive2Hours);
		lyDrive4Hours = (LinearLayout) findViewById(R.id.lyDrive4Hours);
		tvDrive4Hours = (TextView) findViewById(R.id.tvDrive4Hours);
		lyDrive6Hours = (LinearLayout) findViewById(R.id.lyDrive6Hours);
		tvDrive6Hours = (TextView) findViewById(R.id.tvDrive6Hours);
		lyIdlePer10Minute = (LinearLayout) findViewById(R.id.lyIdlePer10Minute);
		tvIdlePer10Minute = (TextView) findViewById(R.id.tvIdlePer10Minute);

		// tvTitle and lnlyAdd are fields inherited from BaseGenAsyncActivity.
		tvTitle.setText("智能提醒");
		lnlyAdd.setVisibility(View.INVISIBLE);

		lySpeedAbove60.setOnClickListener(this);
		lySpeedAbove80.setOnClickListener(this);
		lySpeedAbove100.setOnClickListener(this);
		lySpeedAbove120.setOnClickListener(this);
		lyDrive2Hours.setOnClickListener(this);
		lyDrive4Hours.setOnClickListener(this);
		lyDrive6Hours.setOnClickListener(this);
		lyIdlePer10Minute.setOnClickListener(this);

		tvInstall.setOnClickListener(this);
		cbVolumeEnable.setOnCheckedChangeListener(this);

		// Paints the rows once from stored values; after that, only onClick repaints them.
		refreshView();
	}

	/**
	 * Called from onResume, from onWindowFocusChanged when focus is gained, and after the mute
	 * checkbox changes, so it can run several times in a row, starting a new thread each time the
	 * mute flag is off.
	 */
	private void refreshRemind() {
		if (sPreferencesUtil.getBoolean(Vars.Mute.name(), false)) {
			lyAlarmRemind.setVisibility(View.VISIBLE);
			cbVolumeEnable.setVisibility(View.VISIBLE);
			tvInstall.setVisibility(View.GONE);
			tvDesc.setText(" 你已开启静音模式，请关闭。");
			// Keeps the checkbox in step with the stored flag, so unchecking it is how the user
			// turns mute off from here.
			cbVolumeEnable.setChecked(true);
		} else {
			// The install check runs off the UI thread. Its views are updated only later, in
			// handleMsg, after sendMsg delivers the result.
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkXFinstall();
				}
			}).start();
		}
	}

	/**
	 * Each of the eight flags picks the enable or disable background and text colour for its row.
	 * A flag that was never stored shows as disabled.
	 */
	private void refreshView() {
		if (PersistenceUtil.getBoolean(SPEED_ABOVE_60, false)) {
			lySpeedAbove60.setBackgroundResource(R.drawable.icon_smart_alarm_enable);
			tvSpeedAbove60.setTextColor(getResources().getColor(R.color.item_enable_color));
		} else {
			lySpeedAbove60.setBackgroundResource(R.drawable.icon_smart_alarm_disable);
			tvSpeedAbove60.setTextColor(getResources().getColor(R.color.item_disable_color));
		}
		if (PersistenceUtil.getBoolean(SPEED_ABOVE_80, false)) {
			lySpeedAbove80.setBackgroundResource(R.drawable.icon_smart_alarm_enable);
			tvSpeedAbove80.setTextColor(getResources().getColor(R.color.item_enable_color));
		} else {
			lySpeedAbove80.setBackgroundResource(R.drawable.icon_smart_alarm_disable);
			tvSpeedAbove80.setTextColor(getResources().getColor(R.color.item_disable_color));
		}
		if (PersistenceUtil.getBoolean(SPEED_ABOVE_100, false)) {
			lySpeedAbove100.setBackgroundResource(R.drawable.icon_smart_alarm_enable);
			tvSpeedAbove100.setTextColor(getResources().getColor(R.color.item_enable_color));
		} else {
			lySpeedAbove100.setBackgroundResource(R.drawable.icon_smart_alarm_disable);
			tvSpeedAbove100.setTextColor(getResources().getColor(R.color.item_disable_color));

		}
		if (PersistenceUtil.getBoolean(SPEED_ABOVE_120, false)) {
			lySpeedAbove120.setBackgroundResource(R.drawable.icon_smart_alarm_enable);
			tvSpeedAbove120.setTextColor(getResources().getColor(R.color.item_enable_color));
		} else {
			lySpeedAbove120.setBackgroundResource(R.drawable.icon_smart_alarm_disable);
			tvSpeedAbove120.setTextColor(getResources().getColor(R.color.item_disable_color));

		}
		if (PersistenceUtil.getBoolean(DRIVE_2_HOURS, false)) {
			lyDrive2Hours.setBackgroundResource(R.drawable.icon_smart_alarm_enable);
			tvDrive2Hours.setTextColor(getResources().getColor(R.color.item_enable_color));
		} else {
			lyDrive2Hours.setBackgroundResource(R.drawable.icon_smart_alarm_disable);
			tvDrive2Hours.setTextColor(getResources().getColor(R.color.item_disable_color));

		}
		if (PersistenceUtil.getBoolean(DRIVE_4_HOURS, false)) {
			lyDrive4Hours.setBackgroundResource(R.drawable.icon_smart_alarm_enable);
			tvDrive4Hours.setTextColor(getResources().getColor(R.color.item_enable_color));
		} else {
			lyDrive4Hours.setBackgroundResource(R.drawable.icon_smart_alarm_disable);
			tvDrive4Hours.setTextColor(getResources().getColor(R.color.item_disable_color));

		}
		if (PersistenceUtil.getBoolean(DRIVE_6_HOURS, false)) {
			lyDrive6Hours.setBackgroundResource(R.drawable.icon_smart_alarm_enable);
			tvDrive6Hours.setTextColor(getResources().getColor(R.color.item_enable_color));
		} else {
			lyDrive6Hours.setBackgroundResource(R.drawable.icon_smart_alarm_disable);
			tvDrive6Hours.setTextColor(getResources().getColor(R.color.item_disable_color));

		}
		if (PersistenceUtil.getBoolean(IDLE_PER_10_MINUTE, false)) {
			lyIdlePer10Minute.setBackgroundResource(R.drawable.icon_smart_alarm_enable);
			tvIdlePer10Minute.setTextColor(getResources().getColor(R.color.item_enable_color));
		} else {
			lyIdlePer10Minute.setBackgroundResource(R.drawable.icon_smart_alarm_disable);
			tvIdlePer10Minute.setTextColor(getResources().getColor(R.color.item_disable_color));

		}
	}

	/**
	 * Runs on the worker thread started by refreshRemind. It creates the installer helper on first
	 * use, then reports the current install state.
	 */
	private void checkXFinstall() {
		if (xFinstall == null) {
			xFinstall = new XFinstall(this, new XFinstall.InstallCallBack() {

				@Override
				public void onInstallFinish() {
					// A finished install hides the banner through the same message path as an
					// already installed package, then sets up the speaker instance in
					// MainActivity.
					sendMsg(SPEECH_SERVICE_INSTALLED);
					MainActivity.initSpeakIntance();
				}
			});
		}
		// This static check reports the state right now. It does not depend on the helper created
		// above, which is kept only for a later install started by tvInstall.
		boolean isInstall = XFinstall.checkSpeechServiceInstall(this);
		if (isInstall) {
			sendMsg(SPEECH_SERVICE_INSTALLED);
		} else {
			sendMsg(SPEECH_SERVICE_NOT_INSTALLED);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only gaining focus triggers a refresh, e.g. when returning from a dialog the install
		// flow may open, since that does not always pass through onResume.
		if (hasFocus) {
			refreshRemind();
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case SPEECH_SERVICE_INSTALLED:
			// Only the container is hidden; the checkbox and link visibility set by other branches
			// are left as they were and take effect again when the banner is shown.
			lyAlarmRemind.setVisibility(View.GONE);
			break;

		case SPEECH_SERVICE_NOT_INSTALLED:
			lyAlarmRemind.setVisibility(View.VISIBLE);
			// The mute checkbox is hidden here because this branch is reached only when the mute
			// flag is off, and the link takes its place.
			cbVolumeEnable.setVisibility(View.GONE);
			tvInstall.setVisibility(View.VISIBLE);
			tvDesc.setText(" 请先安装语音包，离线语音更省流量。");
			break;

		default:
			break;
		}
	}
}
