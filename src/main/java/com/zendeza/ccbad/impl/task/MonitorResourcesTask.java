/*
 * Periodically logs this process's Dalvik private dirty memory, but only when it has moved by at
 * least UNDULATE_SIZE since the last logged value.
 */
package com.zendeza.ccbad.impl.task;

import android.app.ActivityManager;

import com.zendeza.ccbad.api.Log;

import java.util.List;
import java.util.TimerTask;

/**
 * @Description: 监测软件使用的资源定时器任务。
 */
public class MonitorResourcesTask extends TimerTask {
	/**
	 * Threshold in kB, the unit of dalvikPrivateDirty, so 5120 kB is 5 MB.
	 */
	private final int UNDULATE_SIZE = 5 * 1024;
	private ActivityManager aMamager;
	private int myPid;
	private int[] pids; 
	private int lastMemorySize;
	
	/**
	 * 资源监测定时器
	 */
	public MonitorResourcesTask(ActivityManager aManager) {
		this.aMamager = aManager;
		myPid = android.os.Process.myPid();
		pids = new int[]{myPid};
		// Starting at -5120 means any first reading of 0 or more differs by at least the
		// threshold, so the first reading is always logged.
		lastMemorySize = -UNDULATE_SIZE;
	}

	@Override
	public void run() {
		monitorAppUsedResources();
	}

	private void monitorAppUsedResources() {
		try {
			List<ActivityManager.RunningAppProcessInfo> appProcList = aMamager.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcList) {
				if(runningAppProcessInfo.pid == myPid) {
					// 使用内存
					int memSize = aMamager.getProcessMemoryInfo(pids)[0].dalvikPrivateDirty;
					/* 监测资源的变化幅度大于设定值才打印log. */
					if(Math.abs(lastMemorySize - memSize) >= UNDULATE_SIZE) {
						// Converts kB to MB; for example, 20480 kB prints as 20.00MB.
						String msg = String.format("APP使用内存:%.2fMB", (double)memSize/1024);
						Log.e("error", msg);
						lastMemorySize = memSize;
					}
					break;
				}
			}
			appProcList.clear();
		} catch (Exception e) {
			Log.e("error", "监测app使用的资源出错", e);
		}
	}
}
