/*
 * Periodically pulls mileage snapshots for the last connected device from the server and writes
 * them into the local mileage table. Each attempt first collects the local snapshot ids and one
 * MD5 per row. It sends them as action 5 of request 1066, with a begin date one year back. It then
 * inserts or replaces every returned row inside one Business-database transaction. The run() gate
 * refreshes hourly and retries sooner while the last attempt failed.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.Md5Util;
import com.zendeza.ccbad.util.SocketUtil;

import java.util.Date;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 定时从服务器获取里程快照并更新到本地mileage表
 */
public class UpdateMileageTask extends TimerTask{
	
	public static final String SELECT_MILEAGE_ID = "select * from mileage where device_id = '%s';";
	
	/**
	 * Static, so a success recorded by one instance also suppresses the retry branch in any other
	 * instance of this task.
	 */
	public static boolean isUpdateSucc = false;
	private static final long PERIOD = 60*60*1000;
	private long interval = 0;
	private Date updateDate = new Date();
	
	@Override
	public void run() {
		// interval holds the milliseconds since the last attempt. An attempt runs once an hour has
		// passed, or, after a failure, when that elapsed count is a multiple of 5. On the first
		// run interval is 0, so it attempts unless a success is already recorded.
		if( interval >=PERIOD || (!isUpdateSucc && (interval%5)==0) ){
			updateDate = new Date();
			isUpdateSucc = updateMileageSnapshotFromServer();
		}
		// Measured after the attempt, so the time a slow request takes counts toward the next
		// hour.
		interval = new Date().getTime() - updateDate.getTime();
	}
	
	private boolean updateMileageSnapshotFromServer(){
		boolean rst = false;
		MileageList maList = getLocalMileageSnapshotIdList();
		Date currDate = new Date();
		// 365L keeps the product in long arithmetic: 365*24*3600000 = 31,536,000,000 ms, which
		// would overflow an int.
		Date beginDate = new Date(currDate.getTime()-(365L*24*3600000));
		String strBeginDate = DateUtil.getDate_yyyyMMdd(beginDate);
		JSONArray jsReceiveArray = getMileageSnapshotFromServer(strBeginDate, maList);
		// A null reply (no user id, a state code other than 0000, or a send error) counts as
		// failure, so run() retries.
		if( jsReceiveArray == null )
			return rst;
		rst = this.updateMileageSnapshotToLocal(jsReceiveArray);
		return rst;
	}
	
	private MileageList getLocalMileageSnapshotIdList(){
		MileageList maList = new MileageList();
		Cursor c = null;
		try{
			String query = String.format(SELECT_MILEAGE_ID,CommonData.LastConnectedDevice.ObdDeviceId);
			c = SqliteManager.getInstance().executeQuery(query,"Business");
			if( c != null ){
				// One snapshot object is reused for every row and closed once after the loop.
				MileageSnapshot mSnapshot = new MileageSnapshot();
				while( c.moveToNext() ){
					mSnapshot.parseDataFromLocalDb(c);
					// Ids and MD5s are appended in the same row order as comma-separated lists, so
					// the n-th MD5 belongs to the n-th id; with no rows both stay empty.
					if( maList.MaIdList.equals(""))
						maList.MaIdList = mSnapshot.MaId;
					else
						maList.MaIdList += "," +  mSnapshot.MaId;
					//MD5(MaId&Remark&FcMark&AccltMark)
					String strMD5 = Md5Util.getMd5( new StringBuilder().
							append(mSnapshot.MaId).append("&").
							append(mSnapshot.Remark).append("&").
							append(mSnapshot.FcMark).append("&").
							append(mSnapshot.AccltMark).toString());
					if( TextUtils.isEmpty(maList.MaMd5List))
						maList.MaMd5List = strMD5;
					else
						maList.MaMd5List += "," + strMD5;
				}
				mSnapshot.close();
			}
		}catch(Exception ex){
			Log.e("error", "获取本地里程id集合出错",ex);
		}
		// Closed outside the try, so the cursor is released even when reading a row throws; the
		// lists built up to that row are still returned.
		if( c != null )
			c.close();
		return maList;
	}
	
	private JSONArray getMileageSnapshotFromServer(String beginData,MileageList maList){
		JSONArray rst = null;
		
		String userId = CommonData.getString(Vars.UserId.name());
		// Without a logged-in user id nothing is sent and null is returned.
		if( TextUtils.isEmpty(userId) )
			return rst;
		
		JSONObject jsSend = new JSONObject();
		try{
			jsSend.put(Vars.UserId.name(), userId);
			jsSend.put("BeginDate", beginData);
			jsSend.put("MaIdList", maList.MaIdList);
			jsSend.put("MaMd5List", maList.MaMd5List);
			jsSend.put("Action", "5");
		}catch(Exception ex){}
		
		SocketUtil socket = new SocketUtil();
		JSONObject jsReceive  = new JSONObject();
		try{
			jsReceive = socket.sendAndWait("1066", jsSend);
			String strStateCode = jsReceive.optString("StateCode");
			// Only state code 0000 yields the Info array; any other code or an exception leaves
			// the result null.
			if( strStateCode.equals("0000")){
				rst = jsReceive.getJSONArray("Info");
				Log.e("error","UpdateMileageTask获取服务器里程快照成功");
			}else{
				Log.e("error","UpdateMileageTask获取服务器里程快照失败statecode=" + strStateCode );
			}
		}catch(Exception ex){
			Log.d("debug","获取服务器里程快照出错beginData=" + beginData + ex.getMessage());
		}
		return rst;
	}
	
	private boolean updateMileageSnapshotToLocal(JSONArray jsReceiveArray){
		boolean rst = true;
		
		// An empty array means the server sent no rows and is treated as success.
		if( jsReceiveArray.length() <= 0 )
			return rst;
		
		try{

			SqliteManager.getInstance().beginTransaction("Business");
			for(int i = 0 ; i < jsReceiveArray.length(); i++ ){
				MileageSnapshot mSnapshot = new MileageSnapshot();
				// A row that fails to parse or insert is skipped silently, so it neither aborts
				// the batch nor turns the result false.
				try{
					mSnapshot.serialize(jsReceiveArray.getJSONObject(i));
					String strInsertCmd = mSnapshot.getMileageInsertOrReplaceCmd();
					SqliteManager.getInstance().executeNoQuery(strInsertCmd, "Business");
				}catch(Exception ex){}
				mSnapshot.close();
			}
			SqliteManager.getInstance().endTransaction("Business");
			Log.e("error","UpdateMileageTask更新里程数据到本地数据库成功");
		}catch(Exception ex){
			rst = false;
			Log.e("error","UpdateMileageTask更新里程数据到本地数据库出错",ex);
		}
		return rst;
	}
	
	/**
	 * Holds the two comma-separated strings sent as MaIdList and MaMd5List; both start empty so
	 * the first append gets no leading comma.
	 */
	class MileageList{
		String MaIdList = "";
		String MaMd5List = "";
	}
}
