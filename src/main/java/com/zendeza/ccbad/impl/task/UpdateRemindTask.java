/*
 * Runs the SC1081UpdateRemind command at most hourly, retrying after a failure when the
 * milliseconds since the last attempt are a multiple of 6. On success it refreshes the business
 * reminders for the last connected device.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.server.cmd.SC1081UpdateRemind;
import com.zendeza.ccbad.util.CommonData;

import java.util.Date;
import java.util.TimerTask;

/**
 * 定时更新商家提醒，一小时更新一次：更新成功时刷新商家提醒
 */
public class UpdateRemindTask extends TimerTask {
	
	private static final long PERIOD = 60*60*1000;
	private long interval = 0;
	private Date updateDate = new Date();
	private boolean isUpdateSucc = false;
	private SC1081UpdateRemind cmd = new SC1081UpdateRemind();
	
	@Override
	public void run() {
		if( interval >= PERIOD || (!isUpdateSucc && (interval%6)==0) ){
			updateDate = new Date();
			isUpdateSucc = cmd.execute();
			if( isUpdateSucc ){
				RemindManager.Instance.refreshBusinessRemind(CommonData.LastConnectedDevice.ObdDeviceId);
			}
		}
		interval = new Date().getTime() - updateDate.getTime();
	}

}
