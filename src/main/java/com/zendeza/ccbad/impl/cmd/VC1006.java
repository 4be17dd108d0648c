/*
 * Answers the VC1006 command with the mileage summaries recorded on one day. exec validates vcmd
 * and date, loads that day's MileageSnapshot list through MileageSnapshotFinder and hands it to
 * parserMileageSnapshots. That method turns each snapshot into a JSON object with times, average
 * acceleration, remark and a detail list of labelled values with units. The result goes under
 * ma_info with scode 0000; a wrong vcmd gives 3302, a missing or unparseable date 3303, an
 * IOException from the lookup 3311 and any other error 3301.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 里程摘要查询，信息列表来自本地磁盘。
 * 
 */
public class VC1006 implements VirtualCommand {

	@Override
	public String exec(String params) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(params);
			String strVcmd = jsonParams.getString("vcmd");
			if (!strVcmd.equals("VC1006")) {
				jsonObject.put("scode", "3302");
			} else {
				// Parse errors are dropped so that a bad date reaches the 3303 branch rather than
				// the outer 3301 handler.
				Date date = null;
				try {
					String strDate = jsonParams.getString("date");
					date = DateUtil.parseDate(strDate);
				} catch (Exception e) {
				}
				if (date == null) {
					jsonObject.put("scode", "3303");
				} else {
					try {
						MileageSnapshotFinder finder = new MileageSnapshotFinder();
						List<MileageSnapshot> mList = finder.getAdaySnapshot(date);
						JSONArray jsonArray = parserMileageSnapshots(mList);
						jsonObject.put("ma_info", jsonArray);
						jsonObject.put("scode", "0000");
					} catch (IOException e) {
						jsonObject.put("scode", "3311");
					}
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
	 * Converts snapshots in list order and returns an empty array for a null list. An error in one
	 * snapshot skips only that entry and the loop goes on with the next. Converted snapshots are
	 * closed and the list is cleared at the end, so the caller must not use either afterwards.
	 */
	private JSONArray parserMileageSnapshots(List<MileageSnapshot> mList) {
		JSONArray jsonArray = new JSONArray();
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				try {
					JSONObject jObject = new JSONObject();
					MileageSnapshot mst = mList.get(i);
					// Begin and end times are stored as millisecond strings; a non-numeric value
					// throws, and that snapshot is left out of the array.
					Date starTime = new Date(Long.parseLong(mst.MaBeginTime));
					Date endTime = new Date(Long.parseLong(mst.MaEndTime));
					// The name uses the list index, so if an earlier entry was skipped by an error
					// the numbering shows a gap, e.g. 里程1, 里程3.
					jObject.put("name", "里程" + (i + 1));
					jObject.put("start_time", DateUtil.getTime_HHmmss(starTime));
					jObject.put("end_time", DateUtil.getTime_HHmmss(endTime));
					jObject.put("accel_lot", StringUtil
							.formatDouble2Decimal(mst.AvgAcclt));
					jObject.put("id", mst.MaId);
					if (mst.Remark.equals("")) {
						jObject.put("remark", "无备注");
					} else {
						jObject.put("remark", mst.Remark);
					}

					// The detail items always come in this order, and each value is a display
					// string with its unit appended, so clients read them as text.
					JSONArray jArray = new JSONArray();

					JSONObject jsItem = new JSONObject();
					jsItem.put("itemName", "行驶里程");
					jsItem.put("data", StringUtil.formatDouble2Decimal(mst.TravelMa)
							+ "KM");
					jArray.put(jsItem);

					JSONObject jsItem1 = new JSONObject();
					jsItem1.put("itemName", "里程时间");
					jsItem1.put("data", DateUtil.convertChineseFormatTime(NumberUtil
							.toLong(mst.TravelLen)));
					jArray.put(jsItem1);

					JSONObject jsItem2 = new JSONObject();
					jsItem2.put("itemName", "耗油总量");
					jsItem2.put("data", StringUtil.formatDouble2Decimal(mst.Fc) + "L");
					jArray.put(jsItem2);

					JSONObject jsItem3 = new JSONObject();
					jsItem3.put("itemName", "里程油费");
					jsItem3.put("data", StringUtil.formatDouble1Decimal(mst.Ecost)
							+ "元 " + mst.GasLabel);
					jArray.put(jsItem3);

					JSONObject jsItem4 = new JSONObject();
					jsItem4.put("itemName", "平均时速");
					jsItem4.put("data", mst.AvgSpeed + "KM/H");
					jArray.put(jsItem4);

					JSONObject jsItem5 = new JSONObject();
					jsItem5.put("itemName", "最高时速");
					jsItem5.put("data", mst.HighestSpeed + "KM/H");
					jArray.put(jsItem5);

					JSONObject jsItem6 = new JSONObject();
					jsItem6.put("itemName", "最高转速");
					jsItem6.put("data", mst.HighestRpm + "r/min");
					jArray.put(jsItem6);

					JSONObject jsItem7 = new JSONObject();
					jsItem7.put("itemName", "平均转速");
					jsItem7.put("data", mst.AvgRpm + "r/min");
					jArray.put(jsItem7);

					JSONObject jsItem8 = new JSONObject();
					jsItem8.put("itemName", "最低转速");
					jsItem8.put("data", mst.LowestRpm + "r/min");
					jArray.put(jsItem8);

					JSONObject jsItem9 = new JSONObject();
					jsItem9.put("itemName", "最高负荷");
					jsItem9.put("data", mst.HighestEnload + "%");
					jArray.put(jsItem9);

					JSONObject jsItem10 = new JSONObject();
					jsItem10.put("itemName", "平均负荷");
					jsItem10.put("data", mst.AvgEnload + "%");
					jArray.put(jsItem10);

					JSONObject jsItem11 = new JSONObject();
					jsItem11.put("itemName", "最低负荷");
					jsItem11.put("data", mst.LowestEnload + "%");
					jArray.put(jsItem11);

					JSONObject jsItem12 = new JSONObject();
					jsItem12.put("itemName", "电瓶电压");
					jsItem12.put("data", StringUtil.formatDouble2Decimal(mst.BatteryVol)
							+ "V");
					jArray.put(jsItem12);

					JSONObject jsItem13 = new JSONObject();
					jsItem13.put("itemName", "冷却液平均温度");
					// The value -9999 marks a missing coolant temperature and is shown as 无数据
					// instead of a number.
					if (mst.AvgEncoolTemp.equals("-9999")) {
						jsItem13.put("data", "无数据");
					} else {
						jsItem13.put("data", mst.AvgEncoolTemp + "°C");
					}
					jArray.put(jsItem13);

					jObject.put("detail", jArray);
					jsonArray.put(jObject);
					mst.close();
				} catch (Exception e) {
				}
			}
			// Clearing empties the finder's list once all entries have been read.
			mList.clear();
			return jsonArray;
		} else {
			return jsonArray;
		}
	}
}
