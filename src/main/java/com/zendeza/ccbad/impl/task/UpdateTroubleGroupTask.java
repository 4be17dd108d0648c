/*
 * Downloads the trouble group names with request 1078 and stores them in the local trouble_group
 * table. It refreshes once a day and retries sooner while the last attempt failed. Nothing is sent
 * when no user is logged in or no network is available.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.Date;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateTroubleGroupTask extends TimerTask{
	
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	private static final long PERIOD = 24*60*60*1000;
	private long interval = 0;
	private Date updateDate = new Date();
	private boolean isUpdateSucc = false;
	
	private static final String REPLACE_TROUBLE = "Insert Or Replace Into trouble_group (id , name) values ( '%s' , '%s' );";
	
	@Override
	public void run() {
		// Attempts once a day has elapsed, or after a failure when the elapsed milliseconds are a
		// multiple of 6; the first run has interval 0 and always attempts.
		if( interval >= PERIOD || (!isUpdateSucc && (interval%6)==0) ){
			updateDate = new Date();
			isUpdateSucc = this.updateTroubleGroup2DB();
		}
		interval = new Date().getTime() - updateDate.getTime();
	}

	private boolean updateTroubleGroup2DB(){
		boolean rst = false;
		
		if( !UserUtil.isUserLogin() )
			return rst;
		if( !GeneralUtil.isNetworkAvailable() )
			return rst;
		
		JSONObject jsSend = new JSONObject();
		String strUserId = CommonData.getString(Vars.UserId.name());
		try{
			jsSend.put(Vars.UserId.name(), strUserId);
		}catch(Exception ex){}
		
		SocketUtil socket = new SocketUtil();
		JSONObject jsReceive = new JSONObject();
		try{
			jsReceive = socket.sendAndWait("1078", jsSend);
			String statecode = jsReceive.optString("StateCode");
			if( statecode.equals("0000")){
				JSONArray jsArray = jsReceive.getJSONArray("TroubleGroup");
				Log.e("error","从服务器更新故障分组成功,数据:" + jsArray);
				rst = true;
				// Each name is stored with its array index as id, so a reply of three names
				// replaces ids 0, 1 and 2 and leaves any higher ids in place.
				for(int i = 0; i < jsArray.length(); i++ ){
					String strTroubleGroup = jsArray.getString(i);
					// 转义单引号，避免破坏SQL语句
					String cmd = String.format( REPLACE_TROUBLE,i+"",strTroubleGroup.replace("'", "''"));
					boolean res = SqliteManager.getInstance().executeNoQuery(cmd);
					Log.d("debug","更新数据库结果：" + res + " ; 更新语句:" + cmd);
					// One failed write marks the whole update failed so run() retries, but the
					// remaining names are still written.
					if( !res )
						rst = false;
				}
			}else{
				Log.e("error","从服务器更新故障分组失败statecode=" + statecode);
			}
		}catch(Exception ex){
			rst = false;
			Log.e("error", " 从服务器更新故障分组到本地数据库出错",ex);
		}
		return rst;
	}
}
