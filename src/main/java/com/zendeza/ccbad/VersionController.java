/*
 * Checks a server for a newer build of the app, offers it in a dialog, downloads either a full APK
 * or a binary patch, and hands the result to the system installer. checkUpdate runs on a worker
 * thread and reports its verdict to the caller's Handler as HANDLER_WHAT_* codes. The caller then
 * calls processUnuseableVersion or processUseableAndHasNewVersion, whose buttons lead through
 * downloadAndInstallWithDialog to downloadAndInstall. That method reuses files already on disk
 * when their MD5 matches; otherwise it downloads through downloadNewVersion and then installs, or
 * starts a PatchThread that merges the patch into the installed APK. The singleton shares the
 * cancel flag, both busy flags and the latest dialog across all these calls.
 */
package com.zendeza.ccbad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.patcher.ApkUtils;
import com.common.lib.patcher.PatchUtil;
import com.zendeza.ccbad.about.adapter.VersionListAdapter;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.VersionUpdateInfo;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.server.cmd.SC1054CheckVersion;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 获取最新版本号，下载apk，使用差分更新
 */
public class VersionController {

	/**
	 * 完整安装包的存放位置
	 */
	public static final String NEW_APK_PATH;
	/**
	 * 增量文件存放位置
	 */
	public static final String PATCHER_ROOT_PATH;
	/**
	 * 第一次下载要缓存在本地的文件位置
	 */
	public static final String TEMP_UPDATE_PATH;
	/**
	 * 新的apk名称
	 */
	public static final String NEW_APK_NAME = "zcb.apk";
	/**
	 * 增量文件名称
	 */
	public static final String PATCHER_NAME = "zcb.patch";

	/**
	 * 合成的apk名称
	 */
	public static final String PATCHER_APK_NAME = "zcb.apk";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static VersionController instance = null;

	/**
	 * Holds only the most recently built dialog, which is the one closeDialog acts on.
	 */
	private MyDialog updateDialog;

	/**
	 * Set by cancleDownload and reset at the start of every downloadNewVersion; the read loop
	 * checks it before each chunk.
	 */
	private boolean isCancleDownload = false;
	/**
	 * Guards checkUpdate: a thread that finds it set returns at once, sending no START or END
	 * message.
	 */
	private final AtomicBoolean isCheckingVersion = new AtomicBoolean(false);
	/**
	 * Guards the download thread only; the reuse of cached files in downloadAndInstall runs before
	 * this flag is consulted.
	 */
	private final AtomicBoolean isDownLoadAndInstall = new AtomicBoolean(false);
	static {
		// Fixed once, at class load, from the storage state at that moment; the patch and temp
		// folders always sit under it.
		NEW_APK_PATH = getDownloadCacheDirectory();
		PATCHER_ROOT_PATH = NEW_APK_PATH + File.separator + "patch";
		TEMP_UPDATE_PATH= NEW_APK_PATH + File.separator + "temp";
		// Loads the native library named Patcher when the class is first used.
		System.loadLibrary("Patcher");
	}

	/**
	 * 获取版本更新页的单例VersionController实例对象
	 */
	public static VersionController getInstance() {
		if (instance == null) {
			instance = new VersionController();
		}
		return instance;
	}

	private VersionController() {

	}

	/**
	 * 取消下载
	 */
	public void cancleDownload() {
		// Has effect only while downloadNewVersion is in its read loop; a download that starts
		// later clears it again.
		isCancleDownload = true;
	}

	/**
	 * 检查更新
	 * 
	 * @param context
	 * @param handler
	 */
	public void checkUpdate(final Context context, final Handler handler) {
		// The check runs on a new thread and reaches the caller only through handler messages, in
		// the order START_CHECK, one result code, END_CHECK.
		new Thread() {
			Message msg = null;
			SharedPreferencesUtil preferencesUtil = null;

			@Override
			public void run() {
				try {
					// Returning here also skips the END_CHECK message and leaves the flag owned by
					// the thread that is already running.
					if (isCheckingVersion.get()) {
						return;
					}

					isCheckingVersion.set(true);
					handler.sendEmptyMessage(HANDLER_WHAT_START_CHECK);

					// Created after START_CHECK is sent, so an exception thrown before this line
					// leaves it null; that is why the failure branches test it for null.
					preferencesUtil = new SharedPreferencesUtil(context);

					// 当前版本
					String localVersion = GeneralUtil.getAppVersion(context);
					// 当前SID
					String sid = readChannelName(context);
					Log.e("error", "当前版本号：" + localVersion + "，当前SID：" + sid);
					// A null result is reported in the same way as a thrown exception:
					// NETWORK_ERRO, with settings_note cleared.
					VersionUpdateInfo versionUpdateInfo = new SC1054CheckVersion().exec(
							localVersion, sid);
					if (versionUpdateInfo != null) {
						String useble = versionUpdateInfo.Useable;
						String newVersion = versionUpdateInfo.Version;
						String alert = versionUpdateInfo.Alert;
						String publishDate = versionUpdateInfo.PublishDate;
						String fileUrl = versionUpdateInfo.FileUrl;
						String fileSize = versionUpdateInfo.FileSize;
						VersionUpdateInfo.PatchInfo patch = versionUpdateInfo.Patch;
						// fileUrl and fileSize are local copies that feed only the debug log
						// below; versionUpdateInfo itself is not changed here.
						if (patch != null && TextUtils.isEmpty(patch.FileUrl)) {
							fileUrl = patch.FileUrl;
							fileSize = patch.FileSize;
						}
						
						ArrayList<VersionUpdateInfo.ChangeContentInfo> changeContents = versionUpdateInfo.ChangeContents;
						Log.d("debug", "检查新版本:localVersion:" + localVersion
								+ " newVersion:" + newVersion + " useable:"
								+ useble +"fileUrl:"+fileUrl+ " alert:" + alert + ",PublishDate:"
								+ publishDate + ",FileSize:" + fileSize
								+ ",ChangeContent:" + changeContents);

						// Only the three recognised Useable values attach the serialized info; any
						// other value sends NETWORK_ERRO with obj left null. settings_note keeps
						// "0" or "1" while an update is pending and is empty otherwise.
						boolean isNeedSendData = true;
						// A null Useable throws here, and the catch below reports it as a network
						// error.
						if (useble.equals("0")) {// 存在新版本但是不可用（必须升级）
							msg = handler.obtainMessage(HANDLER_WHAT_FORCE_UPDATE);
							preferencesUtil.saveString("settings_note", useble);
						} else if (useble.equals("1")) {// 存在新版本但是可用（提示升级，但是可以以后再说）
							msg = handler.obtainMessage(HANDLER_WHAT_CAN_UPDATE);
							preferencesUtil.saveString("settings_note", useble);
						} else if (useble.equals("2")) {// 已经是最新的版本
							msg = handler.obtainMessage(HANDLER_WHAT_IS_NEW);
							preferencesUtil.saveString("settings_note", "");
						} else {// 检查升级错误
							isNeedSendData = false;
							msg = handler.obtainMessage(HANDLER_WHAT_NETWORK_ERRO);
							preferencesUtil.saveString("settings_note", "");
						}

						// 设置当前版本
						versionUpdateInfo.LocalVersion = localVersion;
						if (isNeedSendData) {
							// LocalVersion is set just before this call, so the JSON string
							// carries it; the receiver must parse the string back into a
							// VersionUpdateInfo before it calls the process methods.
							msg.obj = GsonTool.toJson(versionUpdateInfo,
									VersionUpdateInfo.class);
						}
						handler.sendMessage(msg);
					} else {
						Log.e("error", "检查升级失败:");
						msg = handler.obtainMessage(HANDLER_WHAT_NETWORK_ERRO);
						handler.sendMessage(msg);

						if (preferencesUtil != null) {
							preferencesUtil.saveString("settings_note", "");
						}
					}

				} catch (Exception ex) {
					Log.e("error", "检查升级出错了", ex);
					msg = handler.obtainMessage(HANDLER_WHAT_NETWORK_ERRO);
					handler.sendMessage(msg);
					if (preferencesUtil != null) {
						preferencesUtil.saveString("settings_note", "");
					}
				}

				// 100毫秒后结束检查
				handler.sendEmptyMessageDelayed(HANDLER_WHAT_END_CHECK, 100);
				// Cleared right after END_CHECK is scheduled, so a new check can start during the
				// 100 ms before that message arrives.
				isCheckingVersion.set(false);
			}
		}.start();
	}

	/**
	 * 更新不可用版本
	 * 
	 * @param updateInfo
	 * @param context
	 * @param procDialog
	 * @param handler
	 */
	public void processUnuseableVersion(VersionUpdateInfo updateInfo,
			Context context, ProgressDialog procDialog, Handler handler) {
		// With no ChangeContents the adapter stays null. The dialog then shows only its title and
		// message, and isPatchMode stays false, so the full package is downloaded.
		ArrayList<VersionUpdateInfo.ChangeContentInfo> changeContents = updateInfo.ChangeContents;
		VersionListAdapter listAdapter = null;
		if (changeContents != null) {
			listAdapter = new VersionListAdapter(changeContents);
		}
		processUnuseableVersion(updateInfo, context, procDialog, listAdapter, handler);
	}

	/**
	 * 更新不可用版本
	 * 
	 * @param updateInfo
	 * @param context
	 * @param procDialog
	 * @param listAdapter
	 * @param handler
	 */
	public void processUnuseableVersion(final VersionUpdateInfo updateInfo,
			final Context context, final ProgressDialog procDialog, BaseAdapter listAdapter, final Handler handler) {
		// Used as a mutable holder that the anonymous listeners can change; its value at click
		// time decides whether the patch or the full APK is downloaded.
		final AtomicBoolean isPatchMode = new AtomicBoolean(false);
		updateDialog = new MyDialog(context);
		if (listAdapter != null) {
			View layout = View.inflate(context, R.layout.layout_version_update, null);
			ListView listView = (ListView) layout.findViewById(R.id.lvUpdateContent);
			listView.setAdapter(listAdapter);

			final LinearLayout lnlyUpdateMode = (LinearLayout) layout
					.findViewById(R.id.lnlyUpdateMode);
			final TextView tvUpdateModeText = (TextView) layout
					.findViewById(R.id.tvUpdateModeText);
			final CheckBox cbUpdateMode = (CheckBox) layout
					.findViewById(R.id.cbUpdateMode);

			// Registered before the setChecked calls below, so those calls also run it and bring
			// the label and isPatchMode into line.
			cbUpdateMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// 选择的增量升级
						if(updateInfo.isPatch()){
							isPatchMode.set(isChecked);
							tvUpdateModeText.setText("增量包升级(" + updateInfo.Patch.FileSize+"MB)");
						}else{
							// Unchecking from inside the callback runs the listener again with
							// false, which shows the full-package label and sets isPatchMode to
							// false.
							buttonView.setChecked(false);//不可选择，总是完整包升级
							tvUpdateModeText.setText("完整包升级(" + updateInfo.FileSize+"MB)");
						}
					} else {
						tvUpdateModeText.setText("完整包升级(" + updateInfo.FileSize+"MB)");
						isPatchMode.set(isChecked);
					}
				}
			});

			if(updateInfo.isPatch()){
				lnlyUpdateMode.setVisibility(View.VISIBLE);
				tvUpdateModeText.setText("增量包升级(" + updateInfo.Patch.FileSize+"MB)");
				cbUpdateMode.setChecked(true);
				isPatchMode.set(true);
			}else{
				lnlyUpdateMode.setVisibility(View.GONE);
				tvUpdateModeText.setText("完整包升级(" + updateInfo.FileSize+"MB)");
				cbUpdateMode.setChecked(false);
				isPatchMode.set(false);
			}
			// Trace: with no patch, this call runs the listener, which unchecks the box again and
			// leaves full mode. With a patch, the box is already checked and no callback fires.
			cbUpdateMode.setChecked(true);

			updateDialog.setContentView(layout);
		}

		updateDialog.setTitle("发现新版本：" + updateInfo.Version);
		updateDialog.setMessage("您的版本" + updateInfo.LocalVersion + "已太旧，请下载最新版本。");

		Log.e("wlf", "update 升级完整路径：" + updateInfo.FileUrl);
		if(updateInfo.Patch!=null){
			Log.e("wlf", "update 升级差分包路径：" + updateInfo.Patch.FileUrl);
		}
		
		// The dialog cannot be cancelled and is not dismissed on confirm, so it stays up while the
		// download runs; the exit button only sends the broadcast and does not close it.
		updateDialog.setCancelable(false);
		updateDialog.setDismissableOnClickPositiveButton(false);
		updateDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception thrown while starting the download is logged, and the dialog
					// stays open.
					downloadAndInstallWithDialog(context, procDialog, true, isPatchMode.get(), updateInfo, handler);
				} catch (Exception ex) {
					Log.e("error", "下载更新包出错", ex);
				}
			}
		});

		updateDialog.setNegativeButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 执行退出动作
				Intent intent = new Intent("com.zendeza.ccbad.main.action.EXIT_APP");
				context.sendBroadcast(intent);
			}
		});
		updateDialog.show();
	}

	/**
	 * 显示下载进度框，下载升级包并安装
	 * 
	 * @param context
	 */
	private void downloadAndInstallWithDialog(final Context context,
			final ProgressDialog procDialog, boolean cancleable, final boolean isSelectPatch, final VersionUpdateInfo updateInfo, final Handler handler) {		
		// The dialog is set up again on every call and its progress reset to 0, so one
		// ProgressDialog can be reused across attempts.
		procDialog.setTitle("下载进度");
		procDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		procDialog.setCancelable(false);// 不允许点击后退键
		procDialog.setIndeterminate(false);
		procDialog.setCanceledOnTouchOutside(false);
		procDialog.setProgress(0);

		if (cancleable) {
			// Cancelling sets the shared flag. The worker sees it before the next chunk,
			// downloadNewVersion returns "", and no install follows.
			procDialog.setButton("取消下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						cancleDownload();
						dialog.dismiss();
						dialog.cancel();
					} catch (Exception ex) {
						Log.e("error", "下载更新apk出错", ex);
					}
				}
			});
		}
		
		procDialog.show();

		String realUrl = null;
		// Patch mode takes Patch.FileUrl as it is; full mode falls back to a fixed default address
		// when FileUrl is empty.
		if(isSelectPatch){
			realUrl = updateInfo.Patch.FileUrl;
		}else{
			realUrl = !TextUtils.isEmpty(updateInfo.FileUrl)?updateInfo.FileUrl:"http://www.apphost.example/app/zcb.apk";
		}
		downloadAndInstall(context, realUrl, isSelectPatch, updateInfo, handler);
	}

	/**
	 * 下载升级包（完整包或增量包）并安装
	 * @param context
	 * @param downloadUrl
	 * @param patch
	 * @param updateInfo
	 * @param handler
	 */
	public void downloadAndInstall(final Context context, final String downloadUrl, final boolean patch, final VersionUpdateInfo updateInfo, final Handler handler) {
		// Reuse order: an APK already merged in the patch folder, then a patch already downloaded,
		// and only then the network. Each hit sends CANCEL_DOWNLOAD_DIALOG so the UI drops the
		// progress dialog. These MD5 checks hash whole files on the calling thread.
		if (patch) {
			//先判断是否已经合成apk
			File apkFile = new File(PATCHER_ROOT_PATH+File.separator+NEW_APK_NAME);
			// PATCHER_APK_NAME has the same value as NEW_APK_NAME, so this is the file that
			// PatchThread writes.
			if(apkFile!=null && apkFile.exists() && Md5Util.getMd5(apkFile).equalsIgnoreCase(updateInfo.FileMd5)){
				handler.sendEmptyMessage(HANDLER_WHAT_CANCEL_DOWNLOAD_DIALOG);
				//验证apk md5相同，直接安装
				install(context, apkFile.getAbsolutePath(), handler);
				return;
			}
			
			//判断是否已经下载增量包
			File patchFile = new File(PATCHER_ROOT_PATH+File.separator+PATCHER_NAME);
			if(patchFile!=null && patchFile.exists() && Md5Util.getMd5(patchFile).equalsIgnoreCase(updateInfo.Patch.FileMd5)){
				handler.sendEmptyMessage(HANDLER_WHAT_CANCEL_DOWNLOAD_DIALOG);
				//验证patch md5相同,直接合成apk并安装
				patchAndInstallApk(context, patchFile.getAbsolutePath(), updateInfo, handler);
				return ;
			}
		}else{
			//先判断是否已经下载到本地
			File apkFile = new File(NEW_APK_PATH+File.separator+NEW_APK_NAME);
			if(apkFile!=null && apkFile.exists() && Md5Util.getMd5(apkFile).equalsIgnoreCase(updateInfo.FileMd5)){
				handler.sendEmptyMessage(HANDLER_WHAT_CANCEL_DOWNLOAD_DIALOG);
				//验证apk md5相同，直接安装
				install(context, apkFile.getAbsolutePath(), handler);
				return;
			}
		}
		
		new Thread() {
			@Override
			public void run() {
				try {
					// This return is inside the try, so the finally still sends DOWNLOAD_COMPLETE,
					// but the flag reset further down is skipped and stays owned by the running
					// download.
					if (isDownLoadAndInstall.get()) {
						return;
					}

					isDownLoadAndInstall.set(true);
					String url = downloadUrl;
					
					if(downloadUrl.equals("")){
						url = "http://www.apphost.example/app/zcb.apk";
					}

					// 下载得到的文件
					String savePath = downloadNewVersion(url, handler);
					if (savePath == null) {
						Message message = new Message();
						message.what = HANDLER_WHAT_DOWNLOAD_FAILED;
						// Carries the URL as passed in, not the fallback address used for the
						// request.
						message.obj = downloadUrl;
						handler.sendMessage(message);
					} else {
						// After a cancel, the partial _tmp file is left in the temp folder, and
						// only the DOWNLOAD_COMPLETE from the finally is sent.
						if (!savePath.equals("")) {
							// 下载成功,安装新的apk
							if (patch) {
								// 将增量包移动到增量文件目录
								Log.e("wlf", "update 差分包下载：" + updateInfo.Patch.FileUrl);
								File saveFile = new File(savePath);
								File filePatchDir = new File(PATCHER_ROOT_PATH);
								if(!filePatchDir.exists()){
									filePatchDir.mkdirs();
								}
								File _saveFilePatch = new File(PATCHER_ROOT_PATH+File.separator+PATCHER_NAME);
								if(_saveFilePatch.exists()){
									_saveFilePatch.delete();
								}
								
								File _saveFilePatch2 = new File(filePatchDir, PATCHER_NAME);
								// If renameTo returns false, the temp path is used as it is;
								// patching and installing then work from the temp folder.
								boolean isRenameTosucceed = saveFile.renameTo(_saveFilePatch2);
								
								String patchPath = savePath;
								if(isRenameTosucceed){//重命名成功
									patchPath = _saveFilePatch2.getAbsolutePath();
								}
								Log.e("wlf", "patchPath:" + patchPath);
								// The patch's MD5 is not checked here; PatchThread checks it
								// before merging.
								patchAndInstallApk(context, patchPath, updateInfo, handler);
							} else {
								Log.e("wlf", "update 完整包下载：" + updateInfo.FileUrl);
								File saveFile = new File(savePath);
								File newApkDir = new File(NEW_APK_PATH);
								if(!newApkDir.exists()){
									newApkDir.mkdirs();
								}
								File _saveFileApk = new File(NEW_APK_PATH+File.separator+NEW_APK_NAME);
								if(_saveFileApk.exists()){
									_saveFileApk.delete();
								}
								
								File _saveFileApk2 = new File(newApkDir, NEW_APK_NAME);
								boolean isRenameTosucceed = saveFile.renameTo(_saveFileApk2);
								
								String newApkPath = savePath;
								if(isRenameTosucceed){//重命名成功
									newApkPath = _saveFileApk2.getAbsolutePath();
								}
								Log.e("wlf", "newApkPath:" + newApkPath);
								// 校验apk md5，相同才安装
								boolean canInstall = Md5Util.getMd5(new File(newApkPath)).equalsIgnoreCase(updateInfo.FileMd5);
								if (canInstall) {
									install(context, newApkPath, handler);
								} else {
									Message message = new Message();
									message.what = HANDLER_WHAT_DOWNLOAD_FAILED;
									message.obj = downloadUrl;
									handler.sendMessage(message);
								}
							}
						} 
					}

				} catch (Exception ex) {
					Log.e("error", "安装新apk出错", ex);
				} finally {
					// Sent on every path, including exceptions and patch mode. In patch mode the
					// merge continues on another thread, so COMPLETE can arrive before the merge
					// result.
					Message m = new Message();
					m.what = HANDLER_WHAT_DOWNLOAD_COMPLETE;
					handler.sendMessage(m);
				}

				// Reached whenever the try block ends without returning; exceptions are caught
				// above, so they reach it as well.
				isDownLoadAndInstall.set(false);
			}
		}.start();
	}

	/**
	 * 下载升级文件到临时目录
	 * 
	 * @param url
	 *            下载的地址
	 * @param h
	 *            接收下载进度的handler
	 * @return 保存的路径；下载失败返回null，取消下载返回""
	 */
	private String downloadNewVersion(String url, Handler h)
			throws InvalidParameterException {
		// Called only inside the download thread's try, so this exception is logged there; the
		// caller then gets DOWNLOAD_COMPLETE but no DOWNLOAD_FAILED.
		if (url == null || url.equals("")) {
			throw new InvalidParameterException("url 为null或\"\"!");
		}

		URL myURL = null;

		try {
			myURL = new URL(url);
		} catch (MalformedURLException ex) {
			throw new InvalidParameterException("url 格式错误!");
		}

		String savePath = null;
		// Reset here so that a cancel from an earlier download does not stop this one; a cancel
		// pressed before this point is lost.
		isCancleDownload = false;
		// Takes everything after the last slash, query string included; for example "a/b/c.patch"
		// gives the temp file "c.patch_tmp".
		String filename = url.substring(url.lastIndexOf("/") + 1);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			// URLConnection reports -1 when the length is unknown; with 0 or less nothing is
			// written and savePath stays null, which counts as failure.
			int fileSize = conn.getContentLength();
			if (fileSize > 0 && is != null) {
				File fileDir = new File(TEMP_UPDATE_PATH);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}

				String tmpPath = TEMP_UPDATE_PATH + File.separator
						+ filename + "_tmp";
				File saveFile = new File(tmpPath);
				if (saveFile.exists()) {
					saveFile.delete();
				}
				fos = new FileOutputStream(saveFile);
				byte[] buf = new byte[1024];
				int numread = 0;
				int numreadSum = 0;
				int percent = 0;
				sendMessage(h, percent);
				// Reads 1 KB chunks and sends a progress message after each one. The long multiply
				// avoids int overflow: 30,000,000 bytes times 100 is past the int range. For
				// example, 512,000 of 2,048,000 bytes gives 25.
				while (!isCancleDownload && (numread = (is.read(buf))) != -1) {
					fos.write(buf, 0, numread);
					numreadSum += numread;
					percent = (int) (numreadSum * 100L / fileSize);

					sendMessage(h, percent);
				}
				// 100 is sent even after a cancel, just before "" is returned.
				sendMessage(h, 100);
				if (isCancleDownload) {
					savePath = "";
				} else {
					savePath = tmpPath;
				}
			}

		} catch (Exception ex) {
			Log.e("error", "下载文件出错，url：" + url, ex);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {

			}
		}

		// Null after any exception or when the content length is not positive.
		return savePath;
	}

	/**
	 * 获取新版本升级文件的存放位置
	 */
	private static String getDownloadCacheDirectory() {
        String directory_path = "";        
        // With external storage mounted, a folder under its root is used; mkdir creates only the
        // last level, so the parent folders must already exist. Otherwise the system download
        // cache folder is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {                                      
        	directory_path = Environment.getExternalStorageDirectory().getPath() + "/ccbad/download/update/";
            File file = new File(directory_path);
            if (!file.exists())
            {
                file.mkdir();
            }
            
        } else
        {
            directory_path = Environment.getDownloadCacheDirectory().getPath() + "/";
        }
        return directory_path;
    }
	
	/**
	 * Progress arrives as HANDLER_WHAT_PROGRESS with obj set to a boxed Integer from 0 to 100;
	 * nothing is sent when the handler is null.
	 */
	private void sendMessage(Handler handler, int percent) {
		if (handler != null) {
			Message message = new Message();
			message.what = HANDLER_WHAT_PROGRESS;
			message.obj = percent;
			handler.sendMessage(message);
		}
	}

	/**
	 * 开启线程合成新的apk并安装
	 */
	private void patchAndInstallApk(Context context, String patchPath, VersionUpdateInfo updateInfo, Handler handler){
		// new File never yields null, so newApkPath is always set, to the merged-APK file in the
		// patch folder.
		File file = new File(patchPath);
		String newApkPath = null;
		if(file!=null){
			File filePatchDir = new File(PATCHER_ROOT_PATH);
			if(!filePatchDir.exists()){
				filePatchDir.mkdirs();
			}
			
			newApkPath = filePatchDir.getAbsolutePath()+File.separator+PATCHER_APK_NAME;
		}
		Log.e("wlf", "开始合成：" + "newApkPath：" + newApkPath + ",patchPath:" + patchPath);
		// The merge runs on its own thread and reports only through handler messages.
		new PatchThread(context, newApkPath, patchPath, updateInfo, handler).start();
	}
	
	/**
	 * 删除补丁文件
	 */
	private void deleteFile(String filePath){
		// Called only after a merged APK has passed its MD5 check and the installer has been
		// launched.
		File file  = new File(filePath);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * 合成apk进程
	 */
	private class PatchThread extends Thread{
		private Context context;
		private String newApkPath;
		private String patchPath;
		private VersionUpdateInfo updateInfo;
		private Handler handler;
		public PatchThread(Context context, String newApkPath, String patchPath, VersionUpdateInfo updateInfo, Handler handler){
			this.context = context;
			this.newApkPath = newApkPath;
			this.patchPath = patchPath;
			this.updateInfo = updateInfo;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			// Message order: PATCHIMG first, then one of SUCCEED, PATCH_APK_FAILED or
			// PREPARE_PATCH_FAILED, and always PATCH_APK_COMPLETE last.
			Message msg = new Message();
			msg.what = HANDLER_WHAT_PATCHIMG_APK;
			msg.obj = "正在合成APK";
			handler.sendMessage(msg);
			
			try {
				//源apk文件路径:是被打patch包的路径
				String oldApkSource = ApkUtils.getSourceApkPath(context, context.getApplicationInfo().packageName);
				//patch文件
				File patchFile = new File(patchPath);
				Log.e("wlf", "updateInfo.Patch.FileMd5:" + updateInfo.Patch.FileMd5);
				Log.e("wlf", "Md5Util.getMd5(patchFile):" + Md5Util.getMd5(patchFile));
				// A patch MD5 mismatch or any empty path skips the merge and reports
				// PREPARE_PATCH_FAILED.
				boolean canPatch = Md5Util.getMd5(patchFile).equalsIgnoreCase(updateInfo.Patch.FileMd5);
				// 判断md5是否正确
				if(!TextUtils.isEmpty(oldApkSource) && !TextUtils.isEmpty(newApkPath) && !TextUtils.isEmpty(patchPath) && canPatch){
					// Only a return value of 0 counts as success; any other value is reported as
					// PATCH_APK_FAILED.
					int patchResult = PatchUtil.patcher(oldApkSource, newApkPath, patchPath);
					Log.e("wlf", "patchResult:" + patchResult);
					// 是否合成成功
					if (patchResult == 0) {
						//判断md5是否相同
						File newApk = new File(newApkPath);
						Log.e("wlf", "Md5Util.getMd5(newApk):" + Md5Util.getMd5(newApk));
						Log.e("wlf", "updateInfo.FileMd5:" + updateInfo.FileMd5);
						// The merged output must match the full package's FileMd5, so a wrong base
						// APK or patch is never installed.
						boolean canInstall = Md5Util.getMd5(newApk).equalsIgnoreCase(updateInfo.FileMd5);
						if(canInstall){
							// install sends its own CAN_INSTALL or DOWNLOAD_FAILED before SUCCEED,
							// and SUCCEED is sent whichever of the two occurred.
							install(context, newApkPath, handler);
							
							msg = new Message();
							msg.what = HANDLER_WHAT_PATCH_APK_SUCCEED;
							msg.obj = "合成APK成功";
							handler.sendMessage(msg);
							
							//删除补丁文件
							deleteFile(patchPath);
						}else {
							msg = new Message();
							msg.what = HANDLER_WHAT_PATCH_APK_FAILED;
							msg.obj = "合成apk失败";
							handler.sendMessage(msg);
						}
					}else {
						msg = new Message();
						msg.what = HANDLER_WHAT_PATCH_APK_FAILED;
						msg.obj = "合成apk失败";
						handler.sendMessage(msg);
					}
				}else {
					msg = new Message();
					msg.what = HANDLER_WHAT_PREPARE_PATCH_FAILED;
					msg.obj = "apk合成失败";
					handler.sendMessage(msg);
				}
			
			} catch (Exception e) {
				// Any exception, such as one from the MD5 step or the merge, is reported as
				// PREPARE_PATCH_FAILED before COMPLETE.
				msg = new Message();
				msg.what = HANDLER_WHAT_PREPARE_PATCH_FAILED;
				msg.obj = "apk合成失败";
				handler.sendMessage(msg);
				e.printStackTrace();
			}finally{
				msg = new Message();
				msg.what = HANDLER_WHAT_PATCH_APK_COMPLETE;
				handler.sendMessage(msg);
			}
			
		}
		
	}

	/**
	 * 结束检查版本信息
	 */
	public static final int HANDLER_WHAT_END_CHECK = 1006;

	/**
	 * 开始检查版本信息
	 */
	public static final int HANDLER_WHAT_START_CHECK = 1005;
	/**
	 * 合成apk失败
	 */
	public static final int HANDLER_WHAT_PATCH_APK_FAILED = 1007;

	/**
	 * 准备合成apk失败
	 */
	public static final int HANDLER_WHAT_PREPARE_PATCH_FAILED = 1008;

	/**
	 * 合成apk时
	 */
	public static final int HANDLER_WHAT_PATCHIMG_APK = 1009;

	/**
	 * 合成apk成功
	 */
	public static final int HANDLER_WHAT_PATCH_APK_SUCCEED = 1010;
	
	/**
	 * 合成apk结束
	 */
	public static final int HANDLER_WHAT_PATCH_APK_COMPLETE = 1011;

	/**
	 * 即将可以安装
	 */
	public static final int HANDLER_WHAT_CAN_INSTALL = 1012;
	/**
	 * 取消下载
	 */
	public static final int HANDLER_WHAT_CANCEL_DOWNLOAD_DIALOG = 1013;

	/**
	 * 下载apk结束
	 */
	public static final int HANDLER_WHAT_DOWNLOAD_COMPLETE = 4;
	/**
	 * 下载失败
	 */
	public static final int HANDLER_WHAT_DOWNLOAD_FAILED = 3;
	/**
	 * 下载过程中，进度显示
	 */
	public static final int HANDLER_WHAT_PROGRESS = 9999;
	/**
	 * 强制更新
	 */
	public static final int HANDLER_WHAT_FORCE_UPDATE = 100;
	/**
	 * 可以在过一段时间更新
	 */
	public static final int HANDLER_WHAT_CAN_UPDATE = 101;
	/**
	 * 是最新版本
	 */
	public static final int HANDLER_WHAT_IS_NEW = 102;
	/**
	 * 网络错误（或服务器错误）
	 */
	public static final int HANDLER_WHAT_NETWORK_ERRO = 103;
	
	/**
	 * Closes only the dialog built last by either process method; dialogs built earlier are not
	 * tracked.
	 */
	public void closeDialog(){
		if(updateDialog!=null){
			updateDialog.close();
		}
	}
	
	/**
	 * 处理可用的并且是新版本的升级信息
	 * 
	 * @param updateInfo
	 * @param context
	 * @param progressDialog
	 * @param handler
	 */
	public void processUseableAndHasNewVersion(VersionUpdateInfo updateInfo,
			Context context, ProgressDialog progressDialog,
			Handler handler) {
		// Builds the change-list adapter only when ChangeContents is non-null, in the same way as
		// processUnuseableVersion.
		ArrayList<VersionUpdateInfo.ChangeContentInfo> changeContents = updateInfo.ChangeContents;
		VersionListAdapter listAdapter = null;
		if (changeContents != null) {
			listAdapter = new VersionListAdapter(changeContents);
		}
		processUseableAndHasNewVersion(updateInfo, context, progressDialog, listAdapter, handler);
	}

	/**
	 * 处理可用的并且是新版本的升级信息
	 * 
	 * @param updateInfo
	 * @param context
	 * @param progressDialog
	 * @param listAdapter
	 * @param handler
	 */
	private void processUseableAndHasNewVersion(final VersionUpdateInfo updateInfo,
			final Context context, final ProgressDialog progressDialog,
			BaseAdapter listAdapter, final Handler handler) {
		// An empty date means the user has not postponed any version; both values are read before
		// the dialog is built.
		final String sDate = CommonData.getString(Vars.FirstCancleUpdateDate
				.name());
		final String version = CommonData
				.getString(Vars.FirstCancleUpdateVersion.name());

		final AtomicBoolean isPatchMode = new AtomicBoolean(false);
		updateDialog = new MyDialog(context);
		if (listAdapter != null) {
			View layout = View.inflate(context, R.layout.layout_version_update, null);
			ListView listView = (ListView) layout.findViewById(R.id.lvUpdateContent);
			listView.setAdapter(listAdapter);

			final LinearLayout lnlyUpdateMode = (LinearLayout) layout
					.findViewById(R.id.lnlyUpdateMode);
			final TextView tvUpdateModeText = (TextView) layout
					.findViewById(R.id.tvUpdateModeText);
			final CheckBox cbUpdateMode = (CheckBox) layout
					.findViewById(R.id.cbUpdateMode);
			
			// Unlike the forced path, the label is set first, and the single setChecked(true)
			// below lets the listener settle patch or full mode.
			if(updateInfo.isPatch()){
				lnlyUpdateMode.setVisibility(View.VISIBLE);
				tvUpdateModeText.setText("增量包升级(" + updateInfo.Patch.FileSize+"MB)");
			}else{
				lnlyUpdateMode.setVisibility(View.GONE);
				tvUpdateModeText.setText("完整包升级(" + updateInfo.FileSize+"MB)");
			}

			cbUpdateMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// 选择的增量升级
						if(updateInfo.isPatch()){
							isPatchMode.set(isChecked);
							tvUpdateModeText.setText("增量包升级(" + updateInfo.Patch.FileSize+"MB)");
						}else{
							buttonView.setChecked(false);//不可选择，总是完整包升级
							tvUpdateModeText.setText("完整包升级(" + updateInfo.FileSize+"MB)");
						}
					} else {
						tvUpdateModeText.setText("完整包升级(" + updateInfo.FileSize+"MB)");
						isPatchMode.set(isChecked);
					}
				}
			});
			// Runs the listener: with a patch it turns on patch mode; without one it unchecks the
			// box and keeps full mode.
			cbUpdateMode.setChecked(true);
			updateDialog.setContentView(layout);
		}

		final String newVersion = updateInfo.Version;
		// 同一版本自上次取消未超过72小时，则不再提示
		if (!sDate.equals("")
				&& (new Date().getTime() - DateUtil.parseDate(sDate).getTime()) <= (72 * 60 * 60 * 1000)
				&& version.equals(newVersion)) {
			return;
		}

		updateDialog.setTitle("发现新版本" + newVersion);
		updateDialog.setDismissableOnClickPositiveButton(false);
		updateDialog.setMessage("");
		// The postpone date is saved only the first time for a version, so pressing "later" again
		// does not extend the 72-hour window.
		updateDialog.setNegativeButton("以后再说", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存用户取消时间
				if (sDate.equals("") || !version.equals(newVersion)) {
					String date = DateUtil.getDate_STANDARD(new Date());
					CommonData.putString(Vars.FirstCancleUpdateDate.name(), date);
					CommonData.putString(Vars.FirstCancleUpdateVersion.name(),
							newVersion);
				}
			}
		});

		updateDialog.setPositiveButton("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both postpone keys, so a later check of this same version is not
				// suppressed.
				CommonData.putString(
						Vars.FirstCancleUpdateDate.name(), "");
				CommonData.putString(
						Vars.FirstCancleUpdateVersion
								.name(), "");

				downloadAndInstallWithDialog(context,
						progressDialog, true, isPatchMode.get(), updateInfo, handler);
			}
		});
		updateDialog.show();
	}
	
	/**
	* 安装新的apk
	* @param path
	*/
	private void install(Context context, String path, Handler handler){ 
		try {
		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		    context.startActivity(i);
		    
		    Message msg = new Message();
			msg.what = HANDLER_WHAT_CAN_INSTALL;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Log.e("error", "安装新apk出错", e);
			Message msg = new Message();
			msg.what = HANDLER_WHAT_DOWNLOAD_FAILED;
			msg.obj = path;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reads the channel meta-data of the app and pads it to 12 characters. The fixed default is
	 * returned when the package lookup fails or the padded value is empty.
	 */
	public static String readChannelName(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			String str = appInfo.metaData.get("UMENG_CHANNEL").toString();
			String sss = parseChannelName(str);
			if (!TextUtils.isEmpty(sss)) {
				return sss;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return "000000005200";
	}

	/**
	 * Left-pads with zeros to 12 characters. The loop count is fixed from the original length, so
	 * "123" gets 9 zeros and becomes "000000000123". Values of 12 or more characters are returned
	 * unchanged.
	 */
	private static String parseChannelName(String str) {
		String s = str;
		if (TextUtils.isEmpty(str))
			return str;
		if (str.length() >= 12) {
			return str;
		}
		for (int i = 0; i < 12 - str.length(); i++) {
			s = "0" + s;
		}

		return s;
	}
	
}
