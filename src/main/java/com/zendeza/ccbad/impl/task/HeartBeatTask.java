/*
 * Sends a keep-alive heartbeat for the logged-in user about every 20 minutes after a success, and
 * retries sooner after a failure.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.server.cmd.SC1129HeartBeat;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.UserUtil;

import java.util.Date;
import java.util.TimerTask;

/**
 * 用户保活心跳定时器
 * 
 */
public class HeartBeatTask extends TimerTask {
	
	private final static long PERIOD=20*60*1000;

	private long interval = 0;
	private Date updateDate = new Date();
	/**
	 * Static, so the last heartbeat result is shared by all instances.
	 */
	public static boolean isUpdateSucc=false;

	public HeartBeatTask() {

	}

	@Override
	public void run() {
		// Fires on the first run, where interval is 0, or after a failure when the elapsed
		// milliseconds are a multiple of 6.
		if (interval >= PERIOD || (!isUpdateSucc && interval % 6 == 0)) {
			updateDate = new Date();
			isUpdateSucc = heartBeat();
		}
		interval = new Date().getTime() - updateDate.getTime();
	}

	private boolean heartBeat() {
		boolean rtn = false;
		if (!UserUtil.isUserLogin()) {
			return rtn;
		}
		String userId = CommonData.getString(Vars.UserId.name());
		String  result =  SC1129HeartBeat.exec(userId);
		rtn = result.equals("0000");
		return rtn;
	}

}
