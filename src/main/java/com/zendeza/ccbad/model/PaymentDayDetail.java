/*
 * Holds one day of payment records: a Date in yyyyMMdd form, the remaining Balance, and R entries
 * each with an id, amount M and type T. The date helpers parse Date afresh on each call and return
 * an empty string on a parse failure. tvColorStyle colours a TextView in three spans positioned by
 * a fixed prefix length. clone is a shallow Object.clone, so copies share the R list.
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

public class PaymentDayDetail implements Cloneable {
	public String Date;
	public String Balance;
	
	public List<R> R;
	
	public class R{
		public String Id;
		public String M;	// 金额
		public String T;	// 类型
	}
	
	@Override  
	 public Object clone()
	 {
	  PaymentDayDetail o = null;
	  try
	  {
	   // Copies field references only, so the R list is shared between the copy and the original;
	   // null would be returned only if cloning were unsupported.
	   o = (PaymentDayDetail)super.clone();
	  }
	  catch(CloneNotSupportedException e)
	  {
	   e.printStackTrace();
	  }
	  return o;
	 }
	
	public String getYear(){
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
		
		// Calendar.MONTH counts from zero, hence the added one.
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
        // Sunday is 1 in DAY_OF_WEEK, so minus one lands on index 0, "星期日", and Saturday on index
        // 6.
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
			// The prefix "余额：￥" is four characters; with text "余额：￥12.50" and strName "12.50",
			// start is 4 and stop is 9, and a strName longer than the rest of the text makes
			// setSpan throw into the catch.
			int start= "余额：￥".length();//起始位置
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
