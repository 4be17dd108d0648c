/*
 * Holds one trip record as public string fields and moves it between the local mileage table and
 * JSON. parseDataFromLocalDb reads a cursor row by column position and turns the stored date texts
 * into millisecond text. getMileageInsertOrReplaceCmd goes the other way: it formats those times
 * as dates and quotes every value into one insert-or-replace statement. The helpers at the end
 * compute yes/no checks and percentages for display from the stored strings. Field order, column
 * order and format arguments must all stay in step.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Date;

/**
 * 里程快照: one row of the mileage table, also the JSON record of SC 1065/1066 (field names are the
 * JSON keys). MaBeginTime and MaEndTime hold epoch milliseconds as text, and are "0" when unset or
 * unparsable. Ranking and FcRepeat are not columns: MedalManager fills them for the medal and
 * ranking screens.
 */
public class MileageSnapshot extends BaseSerializer {

	/**
	 * Column order of the mileage table. The two times go through datetime(); upload_flag is always 1
	 * because the only rows written this way come from the server.
	 */
	private static final String INSERT_OR_REPLACE_MILEAGE = "insert or replace into mileage (id, name, device_id, begin_time, end_time, travel_len, travel_ma, fc, ecost, avg_fc, highest_speed, avg_speed, avg_temp, highest_temp, highest_acclt, lowest_acclt, avg_acclt, idling_len, low_speed_len, high_speed_len, idling_fc, low_speed_fc, high_speed_fc, idling_ecost, low_speed_ecost, high_speed_ecost, highest_rpm, lowest_rpm, avg_rpm, highest_enload, lowest_enload, avg_enload, highest_encool_temp, avg_encool_temp, battery_vol, flameout_len, remark, gas_label, fc_mark, acclt_mark, low_speed_travel_ma, high_speed_travel_ma, acceleration, brake, upload_flag) values('%s', '%s', '%s', datetime('%s'), datetime('%s'), '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', 1);";

	public String MaId = "";
	public String MaName = "";
	public String DeviceId = "";
	public String MaBeginTime = "0";
	public String MaEndTime = "0";
	public String TravelLen = "0"; // 秒
	public String TravelMa = "0"; // KM
	public String Fc = "0"; // L
	public String Ecost = "0"; // 元
	public String AvgFc = "0"; // L/100KM
	public String HighestSpeed = "0";
	public String AvgSpeed = "0";
	public String AvgTemp = "0";
	public String HighestTemp = "0";
	public String HighestAcclt = "0";
	public String LowestAcclt = "0";
	public String AvgAcclt = "0";
	public String IdlingLen = "0";
	public String LowSpeedLen = "0";
	public String HighSpeedLen = "0";
	public String IdlingFc = "0";
	public String LowSpeedFc = "0";
	public String HighSpeedFc = "0";
	public String IdlingEcost = "0";
	public String LowSpeedEcost = "0";
	public String HighSpeedEcost = "0";
	public String HighestRpm = "0";
	public String LowestRpm = "0";
	public String AvgRpm = "0";
	public String HighestEnload = "0";
	public String LowestEnload = "0";
	public String AvgEnload = "0";
	public String HighestEncoolTemp = "0";
	public String AvgEncoolTemp = "0";
	public String BatteryVol = "0";
	public String FlameoutLen = "0";
	public String Remark = "";
	public String GasLabel = "";
	public String FcMark = "1";
	public String AccltMark = "1";
	public String LowSpeedTravelMa = "0";
	public String HighSpeedTravelMa = "0";
	public String Acceleration = ""; // 急加速次数#加速次数, e.g. "2#7"
	public String Brake = ""; // 急刹车次数#刹车次数
	public int Ranking = 0; // 勋章排名: 1..n 省油, -1..-n 耗油, 0 无
	public int FcRepeat = 0; // 排行榜上相同油耗的里程数

	/**
	 * Reads a "select * from mileage" row by position (upload_flag, column 44, is not kept).
	 */
	public void parseDataFromLocalDb(Cursor c) {
		// A null cursor leaves every field at its previous value.
		if (c != null) {
			MaId = c.getString(0);
			MaName = c.getString(1);
			DeviceId = c.getString(2);
			// Column positions must match the table's column order exactly, since nothing is
			// looked up by name.
			MaBeginTime = toMillisText(c.getString(3));
			MaEndTime = toMillisText(c.getString(4));
			TravelLen = c.getString(5);
			TravelMa = c.getString(6);
			Fc = c.getString(7);
			Ecost = c.getString(8);
			AvgFc = c.getString(9);
			HighestSpeed = c.getString(10);
			AvgSpeed = c.getString(11);
			AvgTemp = c.getString(12);
			HighestTemp = c.getString(13);
			HighestAcclt = c.getString(14);
			LowestAcclt = c.getString(15);
			AvgAcclt = c.getString(16);
			IdlingLen = c.getString(17);
			LowSpeedLen = c.getString(18);
			HighSpeedLen = c.getString(19);
			IdlingFc = c.getString(20);
			LowSpeedFc = c.getString(21);
			HighSpeedFc = c.getString(22);
			IdlingEcost = c.getString(23);
			LowSpeedEcost = c.getString(24);
			HighSpeedEcost = c.getString(25);
			HighestRpm = c.getString(26);
			LowestRpm = c.getString(27);
			AvgRpm = c.getString(28);
			HighestEnload = c.getString(29);
			LowestEnload = c.getString(30);
			AvgEnload = c.getString(31);
			HighestEncoolTemp = c.getString(32);
			AvgEncoolTemp = c.getString(33);
			BatteryVol = c.getString(34);
			FlameoutLen = c.getString(35);
			Remark = c.getString(36);
			GasLabel = c.getString(37);
			FcMark = c.getString(38);
			AccltMark = c.getString(39);
			LowSpeedTravelMa = c.getString(40);
			HighSpeedTravelMa = c.getString(41);
			Acceleration = c.getString(42);
			Brake = c.getString(43);
		}
	}

	/**
	 * Parses a stored date text with DateUtil.parseDate; a null result becomes "0", matching the
	 * field defaults.
	 */
	private static String toMillisText(String dbTime) {
		Date date = DateUtil.parseDate(dbTime);
		return date != null ? date.getTime() + "" : "0";
	}

	/**
	 * Converts the millisecond times back to date text for datetime(). A row with the same id is
	 * replaced.
	 */
	public String getMileageInsertOrReplaceCmd() {
		// The millisecond text is read back with NumberUtil.toLong and formatted as date text for
		// datetime().
		String beginTime = DateUtil.getDate_LONGTIME(new Date(NumberUtil.toLong(MaBeginTime)));
		String endTime = DateUtil.getDate_LONGTIME(new Date(NumberUtil.toLong(MaEndTime)));
		// There are 44 arguments, one for each column in INSERT_OR_REPLACE_MILEAGE, in the same
		// order; adding a column means changing that string, this call and parseDataFromLocalDb
		// together.
		return String.format(INSERT_OR_REPLACE_MILEAGE, sqlText(MaId), sqlText(MaName), sqlText(DeviceId),
				sqlText(beginTime), sqlText(endTime), sqlText(TravelLen), sqlText(TravelMa), sqlText(Fc),
				sqlText(Ecost), sqlText(AvgFc), sqlText(HighestSpeed), sqlText(AvgSpeed), sqlText(AvgTemp),
				sqlText(HighestTemp), sqlText(HighestAcclt), sqlText(LowestAcclt), sqlText(AvgAcclt),
				sqlText(IdlingLen), sqlText(LowSpeedLen), sqlText(HighSpeedLen), sqlText(IdlingFc),
				sqlText(LowSpeedFc), sqlText(HighSpeedFc), sqlText(IdlingEcost), sqlText(LowSpeedEcost),
				sqlText(HighSpeedEcost), sqlText(HighestRpm), sqlText(LowestRpm), sqlText(AvgRpm),
				sqlText(HighestEnload), sqlText(LowestEnload), sqlText(AvgEnload), sqlText(HighestEncoolTemp),
				sqlText(AvgEncoolTemp), sqlText(BatteryVol), sqlText(FlameoutLen), sqlText(Remark),
				sqlText(GasLabel), sqlText(FcMark), sqlText(AccltMark), sqlText(LowSpeedTravelMa),
				sqlText(HighSpeedTravelMa), sqlText(Acceleration), sqlText(Brake));
	}

	/**
	 * Doubles single quotes, so it's becomes it''s inside the quoted SQL literal.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/** 平均速度为0 */
	public boolean isAvgSpeedZero() {
		// Compares the parsed number, not the text.
		return NumberUtil.toFloat(AvgSpeed) == 0;
	}

	/** 全程高速: the high-speed distance is the whole distance. */
	public boolean isAllHighSpeedMileAge() {
		// A high-speed distance equal to or above the total counts as all high speed, so two
		// values that both parse to 0 also return true.
		return NumberUtil.toFloat(HighSpeedTravelMa) >= NumberUtil.toFloat(TravelMa);
	}

	/** 低速里程为0 (or missing) */
	public boolean isLowSpeedMileAgeNull() {
		return NumberUtil.toFloat(LowSpeedTravelMa) == 0;
	}

	/** 急刹车占比, e.g. Brake "1#8" gives "12.50%". */
	public String getBrakePercent() {
		return getPercent(Brake);
	}

	/** 急加速占比, e.g. Acceleration "2#8" gives "25.00%". */
	public String getAccelPercent() {
		return getPercent(Acceleration);
	}

	/**
	 * "fast#total" as the share of fast events in percent with two decimals and a trailing "%". An
	 * empty or malformed value, or a total of 0, gives "0.0%".
	 */
	private static String getPercent(String fastAndTotal) {
		// A null value becomes an empty array, so the length check below sends it to "0.0%".
		String[] counts = fastAndTotal == null ? new String[0] : fastAndTotal.split("#");
		// Exactly two parts are required; "3" or "1#2#3" count as a total of 0.
		float total = counts.length == 2 ? NumberUtil.toFloat(counts[1]) : 0;
		if (total == 0) {
			return "0.0%";
		}
		// For example, "3#4" gives 3 / 4 * 100 = 75, printed as "75.00%".
		return StringUtil.formatDouble2Decimal(NumberUtil.toFloat(counts[0]) / total * 100) + "%";
	}

	@Override
	public String toString() {
		return "MileageSnapshot " + deSerialize();
	}
}
