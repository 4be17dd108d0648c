/*
 * Panel that, when made visible, starts a background thread. The thread syncs the logged-in user's
 * OBD device list from the server into the local `obd_device` table and then picks the next
 * right-bar panel. Sync is retried every 500 ms while the panel stays visible, and hiding the
 * panel ends the thread. After a successful sync, if the user has at least one local row, that
 * first row becomes `CommonData.LastConnectedDevice`. The view type manager is then asked to move
 * to `Connecting`, and reminders are refreshed for the device. Otherwise an empty `ObdDevice` is
 * stored and the manager is asked to move to `FirstConnect`.
 */
package com.zendeza.ccbad.rightbar;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.SimpleVcExecutor;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：同步OBD设备列表主面板
 */
public class UpdateObdDevicesView extends RightBarBaseView {
	/**
	 * `%s` receives an already quoted literal from `sqlLiteral`, so the template has no quotes of
	 * its own.
	 */
	private static final String DELETE_OBD_DEVICE_BY_USER_ID = "delete from obd_device where user_id = %s;";
	private static final String SELECT_OBD_DEVICE_ALL_BY_USER_ID = "select * from obd_device where user_id = %s";

	/**
	 * 功能：将字符串转换为SQL字符串字面量
	 */
	private static String sqlLiteral(String value) {
		// `sqlEscapeString` wraps the text in single quotes and doubles any inside it. For
		// example, `ab'c` becomes `'ab''c'`, and a null becomes the quoted text `'null'`.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 功能：构造方法
	 * 
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public UpdateObdDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating here assigns `view` during construction, so the base class's
		// `setVisible`/`setInvisible` take effect.
		initView();
		type = RightBarViewType.UpdateObdDevice;
	}

	/**
	 * 功能：析构方法，回收该实例之前会调用该方法
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * 功能：设置右侧同步OBD设备不可见
	 */
	@Override
	public void setInvisible() {
		super.setInvisible();
	}

	/**
	 * 功能：设置右侧同步OBD设备列表可见，并且开启业务
	 */
	@Override
	public void setVisible() {
		super.setVisible();
		// Runs on every `setVisible` call, including calls where the panel was already visible,
		// and each call starts a new sync thread.
		initObdBusiness();
	}

	/**
	 * 功能：初始化控件
	 */
	private void initView() {
		// 填充布局文件
		view = lInflater.inflate(R.layout.update_obd_device_view, this);
	}

	/**
	 * 功能：初始化OBD设备同步业务
	 */
	private void initObdBusiness() {
		Log.e("error", "初始化OBD业务,进入");
		new Thread() {
			public void run() {
				try {
					// step 1:同步服务器的OBD列表,并加入本地数据库
					Log.e("error", "开始同步OBD列表");
					// Read once for the local lookups; the server sync reads the user id again on
					// each attempt.
					String userId = CommonData.getString(Vars.UserId.name());
					// The loop ends normally only on a successful sync. While the panel is hidden,
					// the thread returns without choosing a next panel.
					while (!updateObdDeviceFromServer()) {
						if (isVisible.get()) {
							Log.d("debug", "同步服务器的OBD列表失败，继续同步.");
							Thread.sleep(500);
						} else {
							return;
						}
					}
					Log.e("error", "同步服务器的OBD列表成功.");
					// step 2：如果用户曾经注册过OBD设备则直接去连接设备，否则去激活OBD界面
					if (isLocalHasObdFromDB(userId)) {
						// 2.1 已经注册过OBD设备
						CommonData.LastConnectedDevice = getCurrentUserFirstRegisterObdDevice(userId);
						Log.e("error", "需要自动连接");
						// 去设置正在连接
						RightBarViewTypeManager.Instance.setType(type,
								RightBarViewType.Connecting,
								CommonData.LastConnectedDevice.clone());
						RemindManager.Instance
								.refreshBusinessRemind(CommonData.LastConnectedDevice.ObdDeviceId);
					} else {
						// 2.2 没有注册过OBD设备
						Log.e("error", "首次使用连接");
						CommonData.LastConnectedDevice = new ObdDevice();
						RightBarViewTypeManager.Instance.setType(type,
								RightBarViewType.FirstConnect, new ObdDevice());
					}
				} catch (Exception ex) {
					// Any exception, including an interrupted sleep, ends the thread after
					// logging, and no panel switch happens.
					Log.e("error", ex.getMessage(), ex);
				}
			};
		}.start();
	}

	/**
	 * 功能：同步服务器的OBD列表到本地数据库
	 * 
	 * @remark 如果需要执行该操作当前用户必须已经登录、并且网络已经连上
	 * @return 如果同步成功返回true，否则返回false
	 */
	private boolean updateObdDeviceFromServer() {
		String userId = CommonData.getString(Vars.UserId.name());
		// With no user id or no network, no request is sent and false is returned, so the caller
		// keeps retrying.
		if (TextUtils.isEmpty(userId) || !GeneralUtil.isNetworkAvailable()) {
			return false;
		}

		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);
			jsParams.put("ObdDeviceId", "");
			JSONObject jObject = new SocketUtil().sendAndWait("1061",
					jsParams);
			// Only `StateCode` `0000` counts as success. Any other code, a missing field or a null
			// response ends in false.
			if (jObject.getString("StateCode").equals("0000")) {
				// 清空本地OBD列表并把服务器的OBD设备表更新到本地
				updateObdDeviceToDB(jObject.getJSONArray("Info"));
				return true;
			}
		} catch (Exception e) {
			Log.e("error", "同步服务器设备表失败，网络错误。" + e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * 功能：将设备表更新到本地
	 * 
	 * @param infos
	 *            同步到的OBD设备记录集合，为空时不做任何处理
	 */
	private void updateObdDeviceToDB(JSONArray infos) {
		if (infos != null) {
			String userId = CommonData.getString("UserId");
			// 1. clear all rows from obd_device that belong to the user.
			try {
				// A failed delete is printed and the inserts still run.
				SqliteManager.getInstance()
						.executeNoQuery(
								String.format(DELETE_OBD_DEVICE_BY_USER_ID,
										sqlLiteral(userId)), "Business");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// 2. insert records from the infos array.
			ObdDevice obdDevice = new ObdDevice();
			for (int i = 0; i < infos.length(); ++i) {
				try {
					JSONObject item = infos.getJSONObject(i);
					obdDevice.serialize(item);
					SimpleVcExecutor sve = new SimpleVcExecutor();
					JSONObject json = new JSONObject();
					try {
						json.put("vcmd", "VC1017");
						json.put("obd_device", obdDevice.deSerialize());
						json.put("UserId", userId);
						// Each row is written through the `VC1017` command with the user id. A
						// failure on one item is swallowed or logged, and the loop moves on to the
						// next item.
						sve.exec(json.toString());
					} catch (Exception e) {
					}
				} catch (Exception ex) {
					Log.e("error",
							"updateobddeviceview.updateObdDeviceToDB. "
									+ ex.getMessage());
				}
			}
			obdDevice.close();
			// Set whenever `Info` is present, even if some or all inserts failed.
			CommonData.putString("SyncServerCarInfo", "true");
		}
	}

	/**
	 * 功能：判断本地OBD设备表是否存在用户曾经注册过的OBD设备
	 * 
	 * @param userId
	 *            用户的ID
	 * @return 如果存在用户注册过的OBD设备返回true，否则返回false
	 */
	private boolean isLocalHasObdFromDB(String userId) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String query = String.format(SELECT_OBD_DEVICE_ALL_BY_USER_ID,
					sqlLiteral(userId));
			cursor = SqliteManager.getInstance().executeQuery(query);
			// `moveToNext` succeeds only when at least one row exists, so an empty result gives
			// false.
			if (cursor != null && cursor.moveToNext()
					&& cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception ex) {
			Log.e("error",
					"updateobddeviceview.isLocalHasObdFromDB. "
							+ ex.getMessage());
		}
		// The cursor is closed after the try, so it is also closed when the query threw.
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 功能：获取用户注册的第一个OBD设备
	 * 
	 * @param userId
	 *            用户的ID
	 * @return 用户第一次注册的OBD设备，如果用户没有注册则返回一个新建的ObdDevice对象
	 */
	private ObdDevice getCurrentUserFirstRegisterObdDevice(String userId) {
		ObdDevice obdDevice = new ObdDevice();
		Cursor cursor = null;
		try {
			String queryString = String.format(
					SELECT_OBD_DEVICE_ALL_BY_USER_ID, sqlLiteral(userId));
			cursor = SqliteManager.getInstance().executeQuery(queryString);
			// No `ORDER BY` is used, so the first row is whatever order the query returns.
			if (cursor != null && cursor.moveToNext()) {
				obdDevice.parseDeviceFromLocalDb(cursor);
			}
		} catch (Exception ex) {
			Log.e(TAG_ERROR, "获取当前用户第一次注册的OBD设备信息出错:" + ex.getMessage());
		}
		if (cursor != null) {
			cursor.close();
		}
		// When there are no rows or the query fails, a new empty `ObdDevice` is returned instead
		// of null.
		return obdDevice;
	}
}
