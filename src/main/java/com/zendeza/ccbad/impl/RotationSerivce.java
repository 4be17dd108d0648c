/*
 * Background Android service that runs the app's periodic background work while showing a
 * persistent notification. onCreate puts the service in the foreground, registers the shared
 * Bluetooth receiver, broadcasts an auto-login intent with the saved credentials, starts push work
 * and schedules every periodic task on one Timer. onDestroy undoes these steps in roughly reverse
 * order. A Java Timer runs its tasks one at a time on a single background thread, so a slow task
 * delays all the others.
 */
package com.zendeza.ccbad.impl;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.baidu.android.pushservice.PushManager;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.baidu.push.PushUtils;
import com.zendeza.ccbad.baidu.push.task.PushTaskManager;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.impl.task.ClearMileageSnapshotTask;
import com.zendeza.ccbad.impl.task.GetOilPriceTask;
import com.zendeza.ccbad.impl.task.HeartBeatTask;
import com.zendeza.ccbad.impl.task.RefreshPushTask;
import com.zendeza.ccbad.impl.task.RefreshRemindTask;
import com.zendeza.ccbad.impl.task.UpdateDeliveryAddressTask;
import com.zendeza.ccbad.impl.task.UpdateMaintainAlarmTask;
import com.zendeza.ccbad.impl.task.UpdateMaintainDataTask;
import com.zendeza.ccbad.impl.task.UpdateMaintainTypeTask;
import com.zendeza.ccbad.impl.task.UpdateMileageTask;
import com.zendeza.ccbad.impl.task.UpdateRemindTask;
import com.zendeza.ccbad.impl.task.UpdateTroubleGroupTask;
import com.zendeza.ccbad.impl.task.UploadAnalyticsTask;
import com.zendeza.ccbad.impl.task.UploadBaiduPushCloudTask;
import com.zendeza.ccbad.impl.task.UploadLogFileTask;
import com.zendeza.ccbad.impl.task.UploadMaintainAlarmTask;
import com.zendeza.ccbad.impl.task.UploadMaintainTempTask;
import com.zendeza.ccbad.impl.task.UploadMileageTask;
import com.zendeza.ccbad.impl.task.UploadMobileInfoTask;
import com.zendeza.ccbad.impl.task.UploadQueryViolationReportTask;
import com.zendeza.ccbad.impl.task.UploadRemindTask;
import com.zendeza.ccbad.impl.task.UploadTroubleReportTask;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.util.CommonData;

import java.util.Timer;

/**
 * 轮巡服务，定时执行各项后台任务.
 */
public class RotationSerivce extends Service {
	public static final String AUTO_LOGIN = "com.zendeza.ccbad.impl.rotationservice.action.AUTO_LOGIN";
	public static final String USER_NAME = "com.zendeza.ccbad.impl.rotationservice.extra.USER_NAME";
	public static final String PASSWORD = "com.zendeza.ccbad.impl.rotationservice.extra.PASSWORD";
	/**
	 * All periods are in milliseconds. The longest, 24 * 60 * 60 * 1000 = 86,400,000, still fits
	 * in int arithmetic before widening to long, so none of these products overflows.
	 */
	private static final long UPLOAD_LOG_FILE_PERIOD = 5 * 1000;
	private static final long UPLOAD_MILEAGE_PERIOD = 60 * 1000;
	private static final long CLEAR_OLD_MILEAGE_PERIOD = 24 * 60 * 60 * 1000;
	private static final long UPLOAD_MAINTAIN_DATA_PERIOD = 60 * 1000;
	private static final long TIMER_PERIOD = 1000;
	private static final long UPLOAD_REMIND_PERIOD = 15 * 1000;
	private static final long REFRESH_REMIND_PERIOD = 60 * 1000;
	private static final long UPLOAD_TROUBLE_REPORT_PERIOD = 60 * 1000;
	private static final long UPLOAD_MAINTAIN_TEMP_PERIOD = 60 * 1000;
	private static final long REFRESH_PUSH_TASK_PERIOD = 30 * 1000;
	private static final long UPLOAD_BD_PUSH_CLOUD = 5 * 1000;
	private static final long READ_ANALYTICS = 1000 * 60 * 2;
	private static final long UPDATE_DELIVERY_ADDRESS = 10 * 1000;
	private static final long UPLOAD_QUERY_VIOLATION_REPORT_PERIOD = 30 * 1000;

	/**
	 * Stays null until startRotation runs. If onCreate throws before that point it is still null,
	 * which is why onDestroy checks it before cancelling.
	 */
	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means no client can bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Called outside the try so the notification is set even if later setup fails; it catches
		// its own errors.
		startForegroundCompat();
		try {
			initBluetooth();
			// The stored user id is cleared to empty before the auto-login broadcast goes out.
			CommonData.putString(Vars.UserId.name(), "");

			Intent loginIntent = new Intent();
			loginIntent.setAction(AUTO_LOGIN);
			// Setting the package limits delivery of the login broadcast to receivers inside this
			// app.
			loginIntent.setPackage(getPackageName());
			loginIntent.putExtra(USER_NAME, CommonData.getString(Vars.UserName.name()));
			// The password extra is read from the MTestData key, which Vars lists together with
			// UserName as the user name and password pair.
			loginIntent.putExtra(PASSWORD, CommonData.getString(Vars.MTestData.name()));
			sendBroadcast(loginIntent);// 发送登录广播
			PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(
					getApplicationContext(), "api_key"));// 初始化百度推送
			// Scheduling runs last in the try. If any earlier step throws, no task is scheduled
			// and the service keeps running idle.
			startRotation();
			Log.e("error", "开启轮巡服务成功");
		} catch (Exception e) {
			Log.e("error", "启动轮巡服务失败", e);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Push shutdown has its own try, so a failure there still lets the Bluetooth receiver
			// be unregistered and the timer be cancelled.
			PushTaskManager.getInstance().removeAllTask();
			PushManager.stopWork(getApplicationContext());
		} catch (Exception e) {
			Log.e("error", "停止百度云推送服务器出错", e);
		}

		unInitBluetooth();
		if (timer != null) {
			// Cancelling stops all future runs. A task that is already executing is allowed to
			// finish.
			timer.cancel();
		}

		Log.e("error", "关闭轮巡服务");
		stopForegroundCompat();

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private void initBluetooth() {
		try {
			// The receiver is the BluetoothManager singleton, so unInitBluetooth must unregister
			// that same instance.
			IntentFilter connectDeviceIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			connectDeviceIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			connectDeviceIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(BluetoothManager.getInstance(), connectDeviceIntentFilter);
		} catch (Exception e) {
			Log.e("error", "初始化蓝牙出错", e);
		}
	}

	private void unInitBluetooth() {
		try {
			// If initBluetooth failed, the receiver was never registered and this call throws. The
			// error is caught and only logged.
			unregisterReceiver(BluetoothManager.getInstance());
		} catch (Exception e) {
			Log.e("error", "取消蓝牙广播注册失败,e:" + e);
		}
	}

	private void startForegroundCompat() {
		try {
			Notification notification = new Notification(R.drawable.icon, "欢迎使用掌车宝", System.currentTimeMillis());
			RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification);
			remoteView.setImageViewResource(R.id.icon, R.drawable.icon);
			remoteView.setTextViewText(R.id.title, "掌车宝");
			remoteView.setTextViewText(R.id.text, "掌车宝后台运行中");

			SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
			// The mute flag defaults to false when no value has been saved, which shows the
			// mute-off icon.
			boolean isMute = sp.getBoolean(Vars.Mute.name(), false);
			if (isMute) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mute_on);
				remoteView.setImageViewBitmap(R.id.ivMute, b);
			} else {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mute_off);
				remoteView.setImageViewBitmap(R.id.ivMute, b);
			}

			// Tapping the mute area sends this action as a broadcast. Request code 0 and flags 0
			// mean the same PendingIntent is reused on every start.
			Intent intent = new Intent("com.zendeza.ccbad.settings.MUTE");
			PendingIntent intentBC = PendingIntent.getBroadcast(this, 0, intent, 0);
			remoteView.setOnClickPendingIntent(R.id.llMuteBg, intentBC);

			notification.contentView = remoteView;
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
			notification.contentIntent = contentIntent;
			// Notification id 1 ties the service to this notification. stopForeground(true) in
			// onDestroy removes it again.
			startForeground(1, notification);
		} catch (Exception e) {
			Log.e("error", "设置轮巡服务为前台时出错", e);
		}
	}

	private void stopForegroundCompat() {

		stopForeground(true);
	}

	private void startRotation() {
		// The connectivity manager is passed only to the log-file and analytics upload tasks.
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		timer = new Timer();

		// Every task has an initial delay of 0, so all of them first run as soon as the timer
		// thread starts. Timer.schedule uses fixed delay: each next run is timed from when the
		// previous run actually started. With 86,400,000 ms, the snapshot clearing repeats about
		// once a day.
		timer.schedule(new ClearMileageSnapshotTask(), 0, CLEAR_OLD_MILEAGE_PERIOD);

		// With TIMER_PERIOD of 1000 ms, this task and the others using it are queued roughly once
		// per second on the shared thread.
		timer.schedule(new GetOilPriceTask(), 0, TIMER_PERIOD);

		timer.schedule(new UpdateMileageTask(), 0, TIMER_PERIOD);

		timer.schedule(new UpdateTroubleGroupTask(), 0, TIMER_PERIOD);

		timer.schedule(new UploadLogFileTask(cManager), 0, UPLOAD_LOG_FILE_PERIOD);

		timer.schedule(new UploadMileageTask(), 0, UPLOAD_MILEAGE_PERIOD);

		timer.schedule(new UploadMobileInfoTask(), 0, TIMER_PERIOD);

		timer.schedule(new UpdateMaintainTypeTask(), 0, TIMER_PERIOD);

		timer.schedule(new UpdateMaintainAlarmTask(), 0, TIMER_PERIOD);

		timer.schedule(new UpdateMaintainDataTask(), 0, TIMER_PERIOD);

		timer.schedule(new UpdateRemindTask(), 0, TIMER_PERIOD);

		timer.schedule(new RefreshRemindTask(), 0, REFRESH_REMIND_PERIOD);

		timer.schedule(new UploadMaintainAlarmTask(), 0, UPLOAD_MAINTAIN_DATA_PERIOD);

		timer.schedule(new UploadRemindTask(), 0, UPLOAD_REMIND_PERIOD);

		timer.schedule(new UploadTroubleReportTask(), 0, UPLOAD_TROUBLE_REPORT_PERIOD);

		timer.schedule(new UploadMaintainTempTask(), 0, UPLOAD_MAINTAIN_TEMP_PERIOD);

		timer.schedule(new RefreshPushTask(), 0, REFRESH_PUSH_TASK_PERIOD);

		timer.schedule(new UploadBaiduPushCloudTask(), 0, UPLOAD_BD_PUSH_CLOUD);

		// With READ_ANALYTICS at 1000 * 60 * 2 = 120,000 ms, analytics upload repeats every two
		// minutes.
		timer.schedule(new UploadAnalyticsTask(cManager), 0, READ_ANALYTICS);

		timer.schedule(new UpdateDeliveryAddressTask(), 0, UPDATE_DELIVERY_ADDRESS);

		timer.schedule(new HeartBeatTask(), 0, TIMER_PERIOD);

		timer.schedule(new UploadQueryViolationReportTask(), 0, UPLOAD_QUERY_VIOLATION_REPORT_PERIOD);

	}

}
