/*
 * Reports the phone's brand, model, system and system release to the server under command 1075,
 * together with the user id and the last connected device id. It sends only when the values stored
 * from the last successful report are empty or differ from the current ones. On a 0000 reply the
 * current values are stored, so later comparisons match. run keeps calling uploadMobileInfos until
 * one call returns true, and after that this task instance never tries again.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.MobileInfoUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.TimerTask;

import org.json.JSONObject;

public class UploadMobileInfoTask extends TimerTask {

	/**
	 * Holds the last result of uploadMobileInfos; once true, run skips all further work.
	 */
	private boolean isUploadSuccess = false;

	@Override
	public void run() {
		if (isUploadSuccess == false) {
			isUploadSuccess = uploadMobileInfos();
		}
	}

	/**
	 * <p>
	 * 上传手机信息
	 * </P>
	 * 
	 * @return boolean
	 */

	private boolean uploadMobileInfos() {
		// true means nothing needs sending; each check below sets it to false to trigger an
		// upload.
		boolean isUploadInfos = true;
		try {
			if (UserUtil.isUserLogin() && GeneralUtil.isNetworkAvailable()) {
				String deviceId = CommonData.LastConnectedDevice.ObdDeviceId;

				if (deviceId == null || deviceId.equals("")) {
					// With no connected device id the report is not sent, and false makes a later
					// run try again.
					return false;
				}
				// 先判断之前上传的手机信息与当前的手机信息是否一致
				// 获取之前的手机信息
				String factory = CommonData.getString(Vars.MobileBrand.name());
				String model = CommonData.getString(Vars.MobileModel.name());
				String system = CommonData.getString(Vars.MobileSystem.name());
				String systemRelease = CommonData.getString(Vars.MobileRelease
						.name());
				// An empty stored value means no earlier report was saved, so an upload is forced.
				if (factory.equals("") || model.equals("") || system.equals("")
						|| systemRelease.equals("")) {
					isUploadInfos = false;
				}

				// 获取当前的手机信息
				String curFactory = MobileInfoUtil.getMobileBrand();
				String curModel = MobileInfoUtil.getMobileModel();
				String curSystem = MobileInfoUtil.getMobileSystem();
				String curSystemRelease = MobileInfoUtil.getMobileRelease();

				// An upload is also marked as needed when at least one stored value differs from
				// the current one.
				if (!factory.equals(curFactory) || !model.equals(curModel)
						|| !system.equals(curSystem)
						|| !systemRelease.equals(curSystemRelease)) {
					isUploadInfos = false;
				}

				// Reaching this block with false means at least one value is missing or has
				// changed.
				if (!isUploadInfos) {
					SocketUtil socketUtil = new SocketUtil();
					String reqSerCode = "1075";
					String userId = CommonData.getString(Vars.UserId.name());
					JSONObject jsParams = new JSONObject();
					jsParams.put("UserId", userId);
					jsParams.put("DeviceId", deviceId);
					jsParams.put("Factory", curFactory);
					jsParams.put("Model", curModel);
					jsParams.put("System", curSystem);
					jsParams.put("SystemVersion", curSystemRelease);
					Log.d("debug", "手机信息上传，数据：" + jsParams);
					JSONObject jResult = socketUtil.sendAndWait(reqSerCode,
							jsParams);
					String scode = jResult.getString("StateCode");
					if (scode.equals("0000")) {
						isUploadInfos = true;
						// 保存
						CommonData.putString(Vars.MobileBrand.name(), curFactory);
						CommonData.putString(Vars.MobileModel.name(), curModel);
						CommonData.putString(Vars.MobileSystem.name(),
								curSystem);
						CommonData.putString(Vars.MobileRelease.name(),
								curSystemRelease);
					} else {
						// Any other state code keeps false, so run tries again on its next call.
						isUploadInfos = false;
					}
				}
			} else {
				// Logged out or offline: false, so a later run tries again.
				isUploadInfos = false;
			}
		} catch (Exception e) {
			// The method returns whatever isUploadInfos held when the exception occurred; an error
			// in the request path has already set it to false, so the next run retries.
			Log.e("error", "启动手机信息上传线程出错" + e.getMessage());
		}

		return isUploadInfos;
	}
}
