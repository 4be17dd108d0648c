/*
 * Uploads crash logs and older normal logs from the ccbad folder on external storage over Wi-Fi,
 * deleting each file once its upload returns a path. Each timer run checks Wi-Fi and an
 * in-progress flag, then builds a map from log type name to the files to send. It hands that map
 * to a background thread, which uploads the files one by one with a one-second pause. The newest
 * dated normal log is held back.
 */
package com.zendeza.ccbad.impl.task;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.uploadpic.UploadFile;
import com.zendeza.ccbad.uploadpic.UploadFileType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadLogFileTask extends TimerTask{
	
	private ConnectivityManager cManager; // 用于判断WIFI是否可用
	/**
	 * Set by the upload thread while it runs, so a timer run that arrives during an upload does
	 * nothing.
	 */
	private AtomicBoolean  isUploadingLogFile; // 是否正在上传日志文件标志
	private UploadFile uploadFile;
	
	public UploadLogFileTask(ConnectivityManager cManager){
		this.cManager = cManager;
		this.isUploadingLogFile =new AtomicBoolean(false);
	}
	
	@Override
	public void run() {
		this.uploadLogFiles();
	}
	
	@Override
	public boolean cancel() {
		return super.cancel();
	}
	
	//开始上传日志文件
	private void uploadLogFiles(){
		boolean isWifiConnected = this.checkWifiConnection();
		// Both checks run on the timer thread; the upload itself happens on a separate thread, so
		// run() returns quickly.
		if(isWifiConnected && !isUploadingLogFile.get()){ // Wifi连接可用，并且当前未在上传日志
			HashMap<String,File[]> fileMap = this.getNeedUploadedLogFileColl(); // 获取需要上传的所有日志文件
			this.uploadLogFileThread(fileMap);
		}
	}
	// 用于判断WIFI是否可用
	private boolean checkWifiConnection(){
		boolean result = false;
		if(cManager != null){
			NetworkInfo networkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(networkInfo != null){
				NetworkInfo.State wifiState = networkInfo.getState();
				if(wifiState == NetworkInfo.State.CONNECTED){
					result = true;					
				}
			}
		}
		return result;
	}
	// 获取需要上传的所有日志文件
	private HashMap<String,File[]> getNeedUploadedLogFileColl(){
		HashMap<String,File[]> fileMap = null;
		String extStorageState = Environment.getExternalStorageState();
		// Without mounted external storage the map is null and uploadLogFileThread does nothing.
		if(!extStorageState.equals(Environment.MEDIA_MOUNTED)){
			return fileMap;
		}
		fileMap = new HashMap<String, File[]>();
		try{
			String root = Environment.getExternalStorageDirectory() + "/ccbad/";
			String strDir = root + "crash/";
			File rootFile = new File(strDir);
			if(rootFile.exists()){
				// Every file in crash/ is queued; listFiles may return null, which the upload loop
				// skips.
				fileMap.put(UploadFileType.CrashLog.name(), rootFile.listFiles());
			}
			
			strDir = root + "log/";
			rootFile = new File(strDir);
			if(rootFile.exists()){
				File fs[] = rootFile.listFiles();
				List<File> fList = new ArrayList<File>();
				
				// 保留最新的日志文件，其余的加入上传列表
				File currentFile = null;
				Date currentDate = null;
				int startIndex = 0;
				// Finds the newest file whose name parses as a date and queues every other dated
				// file. Example: files a (1st), b (3rd), c (2nd) start with a; b is newer, so a is
				// queued and b kept; c is older and queued, leaving b unsent. Names that do not
				// parse are never queued, and a file dated the same as the kept one is neither
				// queued nor kept.
				if(fs != null && fs.length > 0){
					for(int i=0;i<fs.length;i++){
						currentDate = getLogFileCreateTime(fs[i].getName());
						if(currentDate != null){
							currentFile = fs[i];
							startIndex = i;
							break;
						}
					}
					if(currentFile != null && currentDate != null){
						for(int j=(startIndex+1);j<fs.length;j++){
							Date tempDate = getLogFileCreateTime(fs[j].getName());
							if(tempDate == null){
								continue;
							}
							if(tempDate.getTime() > currentDate.getTime()){
								fList.add(currentFile);
								currentFile = fs[j];
								currentDate = (Date) tempDate.clone();
							}else if(tempDate.getTime() < currentDate.getTime()){
								fList.add(fs[j]);
							}
						}
					}
				}				
				// The normal log entry is added even when nothing was queued, as a zero-length
				// array.
				fileMap.put(UploadFileType.NormalLog.name(),fList.toArray(new File[fList.size()]));
				fList.clear();
			}
			
		}catch(Exception ex){
			Log.e("error","获取日志文件集合出错" + ex.getMessage());
		}
		
		return fileMap;
	}
	
	private Date getLogFileCreateTime(String strFileName){
		Date date = null;
		try{
			if(strFileName != null){
				String startStr = "ccb_log_";
				String endStr = ".log";
				if(strFileName.startsWith(startStr) && strFileName.endsWith(endStr)){
					// Takes the text between the ccb_log_ prefix and the first .log, removes
					// underscores and passes it to DateUtil.parseDate; a name that does not match
					// or fails to parse yields null.
					String strDate = strFileName.substring(startStr.length(), strFileName.indexOf(endStr));
					strDate = strDate.replace("_", "");
					date = DateUtil.parseDate(strDate);
				}
				
			}
		}catch(Exception ex){
			
		}
		return date;
	}
	
	private void uploadLogFileThread(final HashMap<String,File[]> fileMap){
		if(fileMap != null){
			String strUserId = CommonData.getString(Vars.UserId.name());
			// With no user id no thread is started, and the files stay for a later run.
			if(strUserId.equals(""))		
				return;		
			final String userId = strUserId;
			Thread thread = new Thread(){
				@Override
				public void run(){					
					try{
						isUploadingLogFile.set(true);
						for(String strFileType:fileMap.keySet()){
							File fs[] = fileMap.get(strFileType);
							if(fs != null){
								// Created on first use and kept in the field, so later upload
								// threads reuse the same uploader.
								if(uploadFile == null)
									uploadFile = new UploadFile();
								// Any key other than the two known names falls back to NormalLog.
								UploadFileType fileType = UploadFileType.NormalLog;
								if(strFileType.equals(UploadFileType.NormalLog.name())){
									fileType = UploadFileType.NormalLog;
								}else if(strFileType.equals(UploadFileType.CrashLog.name())){
									fileType = UploadFileType.CrashLog;
								}
								for(int i=0;i<fs.length;i++){
									String filePath = uploadFile.upload(userId,fs[i].getPath(), fileType);
									// An empty returned path is treated as failure, and the file
									// is kept for the next run.
									if(!TextUtils.isEmpty(filePath)){
										Log.e("error","上传日志成功："+fs[i].getName());
										fs[i].delete(); // 上传成功后删除该文件
									}else{
										Log.e("error","上传日志失败："+fs[i].getName());
									}
									// One-second pause after each file, whether its upload
									// succeeded or not.
									Thread.sleep(1*1000);
								}
							}
						}						
					}catch(Exception ex){
						Log.e("error","上传日志文件出错" + ex.getMessage());
					}					
					// Cleared after the loop even when an upload throws, because the catch above
					// does not rethrow.
					isUploadingLogFile.set(false);
				}
			};
			thread.start();
		}
	}
}
