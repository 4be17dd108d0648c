/*
 * Date formatting, parsing and duration-to-Chinese-text helpers. Most formatting and parsing go
 * through getDateFormat, which caches one SimpleDateFormat per pattern per thread in DATEFORMATS.
 * A formatter is therefore reused within a thread but never used by two threads. parseDate picks
 * its pattern from the input length, and getWeekDay relies on it. formatDate, getWeekDay and
 * getdate build fresh formatters instead.
 */
package com.zendeza.ccbad.diag.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Date Util class.
 */
public class DateUtil {
    /**
     * Keyed by pattern text; each ThreadLocal value gives every thread its own formatter instance.
     */
    private static final Map<String, ThreadLocal<SimpleDateFormat>> DATEFORMATS = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();

    public static String getDate_yyyyMMddHHmmss(Date date) {
        return getDateFormat("yyyyMMddHHmmss").format(date);
    }

    public static String getDate_STANDARD(Date date) {
        return getDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String getDate_STANDARD_DATE(Date date) {
       return getDateFormat("yyyy-MM-dd").format(date);
    }

    public static String getDate_Chinese_STANDARD_DATE(Date date) {
        return getDateFormat("yyyy年MM月dd日").format(date);
    }
    public static String getDate_yyyyMMdd(Date date)
            throws NullPointerException {
        return getDateFormat("yyyyMMdd").format(date);
    }

    public static String getTime_HHmmss(Date date)
            throws NullPointerException {
        return getDateFormat("HHmmss").format(date);
    }
    /*
     * 将秒数转换为 X小时Y分钟Z秒 的中文格式
     */
    public static String convertChineseFormatTime(Long seconds) {

        int hour = 60 * 60;// 1小时=60分钟*60秒
        int minute = 60;// 1分钟 60秒
        String strTime = "";

        // Example with 3725 seconds: 1 hour, 125 seconds left, 2 minutes, 5 seconds, giving
        // 1小时2分钟5秒. Zero hour or minute parts are omitted, but seconds always appear, so 0 gives
        // 0秒.
        Long hours = seconds / hour;// 总共多少个小时
        Long mHour = seconds - (hours * hour);// 不足一小时的剩余秒数
        if (hours > 0) {// 只要>1小时
            strTime = strTime + hours + "小时";
        }
        Long minutes = mHour / minute;// 计算分钟
        if (minutes > 0) {// 只要>1分
            strTime = strTime + minutes + "分钟";
        }
        Long mMinute = mHour - (minute * minutes);
        strTime = strTime + mMinute + "秒";
        return strTime;
    }
    
    /*
     *  将秒数转换为中文格式：
     *  满一小时显示 X小时Y分，剩余秒数>=30时分钟进一
     *  不满一小时显示 Y分Z秒
     */
    public static String convertChineseFormatFuelTime(long seconds){
    	int hour = 60 * 60;// 1小时=60分钟*60秒
        int minute = 60;// 1分钟 60秒
        
        // At an hour or more only hours and minutes are shown, with leftover seconds of 30 or more
        // rounding the minutes up: 3690 seconds is 1 hour, 1 minute, 30 seconds, shown as 1小时2分.
        // Under an hour the result shows minutes and seconds, e.g. 125 gives 2分5秒.
        long hours = seconds / hour;// 总共多少个小时
        long mHours = seconds / hour;
        long mHour = seconds - (hours * hour);// 不足一小时的剩余秒数
        long minutes = mHour / minute;// 计算分钟  小于1分就为0
        long mminutes = mHour / minute;
        long mMinute = mHour - (minute * minutes);//  分钟后剩余的秒数
        String strTime="";
        if(mHours > 0){// 只要>1小时
        	if(mMinute>=30){
        		mminutes++;
        		// 7170 seconds is 1 hour 59 minutes 30 seconds; rounding makes 60 minutes, which
        		// carries into 2小时0分.
        		if(mminutes >= 60){// 进位到小时
        			mHours++;
        			mminutes = 0;
        		}
        		strTime = new StringBuilder().append(mHours).append("小时").append(mminutes).append("分").toString();
        	}else
        		strTime = new StringBuilder().append(mHours).append("小时").append(mminutes).append("分").toString();
        }else{
        	strTime = new StringBuilder().append(mminutes).append("分").append(mMinute).append("秒").toString();
        	
        }
        return strTime;
    }

    
    public static String getDate_LONGTIME(Date date) {
        return getDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }
  //注意：SimpleDateFormat也是线程不安全的
    private static SimpleDateFormat getDateFormat(String format){
        // Lazily creates the per-pattern ThreadLocal and then the calling thread's formatter, on
        // first use of each pattern.
        ThreadLocal<SimpleDateFormat> threadLocal =  DATEFORMATS.get(format);
        if(threadLocal == null){
            threadLocal = new ThreadLocal<SimpleDateFormat>();
            DATEFORMATS.put(format, threadLocal);
        }
        SimpleDateFormat sdf = threadLocal.get();
        if(sdf == null){
            sdf = new SimpleDateFormat(format);
            threadLocal.set(sdf);
        }
        return sdf;
    }
    
    public static Date parseDate(String dateString){
    	Date date = null;
    	// Chooses the pattern by input length: 6 is HHmmss, 8 is yyyyMMdd, 14 is yyyyMMddHHmmss,
    	// 17 adds milliseconds, and 19 and 23 are the dashed standard forms. Other lengths and
    	// parse failures return null; the input must not be null.
    	if(dateString.length()==6){
    		try {
    			date = getDateFormat("HHmmss").parse(dateString);
    		} catch (Exception e) {
    		}
    	}else if(dateString.length()==8){
    		try {
    			date = getDateFormat("yyyyMMdd").parse(dateString);
    		} catch (Exception e) {
    		}
    	}else if(dateString.length()==14){
    		try {
    			date = getDateFormat("yyyyMMddHHmmss").parse(dateString);
    		} catch (Exception e) {
    		}
    	}else if(dateString.length()==17){
    		try {
    			date = getDateFormat("yyyyMMddHHmmssSSS").parse(dateString);
    		} catch (Exception e) {
    		}
    	}else if(dateString.length()==19){
    		try {
    			date = getDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
    		} catch (Exception e) {
    		}
    	}else if(dateString.length()==23){
    		try {
    			date = getDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(dateString);
    		} catch (Exception e) {
    		}
    	}
        return date;
    }
    public static String standardToShort(String dateString){
        String dateStr = null;
    	// Only 19-character yyyy-MM-dd HH:mm:ss text is shortened to MM-dd HH:mm, dropping year
    	// and seconds; anything else returns null.
    	if(dateString.length()==19){
    		try {
    			Date date = getDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
    			dateStr = getDateFormat("MM-dd HH:mm").format(date);
    		} catch (Exception e) {
    		}
    	}
        return dateStr;
    }
    public static String formatDate(Date date,String pattern) {
		// Creates a fresh formatter with the Chinese locale on each call instead of using the
		// cache.
		SimpleDateFormat sfm = new SimpleDateFormat(pattern, Locale.CHINA);
		return sfm.format(date);
	}
    public static String getWeekDay(String DateStr) {
    	
    	// Locale.US yields English abbreviated day names such as Mon; the empty string is returned
    	// when parseDate gives null.
    	SimpleDateFormat formatD = new SimpleDateFormat("E",Locale.US);
    	
    	Date date = parseDate(DateStr);
    	
    	String weekDay = "";
    	if(date!=null){
    		weekDay = formatD.format(date);
    	}
		return weekDay;
	}
	public static Date addDate(Date date,int num){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adds num calendar days; a negative num moves backward, and month or year boundaries roll
		// over.
		calendar.add(Calendar.DATE, num);
		return calendar.getTime();
	}
	public static String getdate(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String timeString = sdf.format(time);
		return timeString;
	}
}
