/*
 * Static helpers that drive an OBD adapter over Bluetooth and keep device records in a local
 * SQLite database and on a server. Each probe method retries up to tryCount times. On each try it
 * reads a JSON reply from DataCenter.getDirectRealData and treats an "scode" of "0000" as success,
 * taking the answer from "pp_data". connectDevice and disconnectDevice manage the
 * CurrentConnectSuccessTime cache entry, and connectECU and disconnectDevice set and clear
 * DataCenter's ECU-connected flag. The SQL helpers build statements with String.format, passing
 * string values through escapeSqlString. The last connected device id is kept both in public_vars
 * and in CommonData, and getSNFromOBDDevice reads it back from CommonData.
 */
package com.zendeza.ccbad.impl;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.obd.driver.RealDataType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.ZCBUtil;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleConnectManager {

	/**
	 * Rows in public_vars are matched by name and user_id; the insert fills four columns
	 * positionally, and updateLastConnectedDeviceId passes them as id, name, value, user id.
	 */
	private static String SELECT_PUBLIC_VARS = "select val from public_vars where name = '%s' and user_id = '%s';";
	private static String INSERT_PUBLIC_VARS = "insert into public_vars values('%s', '%s', '%s', '%s');";
	private static String UPDATE_PUBLIC_VARS = "update public_vars set val = '%s' where name = '%s' and user_id = '%s'";

	private static String UPDATE_OBD_DEVICE_AUTO_CONNECT = "update obd_device set auto_connect = %d where id = '%s';";
	private static String UPDATE_OBD_DEVICE_GAS_LABEL = "update obd_device set gas_label = '%s' where id = '%s';";

	// 根据蓝牙地址(address)获取设备ID(id)
	private static String SELECT_OBD_DEVICE_BY_ADDRESS = "select * from obd_device where address = '%s' and user_id = '%s';";

	// 更新数据库连接次数
	private static String UPDATE_OBD_DEVICE_CONNECT_COUNT = "update obd_device set connect_count = %d where id = '%s';";

	// 从数据库id获取连接次数
	private static String SELECT_OBD_DEVICE_CONNECT_COUNT = "select connect_count from obd_device where id = '%s';";

	// 从数据库obd_device中获取相关数据
	private static String SELECT_DATA_FROM_OBD_DEVICE_BY_VALUE = "select %s from obd_device where %s = '%s';";
	/**
	 * In SELECT_DATA_FROM_OBD_DEVICE_BY_VALUE only the last placeholder is a quoted value; the
	 * first two are spliced in as column names and must be plain identifiers.
	 */
	private static String SELECT_DATA_FROM_OBD_DEVICE = "select %s from obd_device where user_id = '%s';";

	/**
	 * Delegates with needSetConnSuccTime true, so a successful connect records the current time in
	 * the cache.
	 */
	public static boolean connectDevice(String address, int tryCount) {
		return connectDevice(address, tryCount, true);
	}

	/**
	 * A connect result of 200 counts as success and returns at once; any other code or an
	 * exception uses up one attempt, and tryCount of 0 or less returns false without trying.
	 */
	public static boolean connectDevice(String address, int tryCount, boolean needSetConnSuccTime) {
		boolean isConnected = false;
		int time = 0;
		// Post-increment compares the old value, so the body runs exactly tryCount times; for
		// example, tryCount 3 with results 500 then 200 returns true on the second pass.
		while (time++ < tryCount) {
			try {
				if (BluetoothManager.getInstance().connect(address) == 200) {
					if (needSetConnSuccTime) {
						DataCenter.Instance.putDataIntoCache(Vars.CurrentConnectSuccessTime.name(), DateUtil.getDate_LONGTIME(new Date()));
					}
					return true;
				}
			} catch (Exception e) {
				Log.e("error", "VehicleConnectManager.connectDevice error:" + e.getMessage());
			}
		}
		return isConnected;
	}

	public static void disconnectDevice() {
		disconnectDevice(true);
	}

	/**
	 * The cached success time is removed before the link is closed; if disConnect throws, the ECU
	 * flag is left unchanged and the error is only logged.
	 */
	public static void disconnectDevice(boolean needSetDisconnSuccTime) {
		try {
			if (needSetDisconnSuccTime) {
				DataCenter.Instance.removeDataFromCache(Vars.CurrentConnectSuccessTime.name());
			}
			BluetoothManager.getInstance().disConnect();
			DataCenter.Instance.setEcuConnectedState(false);
		} catch (Exception e) {
			Log.e("error", "VehicleConnectManager.disconnectDevice error:" + e.getMessage());
		}
	}

	/**
	 * Repeats the InitObdState read until one reply has scode "0000" and pp_data "OK"; a reply
	 * that fails to parse counts as a failed attempt.
	 */
	public static boolean initDevice(int tryCount) {
		boolean initDevice = false;
		int time = 0;
		while (time++ < tryCount) {
			try {
				String strInitState = DataCenter.Instance.getDirectRealData(RealDataType.InitObdState.name());
				JSONObject jsonInitState = new JSONObject(strInitState);
				// get returns the raw JSON value, so only the string "OK" matches; a non-string
				// value fails the equals check.
				if (jsonInitState.getString("scode").equals("0000") && jsonInitState.get("pp_data").equals("OK")) {
					return true;
				}
			} catch (Exception e) {
				Log.e("error", "VehicleConnectManager.initDevice error:" + e.getMessage());
			}
		}
		return initDevice;
	}

	/**
	 * Passes a throwaway buffer, so the serial that was read is discarded and only the validity
	 * result is returned.
	 */
	public static boolean checkDeviceIdentity(int tryCount) {
		StringBuffer sn = new StringBuffer();
		return checkDeviceIdentity(sn, tryCount);
	}

	/**
	 * Stops at the first read with scode "0000" and returns ZCBUtil.checkSN for that serial, with
	 * no retry even when the check fails; pSn is cleared and refilled with the serial, and null is
	 * allowed.
	 */
	public static boolean checkDeviceIdentity(StringBuffer pSn, int tryCount) {
		boolean isValid = false;
		int time = 0;
		while (time++ < tryCount) {
			try {
				String strSN = DataCenter.Instance.getDirectRealData(RealDataType.Sn.name());
				JSONObject jsonSN = new JSONObject(strSN);
				if (jsonSN.getString("scode").equals("0000")) {
					String sn = jsonSN.getString("pp_data");
					isValid = ZCBUtil.checkSN(sn);
					if (pSn != null) {
						pSn.setLength(0);
						pSn.append(sn);
					}
					return isValid;
				}
			} catch (Exception e) {
				Log.e("error", "VehicleConnectManager.checkDeviceIdentity error:" + e.getMessage());
			}
		}
		return isValid;
	}

	/**
	 * On success, sets DataCenter's ECU-connected flag; disconnectDevice clears the same flag.
	 */
	public static boolean connectECU(int tryCount) {
		boolean isECUWork = false;
		int time = 0;
		while (time++ < tryCount) {
			try {
				String strSN = DataCenter.Instance.getDirectRealData(RealDataType.EcuState.name());
				JSONObject jsonSN = new JSONObject(strSN);
				if (jsonSN.getString("scode").equals("0000") && jsonSN.get("pp_data").equals("OK")) {
					isECUWork = true;
					DataCenter.Instance.setEcuConnectedState(true);
					return isECUWork;
				}
			} catch (Exception e) {
				Log.e("error", "VehicleConnectManager.connectECU error:" + e.getMessage());
			}
		}
		return isECUWork;
	}

	/**
	 * Returns pp_data from the first reply with scode "0000", or null once all tryCount reads
	 * fail.
	 */
	public static String getECUProtocol(int tryCount) {
		String ecuProtocol = null;
		int time = 0;
		while (time++ < tryCount) {
			try {
				String strProtocol = DataCenter.Instance.getDirectRealData(RealDataType.Protocol.name());
				JSONObject jsonSN = new JSONObject(strProtocol);
				if (jsonSN.getString("scode").equals("0000")) {
					ecuProtocol = jsonSN.getString("pp_data");
					return ecuProtocol;
				}
			} catch (Exception e) {
				Log.e("error", "VehicleConnectManager.getECUProtocol error:" + e.getMessage());
			}
		}
		return ecuProtocol;
	}

	/**
	 * Same retry pattern as getECUProtocol, applied to the supported Mode 1 PIDs; returns null
	 * when no read succeeds.
	 */
	public static String getECUMode1SupportedPids(int tryCount) {
		String pids = null;
		int time = 0;
		while (time++ < tryCount) {
			try {
				String strProtocol = DataCenter.Instance.getDirectRealData(RealDataType.Mode1SupportedPids.name());
				JSONObject jsonSN = new JSONObject(strProtocol);
				if (jsonSN.getString("scode").equals("0000")) {
					pids = jsonSN.getString("pp_data");
					return pids;
				}
			} catch (Exception e) {
				Log.e("error", "VehicleConnectManager.getECUMode1SupportedPids error:" + e.getMessage());
			}
		}
		return pids;
	}

	/**
	 * Json返回结果的Scode和Value都要判断
	 * 
	 * @return false:失败，true:成功
	 */
	public static boolean canGetRealData(String name, int tryCount) {
		boolean success = false;
		int time = 0;
		while (time++ < tryCount) {
			// scode is reset to "" on every pass, so a read or parse failure skips the numeric
			// check and moves on to the next attempt.
			String scode = "";
			String value = null;
			try {
				String result = DataCenter.Instance.getDirectRealData(name);
				JSONObject jsonSN = new JSONObject(result);
				scode = jsonSN.getString("scode");
				value = jsonSN.getString("pp_data");
			} catch (Exception e) {
			}
			// A reading counts only when scode is "0000" and pp_data parses as a double; for
			// example "12.5" returns true, while "OK" is logged and retried.
			if (scode.equals("0000")) {
				try {
					Double.parseDouble(value);
					return true;
				} catch (Exception e2) {
					Log.e("error", "VehicleConnectManager.canGetRealData error:" + e2.getMessage());
				}
			}
		}
		return success;
	}

	/**
	 * Sends service code 1058 with the user id, an Info array holding one record of serial,
	 * address and empty BtUuid, and Act "U"; returns true only when the reply's StateCode is
	 * "0000". A null reply throws inside the try and gives false.
	 */
	public static boolean uploadMacAddress(String sn, String macAddress) {
		boolean isSuccess = false;
		try {
			String userId = CommonData.getString(Vars.UserId.name());
			String reqSerCode = "1058";
			// 封装json参数
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("ObdSn", sn);
			jsonInfo.put("ObdAddr", macAddress);
			jsonInfo.put("BtUuid", "");
			JSONArray jsonInfos = new JSONArray();
			jsonInfos.put(jsonInfo);
			jsParams.put("Info", jsonInfos);
			jsParams.put("Act", "U");

			SocketUtil socketUtil = new SocketUtil();
			JSONObject jsonResult = socketUtil.sendAndWait(reqSerCode, jsParams);
			if ("0000".equals(jsonResult.optString("StateCode"))) {
				Log.e("error", "Andrid成功上传macAddress:" + jsParams.toString());
				isSuccess = true;
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
		return isSuccess;
	}

	public static boolean canGetDataForFuelCost(int reTime) {
		boolean checkData = false;
		// Speed and RPM must both be readable, followed by either air flow alone or both intake
		// air temperature and manifold pressure. Each check gets its own reTime attempts, so up to
		// 5 × reTime reads in the worst case.
		if (VehicleConnectManager.canGetRealData(RealDataType.Speed.name(), reTime) && VehicleConnectManager.canGetRealData(RealDataType.RPM.name(), reTime)) {
			// Volume Air Flow（体积空气流量）
			if (VehicleConnectManager.canGetRealData(RealDataType.AirFlow.name(), reTime)) {
				checkData = true;
			} else {
				// Intake Air Temperature（进气温度）
				if (VehicleConnectManager.canGetRealData(RealDataType.IntakeAirTemperature.name(), reTime) && VehicleConnectManager.canGetRealData(RealDataType.IntakeManifoldAbsolutePressure.name(), reTime)) {
					checkData = true;
				}
			}
		}
		return checkData;
	}

	/**
	 * Returns 0 when the cursor is null, no row matches, or the query throws.
	 */
	public static int getConnectedCount(String deviceId) {
		int connCount = 0;
		try {
			String strQuery = String.format(SELECT_OBD_DEVICE_CONNECT_COUNT, escapeSqlString(deviceId));
			Cursor cursor = SqliteManager.getInstance().executeQuery(strQuery);
			if (cursor != null && cursor.moveToNext()) {
				connCount = cursor.getInt(0);
			}
			Log.d("debug", "connCount:" + connCount);
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("error", "获取连接次数，出错:" + e);
		}
		return connCount;
	}

	/**
	 * 更新数据库连接次数
	 */

	public static void updateConnectedCount(String deviceId) {
		try {
			// Reads, adds one and writes back; for example, a stored 4 becomes 5 locally, then "5"
			// is sent to service 1060. The local write happens first, so a server failure leaves
			// the local count already raised.
			int connCount = getConnectedCount(deviceId) + 1;

			// 保存到本地数据库
			String update = String.format(UPDATE_OBD_DEVICE_CONNECT_COUNT, connCount, escapeSqlString(deviceId));

			SqliteManager.getInstance().executeNoQuery(update);

			// 保存到服务器
			String userId = CommonData.getString(Vars.UserId.name());

			JSONObject jParams = new JSONObject();
			jParams.put(Vars.UserId.name(), userId);
			jParams.put("ObdDeviceId", deviceId);
			jParams.put("CsCount", connCount + "");

			SocketUtil socketUtil = new SocketUtil();
			JSONObject jsonInfo = socketUtil.sendAndWait("1060", jParams);
			// getString throws when StateCode is missing; the exception lands in the catch and is
			// only logged.
			String scode = jsonInfo.getString("StateCode");

			if (scode.equals("0000")) {
				Log.e("error", "更新连接次数成功，connCount=" + connCount);
			} else {
				Log.e("error", String.format("更新连接次数失败，connCount=%s, scode=%s", connCount, scode));
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	private static String getRandomId() {
		// The id is the current epoch milliseconds, a dash, then RandomUtil.getRandomHex(6)
		// upper-cased with Locale.US so the result does not depend on the device locale.
		String id = new StringBuilder().append(new Date().getTime()).append("-").append(RandomUtil.getRandomHex(6).toUpperCase(Locale.US)).toString();
		return id;
	}

	/**
	 * Doubles each single quote so the value stays inside its '%s' literal, for example a'b
	 * becomes a''b; null passes through and String.format renders it as null.
	 */
	private static String escapeSqlString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	public static boolean updateAutoConnect(String devId, String autoConnect) {
		boolean isUpdate = false;

		try {
			// A non-numeric autoConnect throws NumberFormatException, which is caught, so false is
			// returned and the database is not touched.
			int mAutoConnect = Integer.parseInt(autoConnect);

			String updateString = String.format(UPDATE_OBD_DEVICE_AUTO_CONNECT, mAutoConnect, escapeSqlString(devId));
			isUpdate = SqliteManager.getInstance().executeNoQuery(updateString);

			Log.d("debug", " 更新设置界面的自动连接,SQL:" + updateString);

			if (isUpdate) {
				Log.d("debug", "更新成功,自动连接");
			} else {
				Log.d("debug", "更新失败,自动连接");
			}
		} catch (Exception e) {
			Log.e("", "更新自动连接出错，e:" + e.getMessage());
		}
		return isUpdate;
	}

	public static boolean updateGasLabel(String devId, String gasLabel) {
		boolean isUpdate = false;
		try {
			String updateString = String.format(UPDATE_OBD_DEVICE_GAS_LABEL, escapeSqlString(gasLabel), escapeSqlString(devId));
			// The result is whatever executeNoQuery reports; exceptions leave it false.
			isUpdate = SqliteManager.getInstance().executeNoQuery(updateString);

			Log.d("debug", " 更新设置界面的汽油标号,SQL:" + updateString);

			if (isUpdate) {
				Log.d("debug", "更新成功,汽油标号");
			} else {
				Log.d("debug", "更新失败,汽油标号");
			}
		} catch (Exception e) {
			Log.e("", "更新汽油标号出错，e:" + e.getMessage());
		}
		return isUpdate;

	}

	/**
	 * 更新最后连接的deviceId
	 */
	public static void updateLastConnectedDeviceId(String deviceId) {
		Cursor cursor = null;
		try {
			// Only a null deviceId reaches the failure branch.
			if (deviceId != null && deviceId.length() >= 0) {
				String userId = CommonData.getString(Vars.UserId.name());

				String querysString = String.format(SELECT_PUBLIC_VARS, Vars.LastConnectDeviceId.name(), escapeSqlString(userId));
				cursor = SqliteManager.getInstance().executeQuery(querysString);
				boolean isNeedCreate = false;
				// A missing cursor or an empty result leads to inserting a new public_vars row
				// with a fresh id; otherwise the existing row for this name and user is updated in
				// place.
				if (cursor != null) {
					if (cursor.getCount() <= 0) {
						isNeedCreate = true;
					}
				} else {
					isNeedCreate = true;
				}
				if (isNeedCreate) {
					String id = getRandomId();
					String insertString = String.format(INSERT_PUBLIC_VARS, escapeSqlString(id), Vars.LastConnectDeviceId.name(), escapeSqlString(deviceId), escapeSqlString(userId));
					SqliteManager.getInstance().executeNoQuery(insertString);
				} else {
					String updateString = String.format(UPDATE_PUBLIC_VARS, escapeSqlString(deviceId), Vars.LastConnectDeviceId.name(), escapeSqlString(userId));
					SqliteManager.getInstance().executeNoQuery(updateString);
				}
				// Mirrors the id into CommonData, where getSNFromOBDDevice reads it.
				CommonData.putString(Vars.LastConnectDeviceId.name(), deviceId);
				Log.e("error", "更新最后连接的设备id成功：" + deviceId);
			} else {
				Log.e("error", "更新最后连接的设备id失败：" + deviceId);
			}
		} catch (Exception e) {
			Log.e("error", "updateLastConnectedDeviceId,e:" + e.getMessage());
		}
		// Closed after the try block so the cursor is also released when an exception occurs after
		// the query.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Deprecated
	public static String getDeviceIdByAddress(String address) {
		String deviceId = "";
		try {
			String querysString = String.format(SELECT_OBD_DEVICE_BY_ADDRESS, escapeSqlString(address), escapeSqlString(CommonData.getString(Vars.UserId.name())));
			Cursor cursor = SqliteManager.getInstance().executeQuery(querysString);
			if (cursor != null && cursor.moveToNext()) {
				deviceId = cursor.getString(cursor.getColumnIndex("id"));
				cursor.close();
			}
			Log.d("debug", "根据Address获取DeviceID,SQL:" + querysString + ",deviceId:" + deviceId);
		} catch (Exception e) {
			Log.e("error", "根据Address获取DeviceID", e);
		}
		return deviceId;
	}

	/**
	 * 创建新的id
	 */

	public static String createNewDeviceId() {
		// Builds the same millis-dash-hex format as getRandomId and also stores the id as
		// LastConnectDeviceId, so later serial lookups use this device.
		String deviceId = new StringBuilder().append(new Date().getTime()).append("-").append(RandomUtil.getRandomHex(6).toUpperCase(Locale.US)).toString();
		CommonData.putString(Vars.LastConnectDeviceId.name(), deviceId);
		Log.d("debug", "创建新的DeviceId：" + deviceId);
		return deviceId;
	}

	/**
	 * 获取数据库obd_device的内容
	 */
	public static String getDataFromOBDDevice(String dataName, String name, String value) {
		// Returns the first column of the first matching row, or "" when there is no match or an
		// error.
		String result = "";
		try {
			String query = String.format(SELECT_DATA_FROM_OBD_DEVICE_BY_VALUE, dataName, name, escapeSqlString(value));
			Cursor cursor = SqliteManager.getInstance().executeQuery(query);
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getString(0);
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("error", "从OB_Device表获取数据", e);
		}
		return result;
	}

	/**
	 * Looks up the serial of the last connected device by id; if that gives nothing, falls back to
	 * the sn of the first obd_device row for the current user.
	 */
	public static String getSNFromOBDDevice() {
		String result = "";
		Cursor cursor = null;
		try {
			String deviceId = CommonData.getString(Vars.LastConnectDeviceId.name());
			if (deviceId.length() > 0) {
				result = VehicleConnectManager.getDataFromOBDDevice("sn", "id", deviceId);
			}
			if (result == null || result.length() <= 0) {
				String userId = CommonData.getString(Vars.UserId.name());
				String query = String.format(SELECT_DATA_FROM_OBD_DEVICE, "sn", escapeSqlString(userId));
				cursor = SqliteManager.getInstance().executeQuery(query);
				if (cursor != null && cursor.moveToNext()) {
					result = cursor.getString(0);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("error", "从OB_Device表获取SN", e);
		}
		return result;
	}
}
