/*
 * Downloads a fixed apk on a background thread into the download folder on external storage, then
 * opens the package installer on it. That thread and stopDown share the volatile stopped flag and
 * connection field. Stopping sets the flag, disconnects the live connection and interrupts the
 * thread, so the copy ends, the file is deleted and neither the installer nor a toast appears.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zendeza.ccbad.api.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载讯飞语音服务安装包（XFinstall调用）：后台线程下载到外部存储的ccbad/download/，
 * 完成后打开系统安装界面；失败时提示。stopDown中止下载。
 */
public class FileDownUtil {

	private static final String DOWN_URL = "http://www.apphost.example/app/SpeechService.apk";
	private static final String SAVE_DIR = CommonData.APP_DIR + "download/";
	private static final String FILE_NAME = "SpeechService.apk";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;
	private Thread downThread;

	public FileDownUtil(Context context) {
		this.context = context;
	}

	public void startDown() {
		// The flag is reset so an instance stopped earlier can download again; a second startDown
		// while one is running starts another thread, and downThread keeps only the newest.
		stopped = false;
		downThread = new Thread() {
			@Override
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory(), SAVE_DIR + FILE_NAME);
				try {
					download(file);
					if (!stopped) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					Log.e("error", "下载语音服务安装包出错", e);
					// This is also reached when stopDown cut the download short, because download
					// then throws; either way the partial file is removed.
					file.delete();
					if (!stopped) {
						// A Toast must be shown on the main looper, so this worker thread posts it
						// through the handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "语音包下载失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		};
		downThread.start();
	}

	public void stopDown() {
		stopped = true;
		// The field is read once into a local because the download thread sets it to null in its
		// finally.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		if (downThread != null) {
			downThread.interrupt();
		}
		// This drops a failure toast that was posted but has not yet run.
		handler.removeCallbacksAndMessages(null);
	}

	private void download(File file) throws Exception {
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(DOWN_URL).openConnection();
		connection = conn;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(CommonData.TIMEOUT);
			conn.setReadTimeout(CommonData.TIMEOUT);
			// Any status other than 200 fails before the output file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// The flag is checked before each read, so a stop takes effect by the next chunk of up
			// to 8192 bytes.
			while (!stopped && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// A stop is turned into an exception so the caller's catch deletes the partial file
			// and the installer is never opened.
			if (stopped) {
				throw new Exception("下载已中止");
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
			connection = null;
		}
	}
}
