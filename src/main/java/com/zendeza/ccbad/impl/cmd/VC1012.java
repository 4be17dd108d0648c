/*
 * Sends a vehicle maintenance record to the dispatch server and stores the outcome in the local
 * maintain_data table. exec parses the JSON argument and loads the connected device's flag-0
 * record, or starts a blank one. It fills the record according to act_type and sends it as request
 * 1062. When StateCode is "0000" it stores either the server's returned record or the local one,
 * and removes the sent record's id from the device's MaintainRemind setting. The reply carries
 * scode, plus result and the stored values on success.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainData;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保养数据 
 * 将保养数据发送给调度服务器，并根据返回结果更新本地数据。
 */
public class VC1012 implements VirtualCommand {

	/**
	 * Matches the serial's records whose maintegerain_flag is 0, and getLocalMntData reads only
	 * the first matching row.
	 */
	private final static String SELECT_MAINTAIN_DATA = "select * from maintain_data where sn='%s' and maintegerain_flag=0;";
	/**
	 * Removes every row for a serial so that updateToLocal can insert the new record as the only
	 * one for that sn.
	 */
	private final static String DELETE_MAINTAIN_DATA = "delete from maintain_data where sn='%s';";

	/**
	 * act_type values sent by the caller, mapped in exec to the server actions I, M and C.
	 */
	private final String INIT = "1";// 初始化
	private final String RESET = "2";// 重置保养
	private final String MAINTAINED = "3";// 标记为已保养
	
	@Override
	public String exec(String arg) {
		JSONObject repResult = new JSONObject();

		try {
			JSONObject jsArg = new JSONObject(arg);
			// A different vcmd gives 3302, while a missing vcmd key throws and ends as 3301.
			if (!jsArg.getString("vcmd").equals("VC1012")) {
				repResult.put("scode", "3302");
				return repResult.toString();
			}

    		// All seven keys are read with getString, so any missing key throws and the reply
    		// becomes 3301.
    		String lpno = jsArg.getString("lpno");				// 车牌号码
    		String init_ma = jsArg.getString("init_ma");		// 保养里程
    		String lm_ma = jsArg.getString("lm_ma");			// 当前里程
    		String period_ma = jsArg.getString("period_ma");	// 周期里程
    		String period_month = jsArg.getString("period_month");	// 周期月份
			String init_time = jsArg.getString("init_time");		// 保养时间
    		String actType = jsArg.getString("act_type");     	// 类型 ：1 初始化 2 重置 3 已保养
    		String sn = CommonData.LastConnectedDevice.ObdSn;

			// A stored record is reused, so fields an action doesn't set keep their stored values;
			// RESET, for example, keeps MntId, Sn, Lpno and InitMa.
			MaintainData mData = getLocalMntData(sn);
            if (mData == null)
                mData = new MaintainData();
            
            String act = "";
            if (actType.equals(INIT)) {
            	act = "I";
				// Only INIT gives the record a fresh id and binds it to the current serial and
				// plate.
				mData.MntId = RandomUtil.getRandomDbTableId();
				mData.Sn = sn;
				mData.Lpno = lpno;
				mData.InitMa = init_ma;
				mData.LmMa = lm_ma;
				mData.PeriodMa = period_ma;
				mData.PeriodMonth = NumberUtil.toInt(period_month)+"";
				// init_time is stored as epoch milliseconds in text form, and an unparseable value
				// falls back to the current time.
				Date date = DateUtil.parseDate(init_time);
				if (date == null)
					date = new Date();
				mData.InitTime = date.getTime()+"";
			}
            else if (actType.equals(RESET)) {
            	act = "M";
				mData.LmMa = lm_ma;
				mData.PeriodMa = period_ma;
				mData.PeriodMonth = NumberUtil.toInt(period_month)+"";
				Date date = DateUtil.parseDate(init_time);
				if (date == null)
					date = new Date();
				mData.InitTime = date.getTime()+"";
			}
            else if (actType.equals(MAINTAINED)) {
            	act = "C";
				mData.InitMa = init_ma;
				mData.LmMa = lm_ma;
				mData.PeriodMa = period_ma;
				mData.PeriodMonth = NumberUtil.toInt(period_month)+"";
				Date date = DateUtil.parseDate(init_time);
				if (date == null)
					date = new Date();
				mData.InitTime = date.getTime()+"";
			}
            else {
            	repResult.put("scode", "3303");
				// mData was replaced by a new record when null, so it is released here before the
				// 3303 reply.
				if (mData != null)
					mData.close();
				return repResult.toString();
			}
			// Every accepted action stores init_ma as Dma, stamps the update time and keeps the
			// record at flag 0.
			mData.Dma = init_ma;
			mData.LuTime = System.currentTimeMillis()+"";
			mData.MntFlag = "0";
            
			// 1. 发送1062给调度服务器
			JSONObject resultJson = send1062Cmd(act, mData);
			// send1062Cmd returns null when sending fails or throws, which is reported as 3311.
			if (resultJson == null) {
				repResult.put("scode", "3311");
			} else {
				String rScode = resultJson.optString("StateCode");
				if (rScode.equals("0000")) {
					String Status = resultJson.optString("Status");
					JSONObject Info = resultJson.optJSONObject("Info");
					
					String result = "0";
					MaintainData tmpData = null;
					// Status "0" means the server accepted the data, and only MAINTAINED then
					// takes the server's Info. Any other Status means the server sent its existing
					// record, which is stored and reported with result 1, 2 or 3 matching
					// act_type.
					if (Status.equals("0")) {
						if (actType.equals(MAINTAINED)) {
							tmpData = new MaintainData();
							tmpData.serialize(Info);
						}
						result = "0";
					}
					else { // 服务器返回了其已有的数据
						tmpData = new MaintainData();
						tmpData.serialize(Info);
						if (actType.equals(INIT)) {			result = "1"; }
						else if (actType.equals(RESET)) {	result = "2"; }
						else if (actType.equals(MAINTAINED)) { result = "3"; }
					}
					
					// 更新本地
					if (tmpData != null) {
						updateToLocal(tmpData);
						// Reply values come from the server's record; init_ma is taken from its
						// Dma, and InitTime is turned from milliseconds back into a date.
						repResult.put("init_ma", tmpData.Dma);
						repResult.put("lm_ma", tmpData.LmMa);
						repResult.put("period_ma", tmpData.PeriodMa);
						repResult.put("period_month", tmpData.PeriodMonth);
						repResult.put("init_time", DateUtil.getDate_yyyyMMdd(new Date(NumberUtil.toLong(tmpData.InitTime))));
						tmpData.close();
					}
					else {
						// INIT or RESET accepted with Status "0" stores the locally built record.
						updateToLocal(mData);
					}
					// Uses the id of the record that was sent, which can differ from the id of a
					// stored server record.
					deleteOldSetting(mData.MntId);
					
					repResult.put("result", result);
					repResult.put("scode", "0000");
				} else {
					Log.e("error", "从服务器查询1062失败，scode：" + rScode + "  sn=" + sn);
					repResult.put("scode", "3301");
				}
			}
			
			mData.close();
		} catch (Exception e) {
			// Any exception, including a malformed argument, produces scode 3301.
			Log.e("error", "VC1012 exec", e);
			try {
				repResult.put("scode", "3301");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return repResult.toString();
	}

	/**
	 * 从本地数据库查询对应的MaintainData对象
	 * @param sn
	 * @return
	 */
	private MaintainData getLocalMntData(String sn) {
		// Returns null when no row matches or the query fails; the cursor is closed in both cases.
		MaintainData mData = null;
		Cursor c = null;
		try {
			String query = String.format(SELECT_MAINTAIN_DATA, sn);
			c = SqliteManager.getInstance().executeQuery(query);
			if (c != null && c.moveToNext()) {
				mData = new MaintainData();
				mData.parseDataFromLocalDb(c);
			}
		}
		catch (Exception e)
		{
			Log.e("error", "从本地查询未保养的记录出错。sn=" + sn + "  e=" + e.getMessage());
		}

		if (c != null)
			c.close();

		return mData;
	}

	/**
	 * 发送1062命令到调度服务器上。
	 * @param Action C:已保养 I:初始化 M:重置
	 * @param mData
	 * @return 服务器返回的数据
	 */
	private JSONObject send1062Cmd(String Action, MaintainData mData) {
		// Request body is UserId, Action and Info, where Info is the record's deSerialize text
		// parsed as JSON; any exception is logged and null returned.
		JSONObject resultJson = null;
		
		try {
			JSONObject reqParams = new JSONObject();
			reqParams.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
			reqParams.put("Action", Action);
			JSONObject info = new JSONObject(mData.deSerialize());
			reqParams.put("Info", info);

			SocketUtil su = new SocketUtil();
			resultJson = su.sendAndWait("1062", reqParams);
		} catch (IOException ie) {
			Log.e("error", "VC1012发送1062接口到服务器出错, 网络错误. e=" + ie.getMessage());
		} catch (Exception e) {
			Log.e("error", "VC1012发送1062接口到服务器出错. e=" + e.getMessage());
		}

		return resultJson;
	}

	/**
	 * 将Response到的数据，更新或插入到本地数据库中。
	 * @param mData
	 */
	private void updateToLocal(MaintainData mData) {
		try {
			// A record without an id is not written; the delete-then-insert below leaves one row
			// per serial.
			if (mData == null || mData.MntId.equals(""))
				return;
			
			// 同sn次数唯一，覆盖之前的数据。
			SqliteManager.getInstance().executeNoQuery(String.format(DELETE_MAINTAIN_DATA, mData.Sn));
			
			String insertCmd = mData.getInsertOrReplaceCmd();
			SqliteManager.getInstance().executeNoQuery(insertCmd); // 更新到maintain_data表
		} catch (Exception e) {
			Log.e("error", "VC1012更新保养数据到本地出错. e=" + e.getMessage());
		}
	}
	
	/**
	 * Rewrites the device's comma-separated MaintainRemind id list without MntId, then refreshes
	 * the reminder. For "a,b,c" and MntId "b", the loop builds "a,c," and the end trim gives
	 * "a,c". contains is a substring test, so "ab" matches MntId "b" and the list is rewritten
	 * unchanged.
	 */
	private void deleteOldSetting(String MntId) {
		try {
			String DeviceId = CommonData.LastConnectedDevice.ObdDeviceId;
			String MaintainRemindKey = "MaintainRemind";
			String SettingIds = RemindManager.Instance.getBusinessRemindSetting(DeviceId, MaintainRemindKey);
			String newRemindSetting = "";
			if (SettingIds.contains(MntId)) {
				String[] items = StringUtil.split(SettingIds, ",");
				for(int i=0; i<items.length; ++i) {
					if (!items[i].equals(MntId))
						newRemindSetting += items[i] + ",";
				}
				if (newRemindSetting.startsWith(","))
					newRemindSetting = newRemindSetting.substring(1, newRemindSetting.length());
				if (newRemindSetting.endsWith(","))
					newRemindSetting = newRemindSetting.substring(0, newRemindSetting.length()-1);
				
				RemindManager.Instance.setBusinessRemindSetting(DeviceId, MaintainRemindKey, newRemindSetting);
				RemindManager.Instance.refreshBusinessRemind(DeviceId, MaintainRemindKey);
			}
		} catch (Exception e) {
			Log.e("error", "VC1012", e);
		}
	}
}
