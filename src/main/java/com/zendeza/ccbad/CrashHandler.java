/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * it replaced. On a crash it logs the throwable, writes a report file (time, app version, device,
 * thread name, stack trace) on external storage, then passes the same thread and throwable to the
 * remembered handler so the platform's normal crash handling still runs. init both installs the
 * handler and stores the context used for the version lookup.
 */
package com.zendeza.ccbad;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zendeza.ccbad.api.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息（时间、版本、机型、堆栈）写到外部存储的ccbad/crash/crash_时间.log，
 * 由UploadLogFileTask上传，然后交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String CRASH_DIR = "/ccbad/crash/";

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	/**
	 * Null when no handler was installed before init; uncaughtException then saves the file and
	 * returns without delegating.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// A second init (a new Application in the same process) keeps the handler it found first.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("error", "程序崩溃，线程：" + thread.getName(), ex);
		saveCrashFile(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private void saveCrashFile(Thread thread, Throwable ex) {
		// Without mounted external storage no report is written, but uncaughtException still goes
		// on to the default handler.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		PrintWriter out = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), CRASH_DIR);
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			Date now = new Date();
			// Both formats use the same Date, so the file name and the time line inside it always
			// agree.
			String name = "crash_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(now) + ".log";
			out = new PrintWriter(new FileWriter(new File(dir, name)));
			out.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
			out.println("version=" + getVersionName());
			out.println("brand=" + Build.BRAND + " model=" + Build.MODEL + " android=" + Build.VERSION.RELEASE);
			out.println("thread=" + thread.getName());
			ex.printStackTrace(out);
		} catch (Exception e) {
			// A failure to write the report is only logged; the caller still delegates to the
			// default handler afterwards.
			android.util.Log.e("error", "保存崩溃日志出错", e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
