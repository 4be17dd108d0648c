/*
 * Holds one diagnostic device's record as string fields and converts it to and from a row of
 * obd_device. getObdDeviceInsertCmd builds a 19-value INSERT, and its column order matches the
 * indices that parseDeviceFromLocalDb reads, so the two must change together.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.api.Log;

import java.io.Serializable;

/**
 * 设备信息
 */
public class ObdDevice extends BaseSerializer implements Serializable {

	private static final long serialVersionUID = 100089L;
	private static String INSERT_OBD_DEVICE_NEW_VALUE = "insert into obd_device values('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s', '%s', '%s', '%s', '%s', '%s', '%s','%s');";

	public String UserId = "";
	public String ObdDeviceId = "";
	public String ObdName = "ZCB BDU";
	public String ObdAddr = "";
	public String ObdSn = "";
	public String Lpno = "";
	public String Brand = "";
	public String ClsGroup = "";
	public String Cls = "";
	public String Model = "";
	public String Emission = "";
	public String Pids = "";
	public String GasLabel = "93#";
	public String AutoConnect = "1";
	public String CsCount = "0";
	public String Owner = "0";
	public String Gearbox = "";
	public String PlaceOfPro = "";
	public String FactoryOfPro = "";
	public String ConfigViewSence = "0";
	public String BtUuid = "";

	/**
	 * The user id column, at position 5, takes the defaultUserId argument rather than the UserId
	 * field. Pids and ConfigViewSence are never written, and the finished text is also logged at
	 * debug level.
	 */
	public String getObdDeviceInsertCmd(String defaultUserId) {
		String insertCmd = String.format(INSERT_OBD_DEVICE_NEW_VALUE,
				escapeSql(ObdDeviceId), escapeSql(ObdName), escapeSql(ObdSn),
				escapeSql(ObdAddr), escapeSql(Lpno), escapeSql(defaultUserId),
				escapeSql(Brand), escapeSql(ClsGroup), escapeSql(Cls),
				escapeSql(Model), escapeSql(Emission), escapeSql(GasLabel),
				escapeSql(AutoConnect), escapeSql(CsCount), escapeSql(Owner),
				escapeSql(Gearbox), escapeSql(PlaceOfPro),
				escapeSql(FactoryOfPro), escapeSql(BtUuid));
		Log.d("debug", "插入obd_device语句:" + insertCmd);
		return insertCmd;
	}

	/**
	 * Doubling single quotes keeps each value inside its quoted literal; a null is returned as
	 * null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void parseDeviceFromLocalDb(Cursor cursor) {
		if (cursor != null) {
			// Indices 0 to 18 mirror the argument order of getObdDeviceInsertCmd, with UserId at
			// index 5.
			this.ObdDeviceId = cursor.getString(0);
			this.ObdName = cursor.getString(1);
			this.ObdSn = cursor.getString(2);
			this.ObdAddr = cursor.getString(3);
			this.Lpno = cursor.getString(4);
			this.UserId = cursor.getString(5);
			this.Brand = cursor.getString(6);
			this.ClsGroup = cursor.getString(7);
			this.Cls = cursor.getString(8);
			this.Model = cursor.getString(9);
			// Emission is read as a float and turned into text, so a stored 2 becomes "2.0" while
			// 1.6 stays "1.6"; this column is not copied as stored text.
			this.Emission = "" + cursor.getFloat(10);
			this.GasLabel = cursor.getString(11);
			this.AutoConnect = cursor.getString(12);
			this.CsCount = cursor.getString(13);
			this.Owner = cursor.getString(14);
			this.Gearbox = cursor.getString(15);
			this.PlaceOfPro = cursor.getString(16);
			this.FactoryOfPro = cursor.getString(17);
			this.BtUuid = cursor.getString(18);

		}
	}

	@Override
	public String toString() {
		// Includes Pids and ConfigViewSence, which the database round trip does not carry, and
		// leaves out BtUuid.
		return "ObdDevice [UserId=" + UserId + ", ObdDeviceId=" + ObdDeviceId
				+ ", ObdName=" + ObdName + ", ObdAddr=" + ObdAddr
				+ ", ObdSn=" + ObdSn + ", Lpno=" + Lpno + ", Brand=" + Brand
				+ ", ClsGroup=" + ClsGroup + ", Cls=" + Cls + ", Model="
				+ Model + ", Emission=" + Emission + ", Pids=" + Pids
				+ ", GasLabel=" + GasLabel + ", AutoConnect=" + AutoConnect
				+ ", CsCount=" + CsCount + ", Owner=" + Owner + ", Gearbox="
				+ Gearbox + ", PlaceOfPro=" + PlaceOfPro + ", FactoryOfPro="
				+ FactoryOfPro + ", ConfigViewSence=" + ConfigViewSence + "]";
	}
}
