/*
 * Holds one day's point total and its records, keyed by a yyyyMMdd date string, and formats that
 * day for display. Each of the three date getters parses Date on its own with the default locale
 * and returns an empty string when parsing fails. The two tvColorStyle methods recolor a TextView
 * whose trimmed text must begin with a fixed label followed by the points string: the label and
 * the tail are gray and the points are orange. Any exception leaves the text as it was.
 */
package com.zendeza.ccbad.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserPointDayDetail implements Cloneable {

    public String Date;
    public String SumPoint;
    public List<Record> Record;

    @Override
    public Object clone() {
        UserPointDayDetail o = null;
        try {
            o = (UserPointDayDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String getYear() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date;
        try {
            date = sf.parse(this.Date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int year = cal.get(Calendar.YEAR);
        return String.valueOf(year);
    }


    /**
     * 格式：N月N日
     */
    public String getMonAndDay() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        java.util.Date date;
        try {
            date = sf.parse(this.Date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Calendar.MONTH is zero-based, so January reads 0 and is shown as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return month + "月" + day + "日";
    }

    /**
     * 获取周几
     */
    public String getWeekOfDate() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        java.util.Date date;
        try {
            date = sf.parse(this.Date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三",
                "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
        // directly, with Sunday at 0; the guard only clamps an out-of-range value.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    public void tvColorStyle(String pt, TextView tv) {
        try {
            int sum = tv.getText().toString().trim().length();
            int len = pt.length();
            // The label is three characters, so the points start at index 3. For a points string
            // "120", last is 6: indexes 0-3 and 6 to the end stay gray, and 3-6 turns orange.
            int first = "累积：".length();
            int last = first + len;
            SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString().trim());
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")), 0, first, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#fb9314")), first, last, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")), last, sum, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so constructing one in code needs an enclosing UserPointDayDetail
     * instance.
     */
    public class Record {

        public String Text;
        public String Point;

        public void tvColorStyle(String pt, TextView tv) {
            try {
                int sum = tv.getText().toString().trim().length();
                int len = pt.length();
                // Same layout as the day-level version, but with a two-character label: points
                // "15" span indexes 2 to 4.
                int first = "获得".length();
                int last = first + len;
                SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString().trim());
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")), 0, first, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#fb9314")), first, last, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")), last, sum, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(style);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
