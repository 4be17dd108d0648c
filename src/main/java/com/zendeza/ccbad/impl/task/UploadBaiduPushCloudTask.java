/*
 * Registers the Baidu push user and channel ids with the server once per logged-in user. Each run
 * looks in bd_push_cloud for a row of the current user. If there is none and both ids are known,
 * it sends them with SC1091UloadPushCloud. On success it records a row, so later runs skip the
 * upload.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.BaiduPushCloud;
import com.zendeza.ccbad.server.cmd.SC1091UloadPushCloud;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.TimerTask;

public class UploadBaiduPushCloudTask extends TimerTask{
	/**
	 * Reloaded from the database on each run, so it reflects the stored row rather than the
	 * outcome of earlier runs.
	 */
	private boolean hasUpload = false;
	private static final String SELECT_BD_PUSH_CLOUD = "select * from bd_push_cloud where user_id = '%s';";
	
	@Override
	public void run() {
		if( !UserUtil.isUserLogin() ) 
			return;
		if( !GeneralUtil.isNetworkAvailable() )
			return;
		try{
			String strUserId = CommonData.getString(Vars.UserId.name());
			hasUpload = isUploadedPushCloud(strUserId);
			if( !hasUpload ){
				String strBdUserId = CommonData.getString(Vars.BdUserId.name());
				String strBdChannelId = CommonData.getString(Vars.BdChannelId.name());
				// Both push ids must be present; until then each run checks again without sending.
				if( !TextUtils.isEmpty(strBdUserId) && !TextUtils.isEmpty(strBdChannelId) ){
					String strDeviceType = "3";
					hasUpload = new SC1091UloadPushCloud().execute(strBdUserId , strBdChannelId , strDeviceType);
					if( hasUpload ){
						// The local row is written only after the server accepts the ids, so a
						// failed send is retried on the next run.
						archiveBDPushCloud(strBdUserId, strBdChannelId, strDeviceType, strUserId);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void archiveBDPushCloud(String strBdUserId , String strBdChannelId , String strDeviceType , String strUserId) throws Exception{
		BaiduPushCloud bdPushCloud = new BaiduPushCloud();
		// The row id is random, so duplicate uploads are prevented by the user_id lookup, not by
		// the id.
		bdPushCloud.Id = RandomUtil.getRandomDbTableId();
		bdPushCloud.UserId = strUserId;
		bdPushCloud.BdUserId = strBdUserId;
		bdPushCloud.BdChannelId = strBdChannelId;
		bdPushCloud.DeviceType = strDeviceType;
		String strInsertCmd = bdPushCloud.getInsertOrReplaceCmd();
		SqliteManager.getInstance().executeNoQuery(strInsertCmd);
		bdPushCloud.close();
	}
	
	private boolean isUploadedPushCloud(String strUserId){
		boolean rst = false;
		Cursor c = null;
		try{
			String strQueryCmd = String.format(SELECT_BD_PUSH_CLOUD,strUserId);
			c = SqliteManager.getInstance().executeQuery(strQueryCmd);
			// Any row for the user counts as uploaded; a query error leaves the result false, so
			// the upload is attempted again.
			if( c != null && c.getCount() > 0 )
				rst = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if( c != null )
		c.close();
		return rst;
	}
}
