/*
 * Answers the deprecated VC1007 command with one attribute of the logged-in user or of the last
 * connected OBD device, chosen by attr_name. getAttribute maps the name either to the stored user
 * id or to a column of the obd_device row for the last connected address, which getObdParam reads.
 * A wrong vcmd returns 3002 and a missing attr_name 3303.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;

import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 OBD 和登录用户的附加信息。
 */
@Deprecated
public class VC1007 implements VirtualCommand {
	/**
	 * Template filled with the device address; the group by keeps one row per address.
	 */
	private static String SELECT_OBD_DEVICE = "select * from obd_device where address = '%s' group by address;";

	@Override
	public String exec(String params) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(params);
			String strVcmd = jsonParams.getString("vcmd");
			if (!strVcmd.equals("VC1007")) {
				jsonObject.put("scode", "3002");
			} else {
				String attrName = null;
				try {
					attrName = jsonParams.getString("attr_name");
				} catch (Exception e) {
				}
				if (attrName == null) {
					jsonObject.put("scode", "3303");
				} else {
					String attrString = getAttribute(attrName);
					jsonObject.put("attr_value", attrString);
					jsonObject.put("scode", "0000");
				}
			}
		} catch (Exception e) {
			try {
				jsonObject.put("scode", "3301");
			} catch (JSONException e1) {
			}
		}
		return jsonObject.toString();
	}

	/**
	 * An unrecognised attribute name, or any failed lookup, yields an empty attr_value while scode
	 * is still 0000.
	 */
	private String getAttribute(String attrName) {
		String attrString = "";
		if (attrName.equals("current_obd_name")) {
			attrString = getObdParam("name");
		} else if (attrName.equals("current_login_userid")) {
			attrString = CommonData.getString(Vars.UserId.name());
		} else if (attrName.equals("current_obd_deviceid")) {
			attrString = getObdParam("sn");
		} else if (attrName.equals("current_brand")) {
			attrString = getObdParam("brand");
		} else if (attrName.equals("current_cls")) {
			attrString = getObdParam("cls");
		} else if (attrName.equals("current_model")) {
			attrString = getObdParam("model");
		}
		return attrString;
	}

	private String getObdParam(String param) {
		String devAddr = CommonData.LastConnectedDevice.ObdAddr;
		String attrString = "";
		Cursor cursor = null;
		try {
			// escape quotes so the address cannot break out of the SQL literal
			String queryStr = String.format(SELECT_OBD_DEVICE,
					devAddr == null ? null : devAddr.replace("'", "''"));
			cursor = SqliteManager.getInstance().executeQuery(queryStr);
			if (cursor != null && cursor.moveToNext()) {
				// Only the first row is read; an unknown column makes getColumnIndex return -1,
				// the read throws and the empty default is kept.
				attrString = cursor.getString(cursor.getColumnIndex(param));
			}
		} catch (Exception ex) {

		}
		// The cursor is closed outside the try, so it is released even after a failed read.
		if (cursor != null) {
			cursor.close();
		}
		return attrString;
	}
}
