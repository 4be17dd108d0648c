/*
 * Hourly, or sooner after a failure, asks SC1064UpdateMaintainData to sync maintenance data from
 * the server for the serial number of the last connected device. It uses the same elapsed-time
 * gating as the other update tasks.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.server.cmd.SC1064UpdateMaintainData;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.Date;
import java.util.TimerTask;

/**
 * 同步服务器的保养数据
 * 
 */
public class UpdateMaintainDataTask extends TimerTask {

	private final static long PERIOD = 60 * 60 * 1000; // 周期60分钟
	private long interval = 0;
	private Date updateDate = new Date();
	private boolean isUpdateSucc = false;

	public UpdateMaintainDataTask() {

	}

	@Override
	public void run() {
		// The first run attempts at once because interval starts at 0; after a failure it retries
		// when the elapsed milliseconds divide by 6.
		if (interval >= PERIOD || (!isUpdateSucc && interval % 6 == 0)) {
			updateDate = new Date();
			isUpdateSucc = getMaintainData();
		}
		interval = new Date().getTime() - updateDate.getTime();
	}

	private boolean getMaintainData() {
		boolean rtn = false;
		if (!UserUtil.isUserLogin()) {
			return rtn;
		}
		if (!GeneralUtil.isNetworkAvailable()) {
			return rtn;
		}

		SC1064UpdateMaintainData utils = new SC1064UpdateMaintainData();
		rtn = utils.updateMntDataFromServer(CommonData.LastConnectedDevice.ObdSn);
		return rtn;
	}

}
