/*
 * Formats and parses dates with a fixed set of patterns, reusing one SimpleDateFormat per pattern
 * per thread through getDateFormat. Most helpers simply format with one pattern, and parseDate
 * picks a pattern from the string's length. The rest convert second counts to Chinese duration
 * text, add days, and build year or year-month MonthDescriptor lists over a date range. Those list
 * builders first truncate both ends to midnight with setMidnight.
 */
package com.zendeza.ccbad.util;

import com.squareup.timessquare.MonthDescriptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtil {

	/**
	 * Keyed by pattern; each ThreadLocal gives every thread its own SimpleDateFormat, because one
	 * instance is not safe to share across threads.
	 */
	static final private Map<String, ThreadLocal<SimpleDateFormat>> DATEFORMATS = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();

	/**
	 * 获取时间yyyyMMddHHmmss（4 + 2 + 2 +2 +2 +2） 14
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的时间
	 */
	public static String getDate_yyyyMMddHHmmss(Date date) {
		return getDateFormat("yyyyMMddHHmmss").format(date);
	}

	public static String getDate_yyyyMMddHHmmssSSS(Date date) {
		return getDateFormat("yyyyMMddHHmmssSSS").format(date);
	}

	/** 标准格式时间 */
	public static String getDate_STANDARD(Date date) {
		// 标准格式的一个时间
		return getDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String getDate_STANDARD_DATE(Date date) {
		// 标准格式的日期
		return getDateFormat("yyyy-MM-dd").format(date);
	}

	/** 标准格式日期(中文) */
	public static String getDate_Chinese_STANDARD_DATE(Date date) {
		return getDateFormat("yyyy年MM月dd日").format(date);
	}

	/** 标准格式时间(中文) */
	public static String getDate_Chinese_STANDARD(Date date) {
		return getDateFormat("yyyy年MM月dd日 HH:mm:ss").format(date);
	}

	/**
	 * 通过日期得到年月日 <br/>
	 * 日期格式型如 yyyyMMdd
	 **/

	public static String getDate_yyyyMMdd(Date date) throws NullPointerException {
		return getDateFormat("yyyyMMdd").format(date);
	}

	/**
	 * 通过日期得到时间 <br/>
	 * 日期格式型如 HHmmss
	 **/
	public static String getTime_HHmmss(Date date) throws NullPointerException {
		return getDateFormat("HHmmss").format(date);
	}

	/**
	 * 将时长秒数转换为中文格式
	 * 
	 * @param seconds
	 * @return
	 */
	public static String convertChineseFormatTime(Long seconds) {
		// Hours and minutes are shown only when non-zero, but seconds always are: 3725 gives
		// 1小时2分钟5秒 and 45 gives 45秒. A null argument throws when it is unboxed.
		int hour = 60 * 60;
		int minute = 60;
		String strTime = "";
		long time = seconds / hour;
		Long timeleft = seconds - (hour * time);
		if (time > 0) {
			strTime = strTime + time + "小时";
		}
		time = timeleft / minute;
		if (time > 0) {
			strTime = strTime + time + "分钟";
		}
		timeleft = timeleft - (minute * time);
		strTime = strTime + timeleft + "秒";
		return strTime;
	}

	/**
	 * 将时长秒数转换为中文格式，精确到分钟
	 * 
	 * @param seconds
	 * @return
	 */
	public static String convertChineseMinuteFormatTime(Long seconds) {
		// The leftover seconds round the minutes half up, and nothing is carried into hours: 3725
		// gives 1小时2分钟, 90 gives 2分钟, and anything under 30 seconds gives an empty string.
		int hour = 60 * 60;
		int minute = 60;
		String strTime = "";
		long time = seconds / hour;
		Long timeleft = seconds - (hour * time);
		if (time > 0) {
			strTime = strTime + time + "小时";
		}
		time = timeleft / minute;
		timeleft = timeleft - (minute * time);
		if (timeleft >= 30) {
			time += 1;
		}
		if (time > 0) {
			strTime = strTime + time + "分钟";
		}
		return strTime;
	}

	/**
	 * 获取时间，2000-00-00 00:00:00.000
	 * 
	 * @param date
	 * @return
	 */
	public static String getDate_LONGTIME(Date date) {
		return getDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}

	/**
	 * Creates the ThreadLocal for a pattern on first use, then the formatter for the calling
	 * thread, using the default locale at that moment.
	 */
	private static SimpleDateFormat getDateFormat(String pattern) {
		ThreadLocal<SimpleDateFormat> tl = DATEFORMATS.get(pattern);
		if (tl == null) {
			tl = new ThreadLocal<SimpleDateFormat>();
			DATEFORMATS.put(pattern, tl);
		}
		SimpleDateFormat sdf = tl.get();
		if (sdf == null) {
			sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			tl.set(sdf);
		}
		return sdf;
	}

	/**
	 * Parse date date.
	 * 
	 * @param dat
	 *            the dat
	 * @return the date
	 */
	public static Date parseDate(String dat) {
		// Chooses the pattern by length: 8, 10, 14, 17, 19 or 23 characters. For example,
		// "2014-06-18" (10) uses yyyy-MM-dd. Any other length, a null input or a parse failure
		// returns null.
		Date date = null;
		if (null != dat) {
			try {
				if (dat.length() == 8) {
					date = getDateFormat("yyyyMMdd").parse(dat);
				} else if (dat.length() == 10) {
					date = getDateFormat("yyyy-MM-dd").parse(dat);
				} else if (dat.length() == 14) {
					date = getDateFormat("yyyyMMddHHmmss").parse(dat);
				} else if (dat.length() == 17) {
					date = getDateFormat("yyyyMMddHHmmssSSS").parse(dat);
				} else if (dat.length() == 19) {
					date = getDateFormat("yyyy-MM-dd HH:mm:ss").parse(dat);
				} else if (dat.length() == 23) {
					date = getDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(dat);
				}
			} catch (Exception e) {
			}
		}
		return date;
	}

	/**
	 * 把标准时间格式化输出
	 * 
	 * @param standard
	 * @return
	 */
	public static String standardToShort(String standard) {
		// Accepts only 19-character input: "2014-06-18 09:05:00" gives "06-18 09:05". Other
		// lengths and parse failures give null, and a null argument throws.
		String shortTime = null;
		if (standard.length() == 19) {
			try {
				Date date = getDateFormat("yyyy-MM-dd HH:mm:ss").parse(standard);
				shortTime = getDateFormat("MM-dd HH:mm").format(date);
			} catch (Exception e) {
			}
		}
		return shortTime;
	}

	/**
	 * 格式化日期
	 * 
	 * @param now
	 *            要格式化的日期
	 * @param sDateformat
	 *            日期格式
	 * @return 将日期转化为string
	 */
	public static String formatDate(Date now, String sDateformat) {
		// Builds a new formatter with the Chinese locale on every call instead of using the
		// per-thread cache, so any pattern string works.
		SimpleDateFormat sfm = new SimpleDateFormat(sDateformat, Locale.CHINA);
		return sfm.format(now);
	}

	/**
	 * 获得日期对应的周几,如2014-06-18转成Wed
	 * 
	 * @param DateStr
	 *            日期值,长度须为parseDate支持的格式
	 * @return String
	 */
	public static String getWeekDay(final String DateStr) {
		// Locale.US gives English abbreviations such as "Wed"; input that parseDate rejects yields
		// an empty string.
		SimpleDateFormat formatD = new SimpleDateFormat("E", Locale.US);
		Date d = parseDate(DateStr);
		//需要对 date 是否为空进行判断
		String weekDay = "";
		if(null != d){
			weekDay = formatD.format(d);
		}
		return weekDay;
	}

	/**
	 * 在指定日期上加day(正数是加,负数是减去)天
	 * 
	 * @param date
	 *            日期
	 * @param day
	 *            int 天数
	 * @return 计算后的日期
	 */
	public static Date addDate(Date date, int day) {
		// Calendar carries across month and year ends: Jan 31 plus 1 gives Feb 1, and a negative
		// day subtracts.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, day);
		return calendar.getTime();
	}

	/**
	 * 获得当前年份的第一天，2014-01-01 00:00:00.000
	 * 
	 * @return String
	 */
	public static String getCurrentYearFirstDay() {
        // Uses the current year in the default time zone and formats the result as yyyy-MM-dd
        // HH:mm:ss.SSS.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return getDate_LONGTIME(c.getTime());
	}

	/**
	 * 获取指定的年份列表
	 *
	 * @param startTime 开始显示的年
	 * @param endTime   结束显示的年
	 */
	public static List<MonthDescriptor> getYearList(Date startTime, Date endTime) {
		// Produces one entry per year from the start year to the end year inclusive, each with
		// month 0 and a label such as "2013年". Start 2012-05 to end 2014-01 gives 2012, 2013 and
		// 2014; a start year after the end year gives an empty list.
		List<MonthDescriptor> months = new ArrayList<>();

		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		startCal.setTime(startTime);
		endCal.setTime(endTime);

		setMidnight(startCal);
		setMidnight(endCal);

		time.setTime(startCal.getTime());

		final int endYear = endCal.get(Calendar.YEAR);
		while (time.get(Calendar.YEAR) <  endYear + 1) {
			MonthDescriptor month =
                    new MonthDescriptor(0, time.get(Calendar.YEAR), time.get(Calendar.YEAR) + "年");
			months.add(month);
			time.add(Calendar.YEAR, 1);
		}
		return months;
	}
	/**
	 * 获取指定的月份列表
	 *
	 * @param startTime 开始显示的月
	 * @param endTime   结束显示的月
	 */
	public static List<MonthDescriptor> getYearMonthList(Date startTime, Date endTime) {
		List<MonthDescriptor> months = new ArrayList<>();

		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		startCal.setTime(startTime);
		endCal.setTime(endTime);

		setMidnight(startCal);
		setMidnight(endCal);

		time.setTime(startCal.getTime());

		// Walks month by month, keeping an entry while it is before the end year, or in the end
		// year up to the end month. Start 2013-11 to end 2014-02 yields 2013-11, 2013-12, 2014-01
		// and 2014-02; the descriptors hold 1-based months.
		final int endYear = endCal.get(Calendar.YEAR);
		final int endMonth = endCal.get(Calendar.MONTH);
		while ((time.get(Calendar.MONTH) <= endMonth //
				|| time.get(Calendar.YEAR) < endYear)
				&& time.get(Calendar.YEAR) < endYear + 1) {
			MonthDescriptor month =
					new MonthDescriptor(time.get(Calendar.MONTH) + 1, time.get(Calendar.YEAR),
							time.get(Calendar.YEAR) + "年" + (time.get(Calendar.MONTH) + 1) + "月");
			months.add(month);
			time.add(Calendar.MONTH, 1);
		}
		return months;
	}

	/**
	 * Truncates a date cal
	 *
	 * @param cal
	 *         The cal
	 */
	public static void setMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}
}
