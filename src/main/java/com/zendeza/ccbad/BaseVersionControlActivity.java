/*
 * Routes version-update events to overridable hooks. checkUpdate hands updateVersionHandler to
 * VersionController, and every message that handler receives goes to handleUpdateVersionMessage,
 * which dispatches on numeric what codes to hooks, procDialog, toasts or the async base's loading
 * dialog. procDialog is built in onCreate, takes download progress and is dismissed on completion
 * or cancel. onDestroy passes the handler to HandlerUtil.remove and closes the controller's
 * dialog.
 */
package com.zendeza.ccbad;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyDialog;

public class BaseVersionControlActivity extends BaseGenAsyncActivity {
	protected ProgressDialog procDialog;
	
	protected final Handler updateVersionHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg != null){
				handleUpdateVersionMessage(msg);
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		procDialog = new ProgressDialog(context);
	}

	/** 检查更新 */
	protected final void checkUpdate() {
		VersionController.getInstance().checkUpdate(context, updateVersionHandler);
	}
	
	/**
	 * 处理版本更新消息
	 */
	protected void handleUpdateVersionMessage(Message msg){
		try {
			switch (msg.what) {
			// Codes 3 and 1008 share the failure path; any code not listed is ignored.
			case 100:
				Log.d("debug", "需要强制更新");
				onForcUpdate(msg);
				break;
			case 101:
				Log.d("debug", "有更新");
				onCanUpdate(msg);
				break;
			case 102:
				onVersionIsNewest(msg);
				break;
			case 103:
				onCheckVersionNetworkError(msg);
				break;
			case 9999:
				onDownloadProgress(msg);
				break;
			case 3:
				onDownloadFail(msg);
				break;
			case 1008:
				onDownloadFail(msg);
				break;
			case 4:
				onDownloadComplete(msg);
				break;
			case 1013:
				cancelDownloadProgress();
				break;
			case 1009:
				// 1009 opens the base loading dialog and 1011 closes it, bracketing the building
				// of the new version.
				sendOperationMsgStart("正在合成新版本");
				break;
			case 1007:
				showToast("合成新版本失败，请尝试完整升级！");
				break;
			case 1010:
				showToast("合成新版本成功！");
				break;
			case 1011:
				sendOperationMsgEnd();
				break;
			case 1012:
				showToast("请安装新版本");
				break;
			}
		} catch (Exception e) {
			Log.e("error", "处理版本更新时出现错误", e);
		}
	}
	
	
	/**
	 * 需要强制更新
	 */
	protected void onForcUpdate(Message msg){
		
	}
	
	/**
	 * 有更新
	 */
	protected void onCanUpdate(Message msg){
		
	}
	
	/**
	 * 当前版本已经是最新版本
	 */
	protected void onVersionIsNewest(Message msg){
		
	}
	
	/**
	 * 检测版本更新时，网络有问题
	 */
	protected void onCheckVersionNetworkError(Message msg){
		
	}

	protected void onDownloadFail(Message msg) {
		if (msg.obj != null) {
			String url = msg.obj.toString();
			processDownloadFaild(url);
		} else {
			processDownloadFaild("下载升级包失败！");
		}
	}

	protected void onDownloadComplete(Message msg) {
		if (procDialog != null) {
			procDialog.dismiss();
			procDialog.cancel();
		}
	}

	protected void onDownloadProgress(Message msg) {
		if (procDialog != null) {
			// obj must be an integer in text form; for example "42" sets progress 42 on
			// procDialog's scale.
			procDialog.setProgress(Integer.parseInt(msg.obj.toString()));
		}
	}

	/** 取消下载进度 */
	private void cancelDownloadProgress() {
		if (procDialog != null) {
			// Fills the bar to its maximum before dismissing.
			procDialog.setProgress(procDialog.getMax());
			procDialog.dismiss();
			procDialog.cancel();
		}
	}

	/** 下载失败 */
	private void processDownloadFaild(final String url) {
		// The dialog text is fixed, whatever string is passed in.
		MyDialog dialog = new MyDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage("下载失败，请检查网络后重试。");
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", null);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the base teardown, then the controller's dialog is closed.
		HandlerUtil.remove(updateVersionHandler);
		VersionController.getInstance().closeDialog();
	}
	
}
