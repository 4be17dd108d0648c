/*
 * Holds string constants and one date helper, getMonth, which counts calendar months from today to
 * a yyyyMMdd date and rounds a partial month up.
 */
package com.zendeza.ccbad.diag.maintain;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Contants {

    public static final String MAINTAIN_FLAG = "act_type";

    public static final String PLATE_NO = "plate_no";

    public static final String CUR_MILEAGE = "cur_mileage";
    public static final String DIFFER_MILEAGE = "differ_mileage";
    public static final String LAST_TIME = "last_time";
    public static final String DIFFER_TIME = "differ_time";
    public static final String LAST_MILEAGE = "last_mileage";
    public static final String IS_INITIALIZATION = "is_initialization";

    /**
     * 计算当前日期到指定日期（yyyyMMdd）间隔的月份
     *
     * @return 月份
     */
    public static long getMonth(String endString) {
        // Stays 0 for empty input and on a parse failure; an end date earlier than today gives a
        // negative count.
        long monthday = 0;
        if (TextUtils.isEmpty(endString)) {
            monthday = 0;
        } else {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            try {
                Date endTime = f.parse(endString);
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endTime);
                int endYear = endCal.get(Calendar.YEAR);
                int endMonth = endCal.get(Calendar.MONTH);
                int endDay = endCal.get(Calendar.DAY_OF_MONTH);

                Date nowTime = new Date();
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTime(nowTime);
                int nowYear = nowCal.get(Calendar.YEAR);
                int nowMonth = nowCal.get(Calendar.MONTH);
                int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

                // The month difference ignores days, and the zero-based Calendar.MONTH cancels out
                // in the subtraction. Example: end month index 5 day 20 and now month index 3 day
                // 10 in the same year give 2, and since 10 < 20 the next step raises it to 3.
                monthday = ((endYear - nowYear) * 12) + (endMonth - nowMonth);
                if (nowDay < endDay) {
                    monthday += 1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                monthday = 0;
            }
        }
        return monthday;
    }

}
