/*
 * Holds one day of coin records: a Date in yyyyMMdd form, the day's SumCoin total and its Record
 * entries. The three date helpers each parse Date with a fresh formatter and return an empty
 * string when parsing fails. The two tvColorStyle methods recolor a TextView in three spans whose
 * positions come from a fixed prefix length plus the length of strName. clone relies on
 * Object.clone, so a copy shares the same Record list with the original.
 */
package com.zendeza.ccbad.model;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CoinDayDetail implements Cloneable {
	public String Date;
	public String SumCoin;
	
	public List<Record> Record;
	
	public class Record{
		public String Coin;
		public String Text;
		
		/**
		 * @category 反显的内容着色
		 * @param strName
		 * @param textView
		 */
		public void tvColorStyle(final String strName,final TextView textView){
			// Span bounds are computed from lengths, not by searching the text, so the text must
			// begin with the two-character prefix "获得" directly followed by strName. Example: text
			// "获得50金币" with strName "50" gives start 2 and stop 4, colouring 0 to 2, 2 to 4 and 4
			// to the end.
			try{
				String text = textView.getText().toString().trim();
				int textcount = text.length();
				int zoncount = strName.length();
				int start= "获得".length();//起始位置
				int stop  = start+zoncount;
				// The styled text is built from the trimmed string, so setting it also drops any
				// leading or trailing whitespace from the view; if stop runs past the text length,
				// setSpan throws, the catch logs it, and the view keeps its old text.
				final SpannableStringBuilder style=new SpannableStringBuilder(textView.getText().toString().trim());   
				// 设置颜色
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")),0,start,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#fb9314")),start,stop,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")),stop,textcount,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				textView.setText(style);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override  
	 public Object clone()
	 {
	  CoinDayDetail o = null;
	  try
	  {
	   // A field-by-field copy: strings and the Record list are shared, not duplicated; the class
	   // implements Cloneable, so the catch branch, which would return null, does not run.
	   o = (CoinDayDetail)super.clone();
	  }
	  catch(CloneNotSupportedException e)
	  {
	   e.printStackTrace();
	  }
	  return o;
	 }
	
	public String getYear(){
		// Formatter is created per call, with default lenient parsing, so out-of-range day or
		// month digits roll over instead of failing.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String date = Date;
		Date day;
		try {
			day = sf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		int year = cal.get(Calendar.YEAR);
		return String.valueOf(year);
	}
	
	public String getMonAndDay(){
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String date = Date;
		Date day;
		try {
			day = sf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		
		// Calendar.MONTH is zero-based, so one is added; a month part of 03 gives MONTH 2 and
		// prints "3月".
		int month = cal.get(Calendar.MONTH)+1;
		int dom = cal.get(Calendar.DAY_OF_MONTH);
		
		return new StringBuilder(String.valueOf(month)).append("月").append(dom).append("日").toString();
	}
	
	public String getWeekOfDate() {  
	    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String date = Date;
		Date day;
		try {
			day = sf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array that starts with "星期日".
        int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        } 
        return weekDaysName[index];  
  
    } 
	
	/**
	 * @category 反显的内容着色
	 * @param strName
	 * @param textView
	 */
	public void tvColorStyle(final String strName,final TextView textView){
		try{
			String text = textView.getText().toString().trim();
			int textcount = text.length();
			int zoncount = strName.length();
			// Here the fixed prefix is "累积：", three characters, so strName is coloured from index
			// 3 to 3 plus its length.
			int start= "累积：".length();//起始位置
			int stop  = start+zoncount;
			final SpannableStringBuilder style=new SpannableStringBuilder(textView.getText().toString().trim());   
			// 设置颜色
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")),0,start,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#fb9314")),start,stop,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")),stop,textcount,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			textView.setText(style);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
