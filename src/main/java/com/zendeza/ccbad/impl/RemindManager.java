/*
 * Keeps per-device reminder badges ("bubbles") for fuel consumption, custom maintenance and
 * official maintenance in the local SQLite remind table, and reports badge counts to one
 * registered listener. Public synchronized methods read a device's flag, count or setting, store a
 * checked setting, clear a badge, or recompute badges. The recompute draws on maintain_data,
 * maintain_alarm, maintain_type, maintain_official_setting, maintain_period and mileage snapshot
 * rows. Maintenance work first maps the device id to its sn through obd_device, and the
 * maintain_type row for that sn decides whether the custom or the official rules apply. Rows the
 * code writes get upload_flag 0, and setting changes and alarm changes also start an upload task
 * on a new thread without waiting for it.
 */
package com.zendeza.ccbad.impl;

import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.cmd.MileageSnapshotFinder;
import com.zendeza.ccbad.impl.table.MaintainAlarm;
import com.zendeza.ccbad.impl.table.MaintainData;
import com.zendeza.ccbad.impl.table.MaintainOfficialSetting;
import com.zendeza.ccbad.impl.table.MaintainPeriod;
import com.zendeza.ccbad.impl.table.MaintainType;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.impl.table.Remind;
import com.zendeza.ccbad.impl.task.UploadMaintainAlarmTask;
import com.zendeza.ccbad.impl.task.UploadRemindTask;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemindManager {
	//燃油耗异常
	public static final String FC = "FcRemind";
	//锁车
	public static final String ACCLT = "AccltRemind";
	//车身保养 用户自定义模式下
	public static final String MAINTAIN = "MaintainRemind";
	//车身保养 官方模式下
	public static final String MAINTAIN_OFFICIAL= "OfficialMntRemind";
		
	/**
	 * Reused by every getMaintainType call and overwritten by each parse; that method is reached
	 * only from synchronized methods, so two parses never interleave.
	 */
	private MaintainType maintainType = new MaintainType();

	/**
	 * Holds a single listener: a later set replaces the earlier one, and while it is null, changes
	 * are only logged.
	 */
	private OnRemindChangedListener listener;
	
	/**
	 * Eagerly created shared instance; the private constructor makes it the only one, and all
	 * synchronized methods lock on it.
	 */
	public static RemindManager Instance = new RemindManager();
	
	private RemindManager(){
		
	}
	public void setOnRemindChangedListener(OnRemindChangedListener listener){
		this.listener = listener;
	}
	
	/**
	 * Businesses walked by refreshBusinessRemind(deviceId). MAINTAIN also covers official mode,
	 * because refreshMaintainRemind switches on the maintain type; ACCLT has no branch in the
	 * two-argument overload, so listing it changes nothing there.
	 */
	private static final ArrayList<String> VALID_BUSINESS_LIST = new ArrayList<String>(){
		private static final long serialVersionUID = 715188432359252656L;
		{
			add(RemindManager.FC);
			add(RemindManager.ACCLT);
			add(RemindManager.MAINTAIN);
		}
	};

	/**
	 * Returns the flag column of the device's row for the business, or 0 when there is no row or
	 * the query fails. A maintenance name is first swapped for the one that matches the device's
	 * current mode, so asking for MAINTAIN on an official-mode device reads the OfficialMntRemind
	 * row.
	 */
	public synchronized int getBusinessRemind(String deviceId,String business){
		Cursor cursor = null;
		int flag = 0;
		try {
			business = getCorrectBusiness(deviceId, business);
			cursor = SqliteManager.getInstance().executeQuery(String.format(SELECT_REMIND, escapeSqlLiteral(deviceId),escapeSqlLiteral(business)));
			if(cursor != null && cursor.moveToNext()){
				flag =  cursor.getInt(cursor.getColumnIndex("flag"));
			}
		} catch (Exception e) {
			Log.e("error", "获取业务的气泡提醒状态出错。"+e.getMessage());
		}
		
		// Closed after the try/catch so the cursor is released on both the success path and the
		// exception path.
		if(cursor != null)
			cursor.close();
		
		return flag;
	}
	/**
	 * The query matches only rows with flag 1, so a cleared badge yields 0. Business names are
	 * mapped by mode, as in getBusinessRemind.
	 */
	public synchronized int getBusinessRemindCount(String deviceId,String business){
		Cursor cursor = null;
		int count = 0;
		try {
			business = getCorrectBusiness(deviceId, business);
			cursor = SqliteManager.getInstance().executeQuery(String.format(SELECT_REMIND_COUNT, escapeSqlLiteral(deviceId),escapeSqlLiteral(business)));
			if(cursor != null && cursor.moveToNext()){
				count =  cursor.getInt(cursor.getColumnIndex("count"));
			}
		} catch (Exception e) {
			Log.e("error", "获取业务的气泡个数出错。"+e.getMessage());
		}
		
		if(cursor != null)
			cursor.close();
		
		return count;
	}
	/**
	 * Unlike the two getters above, the business is used as passed, with no mode mapping. Returns
	 * "" when no row matches.
	 */
	public synchronized String getBusinessRemindSetting(String deviceId,String business){
		Cursor cursor = null;
		String setting = "";
		try {
			cursor = SqliteManager.getInstance().executeQuery(String.format(SELECT_REMIND, escapeSqlLiteral(deviceId),escapeSqlLiteral(business)));
			if(cursor != null && cursor.moveToNext()){
				setting =  cursor.getString(cursor.getColumnIndex("setting"));
			}
		} catch (Exception e) {
			Log.e("error", "获取业务提醒的设置出错。"+e.getMessage());
		}
		
		if(cursor != null)
			cursor.close();
		
		return setting;
	}
	
	/**
	 * Normalises the setting per business before writing. FC needs a parseable date and otherwise
	 * gets the current time. MAINTAIN keeps only ids still known for the device. MAINTAIN_OFFICIAL
	 * needs a positive integer, so "0" or "abc" is stored as "". An empty device id, or any other
	 * business (ACCLT included), returns false without writing.
	 */
	public synchronized boolean setBusinessRemindSetting(String deviceId,String business,String setting){
		boolean bSuccess = false;
		if(deviceId == null || deviceId.equals("")){
			Log.e("error","非法设置业务提醒的设置，devId"+deviceId);
		}
		else{
			if(FC.equals(business)){
				if(DateUtil.parseDate(setting) == null){
					setting =  DateUtil.getDate_LONGTIME(new Date());
				}
			}
			else if(MAINTAIN.equals(business)){
				setting = checkMaintainSetting(deviceId, setting);
			}
			else if(MAINTAIN_OFFICIAL.equals(business)){
				if(NumberUtil.toInt(setting)<=0){
					setting = "";
				}
			}
			else {
				Log.e("error","非法设置业务提醒的设置，bsn"+business);
				return bSuccess;
			}
			try {
				// Each value goes through escapeSqlLiteral because String.format places it inside
				// single-quoted literals.
				String sqlString = String.format(UPDATE_REMIND_SETTING, escapeSqlLiteral(setting),escapeSqlLiteral(deviceId),escapeSqlLiteral(business));				
				bSuccess = SqliteManager.getInstance().executeNoQuery(sqlString);
				if(bSuccess){
					Log.e("error","设置业务提醒的设置成功，devId："+deviceId+"  bns:"+business+" setting:"+setting);
					// Runs only after a successful update; the method returns without waiting for
					// the upload.
					uploadRemindThread();
				}
				else{
					Log.e("error","设置业务提醒的设置失败，devId："+deviceId+"  bns:"+business+" setting:"+setting);			
				}
			} catch (Exception e) {
				Log.e("error", "设置业务提醒的设置出错。"+e.getMessage());
			}
		}
		
		return bSuccess;
	}	

	//根据车身保养的最新数据，检测脏数据
	private String checkMaintainSetting(String deviceId,String setting){
		// Keeps only the comma-separated ids that still match the device's current maintain_data
		// MntId or one of its maintain_alarm ids. Order is kept, and so are repeats. An empty
		// setting returns "".
		if(!TextUtils.isEmpty(setting)){
			ArrayList<String> idList = new ArrayList<String>();
			Cursor cursor = null;
			
			String sn = getSnByDeviceId(deviceId);
			
			//验证保养主记录是否有
			MaintainData mData = getMaintainDataBySn(sn);					
			if(mData != null){
				if(!TextUtils.isEmpty(mData.MntId)){
					idList.add(mData.MntId);
				}
				mData.close();
			}

			//验证保养警报记录是否有
			try {		
				String sqlString = String.format(SELECT_MAINTAIN_ALARM, escapeSqlLiteral(sn));				
				cursor = SqliteManager.getInstance().executeQuery(sqlString);
				if(cursor != null){			
					while(cursor.moveToNext()){
						MaintainAlarm mAlarm = new MaintainAlarm();
						mAlarm.parseAlarmFromLocalDb(cursor);
						idList.add(mAlarm.Id);
						mAlarm.close();
					}
					cursor.close();
				}
			} catch (Exception e) {
				Log.e("error","查询车身保养的记录id出错，sn" + sn+" error:"+e.getMessage());
			}		
			
			String newSetting = "";
			// Example: the setting "m1,a9,a2" with known ids [m1, a2] becomes "m1,a2" once the
			// trailing comma is trimmed.
			String[] curSettings = StringUtil.split(setting, ",");
			for (int i = 0; i < curSettings.length; i++) {
				if(idList.contains(curSettings[i])){
					newSetting += curSettings[i]+",";
				}
			}
			if(newSetting.endsWith(",")){
				newSetting = newSetting.substring(0, newSetting.length()-1);
			}
			idList.clear();
			if(cursor != null)
				cursor.close();
			return newSetting;
		}
		return "";
	}
	
	/**
	 * Sets flag and count to 0 and upload_flag to 0, then tells the listener the count is 0.
	 * Unlike setBusinessRemindSetting, no upload thread is started. The business is used as
	 * passed, and ACCLT is rejected.
	 */
	public synchronized void cancleBusinessRemind(String deviceId,String business){
		try {
			if(deviceId == null || deviceId.equals("")){
				Log.e("error","非法取消业务的气泡提醒状态，devId"+deviceId);
			}
			else if(FC.equals(business) || MAINTAIN.equals(business) || MAINTAIN_OFFICIAL.equals(business)){
				String sqlString = String.format(CANCLE_REMIND, escapeSqlLiteral(deviceId),escapeSqlLiteral(business));				
				boolean	bSuccess = SqliteManager.getInstance().executeNoQuery(sqlString);
				if(bSuccess){
					Log.e("error","取消业务的气泡提醒状态成功，devId："+deviceId+"  bns:"+business);
					onRemindChanged(deviceId, business, 0);
				}
				else{
					Log.e("error","取消业务的气泡提醒状态失败，devId："+deviceId+"  bns:"+business);			
				}
			}
			else {
				Log.e("error","非法取消业务的气泡提醒状态，bsn"+business);
			}
		} catch (Exception e) {
			Log.e("error","取消业务的气泡提醒状态出错，devId："+deviceId+"  bns:"+business+"  error:"+e.getMessage());
		}
	}	

	public synchronized void refreshBusinessRemind(String deviceId){
		for(int i=0;i<VALID_BUSINESS_LIST.size();i++){
			refreshBusinessRemind(deviceId, VALID_BUSINESS_LIST.get(i));
		}
	}
	
	/**
	 * Only MAINTAIN and FC lead anywhere. MAINTAIN_OFFICIAL passed directly matches neither
	 * branch, so official badges are refreshed through MAINTAIN.
	 */
	public synchronized void refreshBusinessRemind(String devicdId,String bsn){
		if (RemindManager.MAINTAIN.equals(bsn)){
			refreshMaintainRemind(devicdId);
		}
		else if (RemindManager.FC.equals(bsn)){
			refreshFcRemind(devicdId);
		}
	}
		
	/**
	 * Maps either maintenance name to the one for the sn's mode: type 0 gives MAINTAIN and any
	 * other type gives MAINTAIN_OFFICIAL. Other businesses pass through unchanged.
	 */
	private String getCorrectBusiness(String deviceId,String bsn){
		if(RemindManager.MAINTAIN.equals(bsn) || RemindManager.MAINTAIN_OFFICIAL.equals(bsn)){
			String sn = getSnByDeviceId(deviceId);
			int mntType = getMaintainType(sn);
			if(mntType==0)
				bsn = RemindManager.MAINTAIN;
			else
				bsn = RemindManager.MAINTAIN_OFFICIAL;
		}
		return bsn;
	}
	
	/**
	 * Returns 0 when the sn is empty, no row matches or the query fails, so custom mode is the
	 * default.
	 */
	private int getMaintainType(String sn){
		Cursor cursor = null;
		int type = 0;
		if(!TextUtils.isEmpty(sn)){
			try {
				cursor = SqliteManager.getInstance().executeQuery(String.format(SELECT_MAINTAIN_TYPE, escapeSqlLiteral(sn)));
				
				if(cursor != null && cursor.moveToNext()){
					maintainType.parseDataFromLocalDb(cursor);
					type = NumberUtil.toInt(maintainType.Type);
				}
				
			} catch (Exception e) {
				Log.e("error","remindmanager获取保养模式出错，e:"+e.getMessage());
			}
			finally{
				if(cursor != null)
					cursor.close();
			}
		}
		return type;
	}
	
	private void onRemindChanged(String deviceId, String business, int count){
		if(listener != null){
			listener.onRemindChanged(deviceId, business, count);
		}
	}

	/**
	 * Doubles each single quote, for example O'Neil becomes O''Neil, so the value stays inside the
	 * quoted literal of the format strings below. A null stays null.
	 */
	private static String escapeSqlLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

	private static final String SELECT_REMIND = "select * from remind where device_id = '%s' and business = '%s';";
	private static final String SELECT_REMIND_COUNT = "select * from remind where flag = 1 and device_id = '%s' and business = '%s';";
	private static final String SELECT_MAINTAIN_DATA = "select * from maintain_data where sn = '%s' and maintegerain_flag = 0;";
	private static final String SELECT_MAINTAIN_ALARM = "select * from maintain_alarm where sn = '%s';";
	private static final String SELECT_MAINTAIN_TYPE = "select * from maintain_type where sn = '%s';";
	private static final String SELECT_OBD_DEVICE = "select * from obd_device where id = '%s'";
	private static final String UPDATE_MAINTAIN_ALARM = "update maintain_alarm set cond_class = '%s', upload_flag = 0 where id = '%s';";	
	private static final String CANCLE_REMIND = "update remind set flag = 0, count = 0, upload_flag = 0 where device_id = '%s' and business = '%s';";
	private static final String UPDATE_REMIND_SETTING = "update remind set setting = '%s', upload_flag = 0 where device_id = '%s' and business = '%s';";

	/**
	 * Returns without notifying the listener when the device id is empty or no sn is found.
	 */
	private void refreshMaintainRemind(String deviceId){
		if(deviceId == null || deviceId.equals(""))
			return;
		
		String sn = getSnByDeviceId(deviceId);
		if(sn.equals("")){
			Log.e("error","刷新保养提醒记录失败，查不到sn，deviceid:"+deviceId);
			return;
		}
		
		int type = getMaintainType(sn);
		if(type == 0)
			refreshCustomMaintainRemind(deviceId, sn);
		else
			refreshOfficialMaintainRemind(deviceId, sn);
	}
			
	/**
	 * A device is due when the mileage or the month period since the last maintenance has run out.
	 * Alarms whose condition is reached add to this. Each due id that is not listed in the remind
	 * Setting counts toward the badge.
	 */
	private void refreshCustomMaintainRemind(String deviceId,String sn){
		Cursor cursor = null;
		try {		
			MaintainData mData = getMaintainDataBySn(sn);
			double dMa = NumberUtil.toDouble(mData.Dma);
			double lmMa = NumberUtil.toDouble(mData.LmMa);
			double periodMa = NumberUtil.toDouble(mData.PeriodMa);
			int periodMonth = NumberUtil.toInt(mData.PeriodMonth);
			Date lastMntTime = null;
			try {
				lastMntTime = new Date(Long.parseLong(mData.InitTime));
			} catch (Exception e) {
			}
			
			boolean isNeedMaintain = false;
			// Example: lmMa 5000 and periodMa 5000 make the device due once dMa reaches 10000. A
			// zero or unparseable mileage skips this test.
			if(dMa > 0 && periodMa > 0 && dMa >= (lmMa+periodMa)){
				isNeedMaintain = true;
			}
			// InitTime is read as epoch milliseconds; if it can't be parsed, the month test is
			// skipped. The time is cut to midnight before periodMonth months are added, so with a
			// period of 3 the device is due from the start of the same day three months later.
			if(periodMonth > 0 && lastMntTime != null){
				Calendar calendar = Calendar.getInstance(); 
				lastMntTime.setHours(0);
				lastMntTime.setMinutes(0);
				lastMntTime.setSeconds(0);
				calendar.setTime(lastMntTime);
				calendar.add(Calendar.MONTH, periodMonth);
				if(new Date().getTime() >= calendar.getTime().getTime())
					isNeedMaintain = true;
			}

			ArrayList<MaintainAlarm> alarmList = getNeedMaintainAlarmBySn(sn,dMa);
			
			// With nothing due, the listener gets 0 and the remind row is left as it is.
			if(!isNeedMaintain && alarmList.size() <= 0)
			{
				Log.e("","刷新自定义保养业务提醒,气泡数：0");
				onRemindChanged(deviceId, RemindManager.MAINTAIN, 0);
			}
			else
			{
				Remind remind = new Remind();
				// The business is a fixed constant with no quotes, so it is formatted without
				// escaping.
				String sqlString = String.format(SELECT_REMIND, escapeSqlLiteral(deviceId),
						RemindManager.MAINTAIN);
				cursor = SqliteManager.getInstance()
						.executeQuery(sqlString);
				if (cursor != null && cursor.moveToNext()) {
					remind.parseAlarmFromLocalDb(cursor);
				}

				int oldCount = NumberUtil.toInt(remind.Count);
				// An existing row is recognised by a non-empty Id. The main record id (when due)
				// and each reached alarm id are collected as the current due ids.
				if(!remind.Id.equals(""))
				{
					int realCount = 0;
					ArrayList<String> needMaintainIds = new ArrayList<String>();
					if(isNeedMaintain){
						if(!remind.Setting.contains(mData.MntId))
							realCount++;
						needMaintainIds.add(mData.MntId);
					}
					for (int i = 0; i < alarmList.size(); i++) {
						if(!remind.Setting.contains(alarmList.get(i).Id))
							realCount++;								
						needMaintainIds.add(alarmList.get(i).Id);
					}
					
					//清理Setting数据
					String newSetting = cleanOldSetting(remind.Setting, needMaintainIds);
					// Example: Setting "a1,x" with due ids [m, a1, a2] is cleaned to "a1", which
					// gives a count of 3 - 1 = 2.
					realCount = getRealCount(newSetting, needMaintainIds);
					// When neither the count nor the cleaned setting changed, only the listener is
					// told; no write happens.
					if (realCount == oldCount && remind.Setting.equals(newSetting)) {
						Log.e("",
								"刷新自定义保养业务提醒,原气泡数：" + oldCount
										+ ", 新气泡数:" + realCount);
						onRemindChanged(deviceId, RemindManager.MAINTAIN,
								realCount);
					} else {

						remind.Count = realCount + "";
						remind.Setting = newSetting;
						if (realCount > 0) {
							remind.Flag = "1";
						} else
							remind.Flag = "0";
						remind.UploadFlag = "0";
						boolean bSuccess = SqliteManager.getInstance()
								.executeNoQuery(
										remind.getRemindInsertCmd());
						if (bSuccess) {
							Log.e("error", "更新本地保养的业务提醒设置成功 deviceId="
									+ deviceId + " 气泡数："
									+ realCount);
							onRemindChanged(deviceId,
									RemindManager.MAINTAIN, realCount);

						} else {
							Log.e("error", "更新本地保养的业务提醒设置失败 deviceId="
									+ deviceId + " 气泡数："
									+ realCount);
						}
					}					
				}
				else{
					// With no row yet, a new one is created with count = reached alarms, plus one
					// if the main record is due, and flag 1. Setting stays at Remind's default.
					remind.Id = RandomUtil.getRandomDbTableId();
					remind.DeviceId = deviceId;
					remind.Business = RemindManager.MAINTAIN;
					if(isNeedMaintain){
						remind.Count = (alarmList.size()+1)+"";
					}
					else
					{
						remind.Count = alarmList.size()+"";
					}
			
					remind.Flag = "1";
					remind.UploadFlag = "0";
					boolean bSuccess = SqliteManager.getInstance()
							.executeNoQuery(remind.getRemindInsertCmd());
					if (bSuccess) {
						Log.e("error", "更新本地保养的业务提醒，本地无记录，创建记录成功 deviceId="
								+ deviceId);
						onRemindChanged(deviceId,
								RemindManager.MAINTAIN, NumberUtil.toInt(remind.Count));

					} else {
						Log.e("error", "更新本地保养的业务提醒，本地无记录，创建记录失败 deviceId="
								+ deviceId);
					}
				}
				
				remind.close();
			}
			
			
            //释放
            for (int i = 0; i < alarmList.size(); i++) {
            	alarmList.get(i).close();   
            }
            alarmList.clear();
                    
			mData.close();			
		} catch (Exception e) {
			Log.e("error","remindmanager 刷新保养提醒设置出错"+e.getMessage()+" deviceId="+deviceId);
		}

		if(cursor != null)
			cursor.close();
	}

	/**
	 * Keeps the ids from the old setting that are still due, in their old order, and skips empty
	 * pieces. Example: "a,x,b" with [a, b, c] gives "a,b".
	 */
	private String cleanOldSetting(String oldNeedMntIds,List<String> newNeedMntIds){
		String needMntIds = "";
		if(oldNeedMntIds != null && newNeedMntIds != null)
		{
			String[] oldMntIds = oldNeedMntIds.split(",");
			for (int i = 0; i < oldMntIds.length; i++) {
				if(!TextUtils.isEmpty(oldMntIds[i]) &&
						newNeedMntIds.contains(oldMntIds[i])){
					if(TextUtils.isEmpty(needMntIds)){
						needMntIds = oldMntIds[i];
					}else
						needMntIds+=","+oldMntIds[i];
				}
			}
		}
		return needMntIds;
	}
	
	/**
	 * Due count minus dismissed ids, clamped at 0. An empty setting splits into one empty piece,
	 * which counts as no dismissals. Example: "a,b" against [a, b, c] gives 1. The caller passes
	 * cleanOldSetting output, so every setting id is a due id.
	 */
	private int getRealCount(String setting,List<String> newNeedMntIds){
		int count = 0;
		if(setting != null && newNeedMntIds != null)
		{
			String[] mntIds = setting.split(",");
			if(mntIds.length == 1 && TextUtils.isEmpty(mntIds[0]))
				count = newNeedMntIds.size();
			else {				
				count = newNeedMntIds.size() - mntIds.length;
			}
			
			if(count < 0)
				count = 0;
		}
		return count;				
	}
	

	private static final String SELECT_MAINTAIN_OFFICAL 
	= "select * from maintain_official_setting where sn = '%s';";
	
	private static final String SELECT_MAINTAIN_PERIOD 
	= "select * from maintain_period where sn = '%s';";
	
	
	/**
	 * Works out the index of the last period, in list order, whose threshold is reached: mileage
	 * for Type "0", months since BuyDate for Type "1". The badge count is that index minus the
	 * index stored in Setting. No setting row or no period rows means an early return with no
	 * listener call.
	 */
	private void refreshOfficialMaintainRemind(String deviceId,String sn){
		MaintainOfficialSetting mSetting = getMaintainOfficialSettingFromLocal(sn);
		if(mSetting == null)
			return;
		
		List<MaintainPeriod> mPeriods = getMaintainPeriodsFromLocal(sn);
		if(mPeriods == null)
			return;
		
		Cursor cursor = null;
		int index = -1;
		try {
			if(mSetting.Type.equals("0")){
				// Example: dma 12000 with period mileages 5000 (index 1), 10000 (index 2) and
				// 15000 (index 3) yields index 2.
				double dma = NumberUtil.toDouble(mSetting.Dma);
				for (int i = 0; i < mPeriods.size(); i++) {
					if(dma >= NumberUtil.toDouble(mPeriods.get(i).Mileage)){
						index = NumberUtil.toInt(mPeriods.get(i).Index);					
					}
				}
			}
			else if(mSetting.Type.equals("1")){
				Calendar beginCalendar = Calendar.getInstance();
				beginCalendar.setTime(DateUtil.parseDate(mSetting.BuyDate));
				// Formatting today as a standard date and parsing it back gives midnight, so a
				// period is reached from the start of its due day.
				Date today = DateUtil.parseDate(DateUtil.getDate_STANDARD_DATE(new Date()));
				for (int i = 0; i < mPeriods.size(); i++) {		
					Calendar aCalendar = (Calendar)beginCalendar.clone();
					aCalendar.add(Calendar.MONTH,NumberUtil.toInt(mPeriods.get(i).Month));
					if(today.getTime() >= aCalendar.getTimeInMillis()){
						index = NumberUtil.toInt(mPeriods.get(i).Index);
					}
				}
			}
			// Any other Type, or no period reached, leaves index at -1 and goes to the zero-count
			// branch.
			if(index > 0)
			{
				Remind remind = new Remind();
				String sqlString = String.format(SELECT_REMIND, escapeSqlLiteral(deviceId),
						RemindManager.MAINTAIN_OFFICIAL);
				cursor = SqliteManager.getInstance()
						.executeQuery(sqlString);
				if (cursor != null && cursor.moveToNext()) {
					remind.parseAlarmFromLocalDb(cursor);
				}
				// A new row starts with count equal to the reached index.
				if(remind.Id.equals(""))
				{
					remind.Id = RandomUtil.getRandomDbTableId();
					remind.DeviceId = deviceId;
					remind.Business = RemindManager.MAINTAIN_OFFICIAL;
					remind.Count = index + "";
					remind.Flag = "1";
					remind.UploadFlag = "0";
					boolean bSuccess = SqliteManager.getInstance()
							.executeNoQuery(remind.getRemindInsertCmd());
					if (bSuccess) {
						Log.e("error", "更新本地官方保养的业务提醒，本地无记录，创建记录成功 deviceId="
								+ deviceId);
						onRemindChanged(deviceId,
								RemindManager.MAINTAIN_OFFICIAL, index);

					} else {
						Log.e("error", "更新本地官方保养的业务提醒，本地无记录，创建记录失败 deviceId="
								+ deviceId);
					}
				}
				else{
					// Setting holds the highest index already dismissed. Example: index 3 and
					// Setting "1" give a count of 2. If the count is not positive or equals the
					// stored count, the listener is told and nothing is written.
					int ignoreMaxIndex = NumberUtil.toInt(remind.Setting);
					int count = index - ignoreMaxIndex;
					int oldCount = NumberUtil.toInt(remind.Count);
					if( count <= 0 || count == oldCount ){
						Log.e("",
								"刷新官方保养业务提醒,原气泡数：" + oldCount
										+ ", 新气泡数:" + count);
						onRemindChanged(deviceId, RemindManager.MAINTAIN_OFFICIAL,
								count);
					}
					else
					{	
						remind.Count = count+"";
						remind.Flag = "1";
						remind.UploadFlag = "0";
						boolean bSuccess = SqliteManager.getInstance().executeNoQuery(remind.getRemindInsertCmd());
						if (bSuccess) {
							Log.e("error", "更新本地官方保养的业务提醒设置成功 deviceId="
									+ deviceId + " 气泡数："+count);
							onRemindChanged(deviceId,
									RemindManager.MAINTAIN_OFFICIAL, count);
						} else {
							Log.e("error", "更新本地官方保养的业务提醒设置失败 deviceId="
									+ deviceId + " 气泡数："+count);
						}
					}
				}		

				remind.close();
			}
			else{
				Log.e("",
						"刷新官方保养业务提醒,气泡数：0");
				onRemindChanged(deviceId, RemindManager.MAINTAIN_OFFICIAL,
						0);
			}
		} catch (Exception e) {
			Log.e("error","更新本地官方保养气泡提醒出错。e="+e.getMessage());
		}

		// Cleanup runs in its own try, so a failure while closing can't escape the method.
		try {

			if(cursor != null)
				cursor.close();
			
			for (int i = 0; i < mPeriods.size(); i++) {
				mPeriods.get(i).close();
			}
			
			mSetting.close();
			mPeriods.clear();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Returns null when no row matches or the query fails, which ends
	 * refreshOfficialMaintainRemind early.
	 */
	private MaintainOfficialSetting getMaintainOfficialSettingFromLocal(String sn){
		MaintainOfficialSetting mSetting = null;
		Cursor cursor = null;
		try {			
			String sqlString = String.format(SELECT_MAINTAIN_OFFICAL, escapeSqlLiteral(sn));
			cursor = SqliteManager.getInstance().executeQuery(sqlString);
			if(cursor != null && cursor.moveToNext()){
				mSetting = new MaintainOfficialSetting();
				mSetting.parseDataFromLocalDb(cursor);			
			}
		} catch (Exception e) {
			Log.e("error","从本地获取官方保养设置出错  sn="+sn,e);
		}		
		
		if(cursor != null){
			cursor.close();
		}
		return mSetting;
	}
	
	/**
	 * Returns null rather than an empty list when there are no rows, so callers must check for
	 * null.
	 */
	private List<MaintainPeriod> getMaintainPeriodsFromLocal(String sn){
		List<MaintainPeriod> mList = null;
		Cursor cursor = null;
		try {	
			String sqlString = String.format(SELECT_MAINTAIN_PERIOD, escapeSqlLiteral(sn));
			cursor = SqliteManager.getInstance().executeQuery(sqlString);
			if(cursor != null && cursor.getCount() > 0){
				mList = new ArrayList<MaintainPeriod>();
				while(cursor.moveToNext()){	
					MaintainPeriod mPeriod = new MaintainPeriod();
					mPeriod.parseDataFromLocalDb(cursor);
					mList.add(mPeriod);
				}
			}
		} catch (Exception e) {
			Log.e("error","从本地获取保养周期数据出错  sn="+sn+"e:"+e.getMessage());
		}		
		
		if(cursor != null){
			cursor.close();
		}
		return mList;
	}
	
	
	/**
	 * Returns "" when there is no obd_device row or the query fails; refreshMaintainRemind checks
	 * for that value.
	 */
	private String getSnByDeviceId(String deviceId){
		Cursor cursor = null;
		String sn = "";
		try {			
			String sqlString = String.format(SELECT_OBD_DEVICE, escapeSqlLiteral(deviceId));
			cursor = SqliteManager.getInstance().executeQuery(sqlString);
			if(cursor != null){				
				if(cursor.moveToNext()){
					sn = cursor.getString(cursor.getColumnIndex("sn"));
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("error","remindmanager 根据设备id查询sn出错"+e.getMessage());
		}
		
		if(cursor != null)
			cursor.close();
		return sn;
	}
	
	/**
	 * Never returns null: when no row matches, the fields keep MaintainData's defaults, and the
	 * caller must close the result.
	 */
	private MaintainData getMaintainDataBySn(String sn){
		Cursor cursor = null;
		MaintainData mData = new MaintainData();
		try {		
			String sqlString = String.format(SELECT_MAINTAIN_DATA, escapeSqlLiteral(sn));
			cursor = SqliteManager.getInstance().executeQuery(sqlString);
			if(cursor != null){
				if(cursor.moveToNext()){
					mData.parseDataFromLocalDb(cursor);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("error","remindmanager 查询保养数据记录出错"+e.getMessage());
		}
		
		if(cursor != null)
			cursor.close();
		
		return mData;
	}
	
	/**
	 * Gives each alarm for the sn a condition class: "1" when its mileage is reached, else "2"
	 * when its date has passed, else "0". Only reached alarms are returned, and the caller closes
	 * them.
	 */
	private ArrayList<MaintainAlarm> getNeedMaintainAlarmBySn(String sn,double dMa){
		Cursor cursor = null;
		ArrayList<MaintainAlarm> alarmList = new ArrayList<MaintainAlarm>(); 
		try {		
			String sqlString = String.format(SELECT_MAINTAIN_ALARM, escapeSqlLiteral(sn));
			cursor = SqliteManager.getInstance().executeQuery(sqlString);
			if(cursor != null){
				while(cursor.moveToNext()){
					MaintainAlarm alarm = new MaintainAlarm();
					alarm.parseAlarmFromLocalDb(cursor);
					String condClass = "0";
					double cm = NumberUtil.toDouble(alarm.CondMilleage);
					
					if(dMa > 0 && cm > 0 && dMa >= cm){
						condClass = "1";
					}
					else
					{
						Date cd = DateUtil.parseDate(alarm.CondDate);
						if(cd != null && new Date().getTime() - cd.getTime() >= 0 ){
							condClass = "2";
						}
					}	
					// A changed class is written back with upload_flag 0, and an upload thread
					// starts for each changed row.
					if(!alarm.CondClass.equals(condClass)){						
						alarm.CondClass = condClass;
						String sqlCmd = String.format(UPDATE_MAINTAIN_ALARM, escapeSqlLiteral(condClass),escapeSqlLiteral(alarm.Id));
						SqliteManager.getInstance().executeNoQuery(sqlCmd);					
						uploadMaintainAlarmThread();
					}
					
					if(!alarm.CondClass.equals("0"))
						alarmList.add(alarm);
					else
						alarm.close();
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("error","remindmanager 查询达到保养条件的车身保养列表出错"+e.getMessage());
		}
		
		if(cursor != null)
			cursor.close();
		
		return alarmList;
	}

	
	/*******************************************燃油耗业务提醒***************************************/
	
	private void refreshFcRemind(String deviceId){
	 	if(TextUtils.isEmpty(deviceId)){
    		return;
    	}
		
		Cursor cursor = null;
		
        try{
        	Remind remind = new Remind();
			Date lastModifyDate =  new Date();
			
			cursor = SqliteManager.getInstance().executeQuery(String.format(SELECT_REMIND, escapeSqlLiteral(deviceId),RemindManager.FC));
			if(cursor != null && cursor.moveToNext()){
				remind.parseAlarmFromLocalDb(cursor);
				// An unparseable Setting leaves lastModifyDate at the current time.
				Date date = DateUtil.parseDate(remind.Setting);
				if(date != null)
					lastModifyDate =  (Date)date.clone() ;
				cursor.close();
			}

			// A missing row is created with the current time as Setting, and the listener is not
			// called. The count starts at the next refresh.
			if(TextUtils.isEmpty(remind.Id)){
				remind.Id = RandomUtil.getRandomDbTableId();
				remind.DeviceId = deviceId;
				remind.Business = RemindManager.FC;
				remind.Setting = DateUtil.getDate_LONGTIME(new Date());
					
				boolean bSuccess = SqliteManager.getInstance().executeNoQuery(remind.getRemindInsertCmd());
				if (bSuccess) {
					Log.e("error","更新油耗业务提醒，本地无记录，创建记录成功");
				} else {
					Log.e("error", "更新油耗业务提醒，本地无记录，创建记录失败");
				}
			}
			else{
		       	MileageSnapshotFinder finder = new MileageSnapshotFinder();
		    	
				List<MileageSnapshot> mList = finder.getLocalSnapshot(lastModifyDate);
				int realCount = mList.size();
				
				int oldCount = NumberUtil.toInt(remind.Count);
				// Example: stored count 3 and 5 snapshots found gives 5, which is written. Finding
				// 2 tells the listener 2 but leaves the row at 3.
				if( realCount > 0 && realCount > oldCount ){
					remind.Count = realCount + "";
					remind.Flag = "1";
					remind.UploadFlag = "0";
					boolean bSuccess = SqliteManager.getInstance().executeNoQuery(remind.getRemindInsertCmd());
					if (bSuccess) {
						Log.e("error", "更新油耗业务提醒成功,气泡数："+remind.Count);
						onRemindChanged(deviceId, RemindManager.FC, realCount);
					} else {
						Log.e("error", "更新油耗业务提醒失败,气泡数："+remind.Count);
					}
				}
				else
				{
					Log.e("",
							"刷新油耗业务提醒,原气泡数：" + oldCount
									+ ", 新气泡数:" + realCount);
					onRemindChanged(deviceId, RemindManager.FC,
							realCount);
				}
				mList.clear();
			}
			
			remind.close();
        }
        catch(Exception e){
            Log.e("error","更新油耗业务提醒出错："+e.getMessage());
        }
        
        if(cursor != null)
        	cursor.close();
	}

	/*
	 * 上传最新的业务气泡提醒的记录
	 */
	private void uploadRemindThread(){
		// Runs the task off the caller's thread; exceptions are only printed, so failures don't
		// reach the caller.
		new Thread() {
			public void run() {
				try {
					new UploadRemindTask().run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/*
	 * 上传最新的保养条件达到的记录
	 */
	private void uploadMaintainAlarmThread(){
		new Thread(){
			public void run() {
				try {
					new UploadMaintainAlarmTask().run();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
}
