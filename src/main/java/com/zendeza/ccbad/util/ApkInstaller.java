/*
 * Copies an apk bundled in the app's assets to external storage under CommonData.APP_DIR, then
 * opens the system package installer on that copy, returning whether both steps were reached.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zendeza.ccbad.api.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 安装assets里自带的apk：先复制到外部存储的ccbad/目录，再打开系统安装界面。
 */
public class ApkInstaller {

	/** 复制并启动安装成功返回true */
	public static boolean installFromAssets(Context context, String assetsApk) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// The asset name is appended to APP_DIR as a path, so a name with subfolders lands in
			// matching subfolders, which mkdirs creates first.
			File file = new File(Environment.getExternalStorageDirectory(), CommonData.APP_DIR + assetsApk);
			file.getParentFile().mkdirs();
			in = context.getAssets().open(assetsApk);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The output is closed before the installer opens the file, so the copy is complete by
			// then; nulling it stops finally from closing it a second time.
			out.close();
			out = null;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			// Any failure gives false, including a missing asset or no activity to handle the
			// install intent.
			Log.e("error", "从assets安装apk出错：" + assetsApk, e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// 关闭失败不影响结果
			}
		}
	}
}
