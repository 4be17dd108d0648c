/*
 * Mirrors every log call to the platform log and, when a save directory is set and external
 * storage is mounted, appends a timestamped line plus any stack trace to a per-day file.
 * setSaveDir and setPrefix can be called at any time, since each write reads the current values.
 * write is synchronized, so lines written through this class from different threads do not
 * interleave.
 */
package com.zendeza.ccbad.api;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用日志：每条日志转给android.util.Log，同时追加到外部存储上的日志文件
 * &lt;外部存储&gt;&lt;saveDir&gt;&lt;prefix&gt;yyyyMMdd.log（每天一个文件），即UploadLogFileTask上传的
 * ccbad/log/ccb_log_*.log。未设置saveDir或外部存储未挂载时只输出到android.util.Log。
 * msg为null时按"null"输出（如e.getMessage()为空），不会抛出异常。
 */
public final class Log {

	/**
	 * Null by default, which keeps file output off until setSaveDir is called.
	 */
	private static volatile String saveDir;
	private static volatile String prefix = "";

	private Log() {
	}

	/** 日志目录，相对外部存储根目录，如"/ccbad/log/" */
	public static void setSaveDir(String dir) {
		saveDir = dir;
	}

	/** 日志文件名前缀，如"ccb_log_" */
	public static void setPrefix(String filePrefix) {
		prefix = filePrefix;
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
		write("V", tag, msg, null);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
		write("D", tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		android.util.Log.d(tag, String.valueOf(msg), tr);
		write("D", tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
		write("I", tag, msg, null);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
		write("W", tag, msg, null);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
		write("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
		write("E", tag, msg, tr);
	}

	private static synchronized void write(String level, String tag, String msg, Throwable tr) {
		// Reading the volatile field once makes the null check and the path use the same value
		// even if setSaveDir runs meanwhile.
		String dir = saveDir;
		if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		PrintWriter out = null;
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), dir);
			if (!folder.exists() && !folder.mkdirs()) {
				return;
			}
			Date now = new Date();
			String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
			// Opened in append mode and closed after every entry; the day in the name comes from
			// the same Date as the line's timestamp.
			out = new PrintWriter(new FileWriter(new File(folder, prefix + day + ".log"), true));
			out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
					+ " " + level + "/" + tag + ": " + msg);
			if (tr != null) {
				tr.printStackTrace(out);
			}
		} catch (Exception e) {
			// Errors go only to the platform log, not back through write, so a failing file cannot
			// make logging recurse.
			android.util.Log.w("Log", "写日志文件出错: " + e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
