/*
 * Checks whether the speech service package is installed by scanning the installed packages. If it
 * is missing, it asks the user or directly starts a download through FileDownUtil, which needs
 * mounted external storage. When the package is missing at construction, the constructor registers
 * a receiver for package-added broadcasts; if the added package matches, the receiver shows a
 * toast and calls InstallCallBack, so completion is reported there and not by checkAndIntall's
 * result. The owning activity must call release() to unregister that receiver and stop any
 * download.
 */
package com.zendeza.ccbad.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.myview.MyProgressDialog;

import java.util.List;

/**
 * @ClassName XFinstall
 * @Description 讯飞自动安装工具类
 */
public class XFinstall {
	public static final String TAG = "XFinstall";
	public static final String PACKAGE_NAME = "com.iflytek.speechcloud";
	public static final int MSG_INSTALL_SUCCESS = 0x88;
	public static final int MSG_INSTALL_FAIL = 0x89; // 安装失败的消息
	public static final int MSG_SDCARD_INVALID = 0x90; // SD卡不可用的消息
	private MyProgressDialog progressDialog;
	private FileDownUtil downUtil;
	private final Activity context;
	private final InstallCallBack installCallBack;
	private Thread intallThread;
	private BroadcastReceiver intallReceiver;
	private Handler mHandler;
	
	/**
	 * 安装完成回调
	 * @ClassName InstallCallBack
	 */
	public static interface InstallCallBack{
		void onInstallFinish();
	}
	
	/** 注册广播 */
	private void registerReceiver() {
		if(!checkSpeechServiceInstall(context)){
			intallReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
						// 去掉 "package:" 前缀
						String packageName = intent.getDataString().substring(8);
						Log.i(TAG, "PACKAGE_ADDED:" + packageName);
						if (PACKAGE_NAME.equals(packageName)) {
							showTip("安装成功");
							if(installCallBack != null) installCallBack.onInstallFinish(); 
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();  
	        // Package broadcasts carry a package: URI as their data, and a filter without that
	        // data scheme would not match them.
	        intentFilter.addDataScheme("package");  
	        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED); 
	        context.registerReceiver(intallReceiver, intentFilter);
		}
			
	}
	
	public XFinstall(Activity context,final InstallCallBack installCallBack) {
		this.context = context;
		this.installCallBack = installCallBack;
		registerReceiver();
	}
	
	/** 释放资源 */
	public void release(){
		// The receiver is registered only when the package was missing at construction, so this
		// may still be null.
		if (intallReceiver != null) {
			context.unregisterReceiver(intallReceiver);
		}
		if(intallThread != null) intallThread.interrupt();
		if(mHandler != null) mHandler.removeCallbacksAndMessages(null);
		if(downUtil != null) downUtil.stopDown();
	}
	
	/** 自动检测与安装服务进程：默认弹出安装提示 */
	public boolean checkAndIntall(){
		return checkAndIntall(true);
	}
	
	/**
	 * 自动检测与安装服务进程
	 * @param isShowDiagWithInstall 是否弹出安装提示
	 * @return 是否已安装
	 */
	public boolean checkAndIntall(boolean isShowDiagWithInstall){
		// Returns true only when the package is already installed. False means an install dialog
		// or download has been started, not that it finished.
		boolean isInstall = true;
		if(!checkSpeechServiceInstall(context)){
			if(isShowDiagWithInstall){
				// 没有安装弹出提示框
				showIntallDialog();
			}else{
				// 直接安装
				execInstallTask();
			}
			isInstall = false;
		}
		return isInstall;
	}
	
	/** 显示是否安装讯飞对话框 */
	private void showIntallDialog(){
		final MyDialog dialog = new MyDialog(context);
		dialog.setTitle("温馨提示");
		dialog.setMessage("请先安装语音包，离线语音更省流量。");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm button starts the task before closing; cancelling only closes the
				// dialog and starts nothing.
				execInstallTask();
				dialog.close();
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});
		dialog.show();
	}
	
	/** 显示进度框 */
	private void showLoading(){
		// Created once and reused on later calls.
		if(progressDialog == null){
			progressDialog = new MyProgressDialog(context);
		}
		progressDialog.show();
	}
	
	/** 执行安装 */
	@SuppressLint("HandlerLeak")
	private void execInstallTask(){
		
		if(!existSDCard()){
			showTip("SD不存在,安装失败");
		}else{
			// Each run makes a new FileDownUtil; release() stops only the one stored last.
			downUtil = new FileDownUtil(context);
			downUtil.startDown();
		}
	}
	
	/** 安装 */
	private boolean processInstall(Context context, String url, String assetsApk){
		boolean isSuccess = false;
		
		if(!existSDCard()){
			Message msg = mHandler.obtainMessage(MSG_SDCARD_INVALID);
			msg.sendToTarget();
		}else{
			boolean isOk = ApkInstaller.installFromAssets(context, assetsApk);
			// Returns true only when installFromAssets reports success.
			if(isOk){
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	/** 是否安装讯飞服务 */
	public static boolean checkSpeechServiceInstall(Context context){
		boolean isInstall = false;
		
		List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
		// Stops at the first package whose name equals PACKAGE_NAME; an empty list gives false.
		for(int i=0; i<packageInfo.size(); i++) {
			String pn = packageInfo.get(i).packageName;
			if(PACKAGE_NAME.equals(pn)) {
				isInstall = true;
				break;
			}
		}
		
		return isInstall;
	}
	
	/** 是否存在SD */
	private boolean existSDCard(){
		// Only the mounted state counts; read-only or removed storage gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
	}
	
	/** 显示提示框 */
	private void showTip(String data){
		Toast.makeText(context, data, Toast.LENGTH_LONG).show();
	}
}
