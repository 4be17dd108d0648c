/*
 * Posts the app's two kinds of status-bar notification: one built from a custom layout with a mute
 * toggle, and a separate message notification. Each kind uses its own fixed id, so a new post
 * replaces the earlier one of the same kind while the two kinds can be shown together. In the
 * custom notification, the mute icon reflects a stored preference and a tap on the mute area
 * broadcasts MUTE_ACTION. A tap elsewhere opens this app's activity on top of a recent task, or
 * else the main activity. Posting errors are caught and logged rather than thrown.
 */
package com.zendeza.ccbad.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.pi.ZytMessageActivity;

public class NotificationUtil {

	/**
	 * Broadcast action sent when the mute area of the custom notification is tapped.
	 */
	public static final String MUTE_ACTION="com.zendeza.ccbad.settings.MUTE";
	
	public static final int TYPE_MUTE =1;
	/**
	 * Id of the custom notification; setNotification, setDefaultNotification and
	 * cancelNotification all use it.
	 */
	public static final int _ID = 1;
	/**
	 * Separate id for message notifications, which cancelNotification leaves in place.
	 */
	public static final int MESSAGE_ID = 2;

	@SuppressWarnings("deprecation")
	public static void setNotification(Context mContext,
									   CharSequence tickerText, CharSequence contentTitle,
									   CharSequence contentText, boolean isWithMusic, boolean isOpenRightBar) {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(ns);
			int icon = R.drawable.icon;
			CharSequence tickerText_ = tickerText;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText_,
					when);
			
			RemoteViews remoteView = new RemoteViews(
					mContext.getPackageName(), R.layout.notification);
			remoteView.setImageViewResource(R.id.icon, R.drawable.icon);
			remoteView.setTextViewText(R.id.title, contentTitle);
			remoteView.setTextViewText(R.id.text, contentText);	
		

			com.zendeza.ccbad.diag.untils.SharedPreferencesUtil preferencesUtil = new com.zendeza.ccbad.diag.untils.SharedPreferencesUtil(mContext);
			
			// Only the icon is chosen here from the stored Mute flag; this method never changes
			// the flag.
			boolean isMuteOn = preferencesUtil.getBoolean(Vars.Mute.name(), false);
			if(isMuteOn){
				Bitmap		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mute_on);
				remoteView.setImageViewBitmap(R.id.ivMute, bmp);	
			}else{
				Bitmap		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_mute_off);
				remoteView.setImageViewBitmap(R.id.ivMute, bmp);	
			}
			
			
			Intent actionIntent = new Intent(MUTE_ACTION);
			// With request code 0 and no flags, repeated calls get back a matching existing
			// PendingIntent for this action.
			PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, actionIntent, 0);
			remoteView.setOnClickPendingIntent(R.id.llMuteBg, pending);
			
			notification.contentView = remoteView;
			// Without isWithMusic, defaults stays unset and the notification plays no default
			// sound.
			if (isWithMusic) {
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.audioStreamType = -1;
			}

			// The MUTE_ACTION given to the constructor is replaced by ACTION_MAIN two lines below;
			// with the launcher category and the resolved component, the tap launches the app the
			// way the launcher does.
			Intent intent = new Intent(MUTE_ACTION);
			intent.setComponent(getZCBCurrentActivity(mContext));
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			if(isOpenRightBar){
				// Marks the launch with type=openRightBar for the activity that receives it.
				intent.putExtra("type", "openRightBar");
			}
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
					intent,Intent.FLAG_ACTIVITY_NEW_TASK);

			// Assigned rather than OR-ed, so this is the only flag set; it removes the
			// notification once the user taps it.
			notification.flags=Notification.FLAG_AUTO_CANCEL ;
			notification.contentIntent = contentIntent;
			mNotificationManager.notify(_ID, notification);
		} catch (Exception e) {
			Log.e("", "setNotification,e:" + e);
		}
	}

	/**
	 * Checks up to five running tasks and returns the top activity of the first one that belongs
	 * to this package. For example, if task 0 is another app and task 1 shows one of ours, task
	 * 1's top activity is used. If none match, it falls back to MainActivity by class name.
	 */
	private static ComponentName getZCBCurrentActivity(Context context) {
		ComponentName cn = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = am.getRunningTasks(5);
		for (int i = 0; i < 5 && i < list.size(); i++) {
			RunningTaskInfo task = list.get(i);
			ComponentName cnn = task.topActivity;
			if (cnn.getPackageName().equals(context.getPackageName())) {
				cn = cnn;
				break;
			}
		}
		if (cn == null) {
			//上层不是掌车宝界面.为后台服务
			cn = new ComponentName(context.getPackageName(),"com.zendeza.ccbad.main.MainActivity");
		}
		return cn;

	}

	public static void test(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = am.getRunningTasks(1);
		RunningTaskInfo task = list.get(0);

		ComponentName cn = task.topActivity;

		Intent intent = new Intent();
		intent.setComponent(cn);
	}

	@SuppressWarnings("deprecation")
	public static void setDefaultNotification(Context mContext) {
		// Fixed text, posted without sound and without the right-bar extra under the same id, so
		// it replaces any custom notification already shown.
		String tickerText = "掌车宝";
		String contentTitle = "掌车宝";
		String contentText = "掌车宝后台运行中";
		setNotification(mContext, tickerText, contentTitle, contentText,false,false);
	}
	
	public static void cancelNotification(Context mContext){
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(ns);
			// Removes only the custom notification; any error is ignored.
			mNotificationManager.cancel(_ID);
		} catch (Exception e) {

		}
	}


	@SuppressWarnings("deprecation")
	public static void setMessageNotification(String msg, boolean isOpenLeftBar) {
				// A null or empty message posts nothing.
				if(!TextUtils.isEmpty(msg)){
					try{
							NotificationManager notificationManager = (NotificationManager)
									CcbApplication.getCcbApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
							// Auto-cancelling and not ongoing, so the user can dismiss it; it
							// plays the default sound and vibration.
							NotificationCompat.Builder mBuilder =
									new NotificationCompat.Builder(CcbApplication.getCcbApplicationContext())
											.setContentTitle("消息")
											.setContentText(msg)
											.setAutoCancel(true)
											.setOngoing(false)
											.setTicker(msg)
											.setSmallIcon(R.drawable.icon)
											.setDefaults(Notification.DEFAULT_SOUND
													| Notification.DEFAULT_VIBRATE);

							Intent resultIntent;
							// isOpenLeftBar chooses the target: MainActivity with
							// type=UserNoLogIn, or the message screen with its own action and
							// category.
							if(isOpenLeftBar){
								resultIntent = new Intent(CcbApplication.getCcbApplicationContext(), MainActivity.class);
								resultIntent.putExtra("type", "UserNoLogIn");
							}else{
								resultIntent = new Intent(CcbApplication.getCcbApplicationContext(), ZytMessageActivity.class);
								resultIntent.setAction("com.zendeza.ccbad.message.action");
								resultIntent.addCategory("com.zendeza.ccbad.message.category");
							}
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

							// FLAG_UPDATE_CURRENT with request code 0 makes a later message
							// overwrite the extras of the pending intent already attached to an
							// earlier one.
							PendingIntent resultPendingIntent =
									PendingIntent.getActivity(CcbApplication.getCcbApplicationContext(), 0, resultIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							mBuilder.setContentIntent(resultPendingIntent);
							Notification nf = mBuilder.getNotification();
							// The id is the same every time, so only the newest message is shown.
							notificationManager.notify(MESSAGE_ID, nf);


					} catch (Exception e) {
						e.printStackTrace();
					}
				}

	}
}
