/*
 * Static helpers for screen-density conversion, date-text conversion, number formatting, bitmap
 * handling and a package-manager toggle. Every date method builds fresh SimpleDateFormat instances
 * on each call, so no formatter state is shared. Most of them convert between yyyyMMdd text, Date
 * objects and Chinese display text such as yyyy年M月d日. Parse failures are caught inside each
 * method. The Date-returning methods and YYMMDD2show/YYMMDD2show2 fall back to the current time,
 * while date2show, date2show2, date2show3 and date2save return an empty string.
 */
package com.zendeza.ccbad.diag.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	/** xx天 转成毫秒的运算基數 */
	public static final long A_DAY_MILLISECONDS = 24 * 60 * 60 * 1000L;

	/**
	 * dip转为PX
	 */
	public static int dip2px(Context context, float dipValue) {
		// Multiplies by the display density and adds 0.5 before truncating, which rounds
		// non-negative results: at density 1.5, 11dp gives 16.5 + 0.5, truncated to 17px.
		float fontScale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * fontScale + 0.5f);
	}

	/**
	 * pix转为DIP
	 */
	public static int px2dip(Context context, float pxValue) {
		// Inverse of dip2px with the same rounding: at density 1.5, 25px gives 16.67 + 0.5,
		// truncated to 17dp.
		float fontScale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * yyyymmdd字符转date
	 * 
	 * @param time
	 */
	public static Date yyyymmdd2Date(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Preset to the current time, so an unparsable string yields now instead of null.
		Date temptime = new Date();
		try {
			temptime = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temptime;
	}

	/**
	 * yymmdd字符转可显示文字
	 * 
	 * @param time
	 */
	public static String YYMMDD2show(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月");
		// 注意格式的不一致
		Date temptime = new Date();
		// If parsing fails, the preset current time is formatted instead, so bad input still shows
		// a year and month.
		try {
			temptime = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf2.format(temptime);
	}

	/**
	 * yymmdd字符转可显示文字
	 * 
	 * @param time
	 */
	public static String YYMMDD2show2(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		// 注意格式的不一致
		Date temptime = new Date();
		// Same fallback as YYMMDD2show: bad input produces the current year, month and day.
		try {
			temptime = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf2.format(temptime);
	}

	/**
	 * yymmdd字符转date
	 * 
	 * @param time
	 */
	public static Date YYMMDD2Date(String time) {

		// Null input returns null; other unparsable text still falls back to the current time.
		if (time == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date temptime = new Date();
		try {
			temptime = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temptime;
	}

	/**
	 * date转yyyymmdd字符串
	 * 
	 * @param time
	 */
	public static String date2YYYYMMdd(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String timeString = sdf.format(time);
		return timeString;
	}

	/**
	 * date转yyyyMMdd数值减去固定偏移后的字符串
	 * 
	 * @param time
	 */
	public static String date2YYYYMMd(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String timeString = sdf.format(time);
		// Reads the eight-digit yyyyMMdd text as an int and subtracts the fixed offset, returning
		// the difference as decimal text.
		int temp = Integer.valueOf(timeString) - 20129891;
		return temp + "";
	}

	/**
	 * date转显示yyyy年M月 字符串
	 * 
	 * @param time
	 */
	public static String date2ShowYYYYMM(Date time) {
		// A single M drops the leading zero of the month, unlike the MM patterns.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
		String timeString = sdf.format(time);
		return timeString;
	}

	/**
	 * date转显示yyyy年MM月dd日 字符串
	 * 
	 * @param time
	 */
	public static String date2ShowYYMMDD(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String timeString = sdf.format(time);
		return timeString;
	}

	/**
	 * date转显示yyyy-MM-dd 字符串
	 * 
	 * @param time
	 */
	public static String date2ShowYY_MM_DD(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeString = sdf.format(time);
		return timeString;
	}

	/**
	 * date转显示yyyy 字符xx年
	 * 
	 * @param time
	 */
	public static String date2ShowYYYY(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年");
		String timeString = sdf.format(time);
		return timeString;
	}

	/**
	 * date转显示yy年M月 字符串
	 * 
	 * @param time
	 */
	public static String date2ShowYYMM(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy年M月");
		String timeString = sdf.format(time);
		return timeString;
	}

	public static String date2show(String time) {
		String temp = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年M月d日");
			// 注意格式的不一致
			Date temptime = new Date();
			// Any exception, including a parse failure, leaves temp as the empty string that is
			// returned.
			temptime = sdf.parse(time);
			temp = sdf2.format(temptime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/*
	 * 获得yyyyMMdd格式日期
	 */
	public static String getdateyyyyMMdd(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String timeString = sdf.format(time);
		return timeString;
	}

	public static String date2show2(String time) {
		String temp = "";
		try {
			// Parses text shaped like yyyy-MM-dd hh:mm:ss; only the date part reaches the output,
			// which drops zero padding from month and day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年M月d日");
			// 注意格式的不一致
			Date temptime = new Date();
			temptime = sdf.parse(time);
			temp = sdf2.format(temptime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public static String date2show3(String time) {
		String temp = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
			// 注意格式的不一致
			Date temptime = new Date();
			// Same input pattern as date2show2, but the output is compact yyyyMMdd; failures
			// return an empty string.
			temptime = sdf.parse(time);
			temp = sdf2.format(temptime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	public static void doTruePost(Context context, String ccbPkgName, String ccbFocuseClassName) {
		PackageManager pm = context.getPackageManager();
		ComponentName cName = new ComponentName(ccbPkgName, ccbFocuseClassName);
		// Marks the component named by the package and class as disabled through PackageManager,
		// with DONT_KILL_APP so the owning process is not killed by the change.
		pm.setComponentEnabledSetting(cName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	public static String date2save(String time) {
		// Empty or null input returns early; otherwise this reverses date2show, turning yyyy年M月d日
		// text back into yyyyMMdd.
		if(TextUtils.isEmpty(time)){
			return "";
		}
		String temp = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
			// 注意格式的不一致
			Date temptime = new Date();
			temptime = sdf.parse(time);
			temp = sdf2.format(temptime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 保留两位小数
	 * 
	 * @param numString
	 * @return
	 */
	public static String formatFloat(String numString) {
		 DecimalFormat mFormat = new DecimalFormat("0.00");
		try {
			
			// On success the argument is replaced by its two-decimal form, e.g. "3.14159" becomes
			// "3.14"; unparsable text falls through the empty catch and is returned unchanged.
			numString = mFormat.format(Float.parseFloat(numString));
		} catch (Exception e) {
		}
		return numString;
	}

	/**
	 * 保留两位小数
	 * 
	 * @param numString
	 * @return
	 */
	public static String formatFloat(float numString) {
		 DecimalFormat mFormat = new DecimalFormat("0.00");
		String temp = "";
		try {
			
			temp = mFormat.format(numString);
		} catch (Exception e) {
			// Falls back to the default float-to-string conversion if formatting throws.
			temp = numString + "";
		}
		return temp;
	}

	/**
	 * float型字符 转int型字符
	 * 
	 * @return
	 */
	public static String formatInt(String numString) {
		String temp = numString;
		try {
			// The cast truncates toward zero: "3.9" becomes "3" and "-3.9" becomes "-3";
			// unparsable text is returned as given.
			temp = (int) Float.parseFloat(numString) + "";
		} catch (Exception e) {
			e.printStackTrace();

		}
		return temp;
	}

	public static double toDouble(String value) {

		double temp = 0;
		try {
			// Null or non-numeric input leaves the result at 0.
			temp = Double.parseDouble(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 获取倒影图片
	 * 
	 * @param originalImage
	 * @return
	 */
	public static Bitmap getMirrowBitmap(Bitmap originalImage) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);// 就是这个矩阵缩放方法可以理解为是一个垂直翻转
		// Builds a new bitmap of the same width and height with the vertical flip applied, without
		// filtering.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, 0, width, height, matrix, false);
		return reflectionImage;
	}

	/**
	 * 读取本地资源的图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores each pixel in two bytes with no alpha channel, half the memory of
		// ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// Width is taken in pixels from the context's resource display metrics.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return screenWidth;
	}

	/**
	 * 取得android手机版本
	 * 
	 * @return
	 */
	public static int getAndroid_SDK_INT() {
		return Build.VERSION.SDK_INT;
	}

}
