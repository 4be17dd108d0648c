/*
 * Hosts the expense summary, showing either a month fragment or a year fragment in the same
 * container and switching between them from the top-right button. Date changes from the base
 * activity's selector go to every registered OnDateChangeLisener, but fragment listeners only
 * receive them while visible. When switching views, the date selected in the view being left is
 * kept, so going back can pass the earlier year or year and month in the new fragment's arguments.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.squareup.timessquare.MonthDescriptor;
import com.zendeza.ccbad.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SummaryActivity extends BaseSlideDateActivity {
    private TextView tvAdd;

    // 月图：0，年图：1
    private int showType = 0;

    private MonthDescriptor beforeChangeYearMonth;
    private MonthDescriptor beforeChangeYear;

    /**
     * Tags used to find an existing fragment again in the fragment manager.
     */
    private final String tagMonthFragment = "MonthFragment";
    private final String tagYearMonthFragment = "YearMonthFragment";

    /**
     * Being a set, it ignores a second add of a listener already registered.
     */
    private final Set<OnDateChangeLisener> dateChangeLiseners = new HashSet<OnDateChangeLisener>();

    /**
     * -1 means no click has been seen yet.
     */
    private long lastChangeBtnClickTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hand_count_summary);

        super.onCreate(savedInstanceState);

        tvTitle.setText("汇总费用");

        tvAdd = (TextView) findViewById(R.id.tvAdd);

        if (showType == 0) {
            tvAdd.setText("年费用");

            // With saved state the fragment manager restores the fragment, so a new one is added
            // only on first creation.
            if (savedInstanceState == null) {
                Fragment monthFragment = new MonthFragment();

                Intent intent = getIntent();
                if (intent != null) {
                    Bundle arguments = new Bundle();
                    Calendar calendar = Calendar.getInstance();
                    // Missing extras fall back to the current year and the current 1–12 month.
                    int year = intent.getIntExtra("Year", calendar.get(Calendar.YEAR));
                    int month = intent.getIntExtra("Month", calendar.get(Calendar.MONTH) + 1);
                    arguments.putInt("Year", year);
                    arguments.putInt("Month", month);

                    monthFragment.setArguments(arguments);
                }

                getSupportFragmentManager().beginTransaction().add(R.id.lnlyDetail, monthFragment, tagMonthFragment).commit();

                if (monthFragment instanceof OnDateChangeLisener && monthFragment != null) {
                    addDateChangeLisener((OnDateChangeLisener) monthFragment);
                }
            }
        } else if (showType == 1) {
            tvAdd.setText("月费用");

            if (savedInstanceState == null) {
                Fragment yearFragment = new YearFragment();

                getSupportFragmentManager().beginTransaction().add(R.id.lnlyDetail, yearFragment, tagYearMonthFragment).commit();

                if (yearFragment instanceof OnDateChangeLisener && yearFragment != null) {
                    addDateChangeLisener((OnDateChangeLisener) yearFragment);
                }
            }
        }
    }

    @Override
    protected void onTopRightClick() {
        // 防止快速重复点击，增加对时间间隔的判断
        long curClickTime = System.currentTimeMillis();
        // Each click, even an ignored one, updates the timestamp, so repeated clicks less than 600
        // ms apart keep being ignored until a pause of at least 600 ms.
        if (lastChangeBtnClickTime != -1 && curClickTime - lastChangeBtnClickTime < 600) {
            lastChangeBtnClickTime = curClickTime;
            return;
        }
        lastChangeBtnClickTime = curClickTime;

        if (showType == 0) {
            showType = 1;

            tvAdd.setText("月费用");

            // Keeps the month view's selection so it can be restored when the user switches back.
            beforeChangeYearMonth = getSelectYearAndMonth();

            Fragment yearFragment = getSupportFragmentManager().findFragmentByTag(tagYearMonthFragment);
            if (yearFragment == null) {
                yearFragment = new YearFragment();
            }

            // Both views get the same year range, with month 1 at each end.
            setStartAndEndDate(getMinYear(), 1, getMaxYear(), 1);

            // 传递需要默认到的年份
            if (beforeChangeYear != null) {
                Bundle arguments = new Bundle();
                arguments.putInt("Year", beforeChangeYear.getYear());
                yearFragment.setArguments(arguments);
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.lnlyDetail, yearFragment).commit();

            if (yearFragment instanceof OnDateChangeLisener && yearFragment != null) {
                addDateChangeLisener((OnDateChangeLisener) yearFragment);
            }

            // Tells the base activity which mode is active, after the fragment swap.
            setShowType(showType);
        } else if (showType == 1) {
            showType = 0;

            tvAdd.setText("年费用");

            // Keeps the year view's selection for the next switch to year view.
            beforeChangeYear = getSelectYearAndMonth();

            Fragment monthFragment = getSupportFragmentManager().findFragmentByTag(tagMonthFragment);
            if (monthFragment == null) {
                monthFragment = new MonthFragment();
            }

            setStartAndEndDate(getMinYear(), 1, getMaxYear(), 1);

            // 传递需要默认到的月份
            if (beforeChangeYearMonth != null) {
                Bundle arguments = new Bundle();
                arguments.putInt("Year", beforeChangeYearMonth.getYear());
                arguments.putInt("Month", beforeChangeYearMonth.getMonth());
                monthFragment.setArguments(arguments);
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.lnlyDetail, monthFragment).commit();

            if (monthFragment instanceof OnDateChangeLisener && monthFragment != null) {
                addDateChangeLisener((OnDateChangeLisener) monthFragment);
            }

            setShowType(showType);
        }
    }

    /**
     * 监听日历选中日期变化
     *
     * @param year
     * @param month
     */
    @Override
    protected void onDateChange(int year, int month, int showType) {
        super.onDateChange(year, month, showType);

        for (final Iterator<OnDateChangeLisener> iteratorDateChangeLiseners = dateChangeLiseners.iterator(); iteratorDateChangeLiseners.hasNext(); ) {
            OnDateChangeLisener changeLisener = iteratorDateChangeLiseners.next();
            if (changeLisener != null) {
                // Fragments that were replaced or are hidden stay in the set but are skipped, so
                // only the shown view reloads; listeners that are not fragments are always called.
                if (changeLisener instanceof Fragment) {
                    if (((Fragment) changeLisener).isVisible())
                        changeLisener.onDateChange(year, month, showType);
                } else {
                    changeLisener.onDateChange(year, month, showType);
                }
            }
        }
    }

    /**
     * 向本Activity添加日期变化监听，用于Fragment实现监听
     *
     * @param dateChangeLisener
     */
    public void addDateChangeLisener(OnDateChangeLisener dateChangeLisener) {
        dateChangeLiseners.add(dateChangeLisener);
    }

    /**
     * 用于Fragment实现监听日期选中变化
     */
    interface OnDateChangeLisener {
        /**
         * 日历选中时间变化回调，month月份是1~12
         *
         * @param year
         * @param month    月份是1~12
         * @param showType 月图：0，年图：1
         */
        public void onDateChange(int year, int month, int showType);
    }

}
