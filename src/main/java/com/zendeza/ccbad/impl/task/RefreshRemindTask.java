/*
 * Each run refreshes business reminders for the OBD device id of the last connected device.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.util.CommonData;

import java.util.TimerTask;

/**
 * @Description 刷新提醒信息。
 */
public class RefreshRemindTask extends TimerTask{

	@Override
	public void run() {
		RemindManager.Instance.refreshBusinessRemind(CommonData.LastConnectedDevice.ObdDeviceId);
	}
}
