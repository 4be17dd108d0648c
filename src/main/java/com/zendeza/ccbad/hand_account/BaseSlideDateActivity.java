/*
 * Base screen with a Gallery of month or year entries between a start and end date, plus previous
 * and next buttons that move the selection by one. DateGalleryAdapter turns the range into
 * MonthDescriptor items through DateUtil. onInitContentView builds it from the range fields, and
 * setStartAndEndDate or setShowType rebuild its list and notify the gallery. Each selection
 * restyles the chosen label, remembering the one styled before, and then calls onDateChange, which
 * subclasses override.
 */
package com.zendeza.ccbad.hand_account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.timessquare.MonthDescriptor;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.DensityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 带左右滑动日期选择的基础界面
 */
public class BaseSlideDateActivity extends BaseHandAccountActivity implements AdapterView.OnItemSelectedListener {

    /**
     * 按年月显示
     */
    public static final int SHOW_TYPE_YEAR_MONTH_ONLY = 0;
    /**
     * 仅按年显示
     */
    public static final int SHOW_TYPE_YEAR_ONLY = 1;

    protected Button btnLast, btnNext;
    /**
     * The TextView styled as selected last time, so the next selection can restore its unselected
     * color and size.
     */
    private TextView lastSelectView;

    /**
     * date列表
     */
    private Gallery galyDate;
    private DateGalleryAdapter dateGalleryAdapter;
    /**
     * Chooses month-by-month or year-only entries; setShowType rebuilds the list with the new
     * value.
     */
    protected int showType = SHOW_TYPE_YEAR_MONTH_ONLY;

    /**
     * Range bounds with zero-based months (0 to 11) to match java.util.Date; setStartAndEndDate
     * takes 1 to 12 and subtracts one.
     */
    private int startYear = getMinYear();
    private int startMonth = 0;

    private int endYear = getMaxYear();
    private int endMonth = 11;

    @Override
    protected void onInitContentView() {
        super.onInitContentView();

        // 获取上一个和下一个按钮
        btnLast = (Button) findViewById(R.id.btnLast);
        btnNext = (Button) findViewById(R.id.btnNext);

        // 获取滑动
        galyDate = (Gallery) findViewById(R.id.galyDate);

        registerOnClickListener(btnLast);
        registerOnClickListener(btnNext);

        // The Date constructor takes years since 1900 and a zero-based month, so startYear 2015
        // with startMonth 0 becomes 1 January 2015.
        Date startDate = new Date(startYear - 1900, startMonth, 1);
        Date endDate = new Date(endYear - 1900, endMonth, 1);
        dateGalleryAdapter = new DateGalleryAdapter(startDate, endDate, showType);

        // 设置adapter，没有就去指定，这里设置了也能用。
        if (galyDate != null) {
            galyDate.setAdapter(dateGalleryAdapter);
            galyDate.setOnItemSelectedListener(this);
            // Deferred with post so it runs later on the UI thread, after this setup; skipped when
            // the screen has no slidingFinishLayout.
            galyDate.post(new Runnable() {

                @Override
                public void run() {
                    if (slidingFinishLayout != null) {
                        slidingFinishLayout.setIgnoreAreaView(galyDate);
                    }

                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // 上一次
            case R.id.btnLast:
                // Steps back one entry with animation; at index 0 a toast is shown instead, so the
                // position never goes below zero.
                if (galyDate != null) {
                    int position = galyDate.getSelectedItemPosition();
                    if (position > 0) {
                        galyDate.setSelection(position - 1, true);
                    } else {
                        Toast.makeText(this, "已经到了最前了！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // 下一次
            case R.id.btnNext:
                if (galyDate != null) {
                    int position = galyDate.getSelectedItemPosition();
                    // The last index is getCount() - 1; at that entry the button only shows a
                    // toast.
                    if (position < (galyDate.getCount() - 1)) {
                        galyDate.setSelection(position + 1, true);
                    } else {
                        Toast.makeText(this, "已经到了最后了！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    /**
     * 使用showType
     * 
     * @param year
     * @param month
     * @param showType
     */
    public void setSelectYearMonth(int year, int month, int showType) {
        // Years outside startYear to endYear are ignored; the month is not range-checked here.
        if (year < startYear || year > endYear) {
            return;
        }
        switch (showType) {
            case SHOW_TYPE_YEAR_MONTH_ONLY:
                // getMonthPosition returns -1 when no entry matches the year and month.
                galyDate.setSelection(getMonthPosition(year, month), true);
                break;
            case SHOW_TYPE_YEAR_ONLY:
                // In year-only mode the position is the offset from startYear; for example,
                // startYear 2010 and year 2013 give index 3.
                int position = year - startYear;
                galyDate.setSelection(position, true);  
                break;
        }
    }

    /**
     * 得到month对应的position
     * 
     * @param year
     * @param month
     * @return
     */
    private int getMonthPosition(int year, int month) {
        // Linear search over the adapter's current list; the first entry with the same year and
        // month is returned.
        List<MonthDescriptor> monthDescriptors = dateGalleryAdapter.getMonthDescriptors();
        for (int i = 0; i < monthDescriptors.size(); i++) {
            if (monthDescriptors.get(i).getYear() == year && monthDescriptors.get(i).getMonth() == month) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置Type
     * 
     * @param showType
     *            {@link #SHOW_TYPE_YEAR_MONTH_ONLY}
     * @see #SHOW_TYPE_YEAR_ONLY
     */
    public void setShowType(int showType) {
        // The field is stored even before the view exists, so onInitContentView uses it. Once the
        // gallery exists, the list is rebuilt over the same range.
        this.showType = showType;
        if (galyDate != null) {
            // 重置值
            Date startDate = new Date(startYear - 1900, startMonth, 1);
            Date endDate = new Date(endYear - 1900, endMonth, 1);
            dateGalleryAdapter.changeDatas(startDate, endDate, showType);
            dateGalleryAdapter.notifyDataSetChanged();
        }
    }

    public int getShowType() {
        return showType;
    }

    /**
     * 设置开始时间和结束时间
     * 
     * @param startYear
     * @param startMonth
     *            1，2，3，4，5，6，7，8，9，10，11，12 表示1到12月
     * @param endYear
     * @param endMonth
     *            1，2，3，4，5，6，7，8，9，10，11，12 表示1到12月
     */
    public void setStartAndEndDate(int startYear, int startMonth, int endYear, int endMonth) {
        // 下面的情况都表示错误
        if ((startYear > endYear || startYear < 0 || endYear < 0)) {
            // Rejected input leaves the range and the gallery unchanged.
            return;
        }
        // Within one year the start month may not exceed the end month, so 2020/5 to 2020/3 is
        // refused.
        if (startYear == endYear && startMonth > endMonth) {
            return;
        }
        if ((startMonth < 0 || endYear < 0)) {
            return;
        }

        // Months arrive as 1 to 12 and are stored zero-based, so startMonth 1 becomes 0 (January).
        this.startYear = startYear;
        this.startMonth = startMonth - 1;
        this.endYear = endYear;
        this.endMonth = endMonth - 1;
        // 重置值
        if (galyDate != null) {
            // 重置值
            Date startDate = new Date(startYear - 1900, this.startMonth, 1);
            Date endDate = new Date(endYear - 1900, this.endMonth, 1);
            dateGalleryAdapter.changeDatas(startDate, endDate, showType);
            dateGalleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * date变换
     * 
     * @param year
     * @param month
     * @param showType
     */
    protected void onDateChange(int year, int month, int showType) {
        // The default only logs the values.
        Log.e("wlf", "onDateChange year:" + year + ",month:" + month + ",showType:" + showType);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The descriptor at the selected position supplies year and month. Styling runs before
        // onDateChange, so the new label is already highlighted when subclasses react.
        int year = dateGalleryAdapter.getItem(position).getYear();
        int month = dateGalleryAdapter.getItem(position).getMonth();
        setSelectTextStyle();
        onDateChange(year, month, showType);
    }

    /**
     * Restores the unselected color and size on the previous label unless it is the current view,
     * then styles the current view's tvDate and remembers it. The pixel dimensions go through
     * DensityUtils.px2Dp because setTextSize(float) expects scaled units, not pixels.
     */
    private void setSelectTextStyle() {
        View curSelectView = galyDate.getSelectedView();
        if (lastSelectView != null && lastSelectView != curSelectView) {
            lastSelectView.setTextColor(getResources().getColor(R.color.hand_count_charge_not_today_text_color));
            lastSelectView.setTextSize(DensityUtils.px2Dp(this, getResources().getDimension(
                    R.dimen.hand_count_summary_date_not_select_text_size)));
        }

        if (curSelectView != null) {
            View selectViewDate = curSelectView.findViewById(R.id.tvDate);
            if (selectViewDate instanceof TextView) {
                TextView textView = (TextView) selectViewDate;
                textView.setTextColor(getResources().getColor(R.color.hand_count_charge_today_text_color));
                textView.setTextSize(DensityUtils.px2Dp(this,
                        getResources().getDimension(R.dimen.hand_count_summary_date_select_text_size)));
                lastSelectView = textView;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public Gallery getGalyDate() {
        return galyDate;
    }

    /**
     * 得到月描述参数
     * 
     * @return
     */
    public MonthDescriptor getSelectYearAndMonth() {
        return dateGalleryAdapter.getItem(galyDate.getSelectedItemPosition());
    }

    /**
     * Holds the MonthDescriptor list the gallery shows; changeDatas replaces the list reference
     * rather than editing it.
     */
    public static class DateGalleryAdapter extends BaseAdapter {
        private List<MonthDescriptor> monthDescriptors = new ArrayList<MonthDescriptor>();

        /**
         * 
         * @param start
         * @param end
         * @param showType
         *            {@link BaseSlideDateActivity#SHOW_TYPE_YEAR_MONTH_ONLY} or
         *            {@link BaseSlideDateActivity#SHOW_TYPE_YEAR_ONLY}
         */
        public DateGalleryAdapter(Date start, Date end, int showType) {
            changeDatas(start, end, showType);
        }

        /**
         * 获取详细描述
         * 
         * @return
         */
        public List<MonthDescriptor> getMonthDescriptors() {
            return monthDescriptors;
        }

        /**
         * 
         * @param start
         * @param end
         * @param showType
         *            {@link BaseSlideDateActivity#SHOW_TYPE_YEAR_MONTH_ONLY} or
         *            {@link BaseSlideDateActivity#SHOW_TYPE_YEAR_ONLY}
         */
        public synchronized void changeDatas(Date start, Date end, int showType) {
            // Null dates or an unknown showType leave the current list as it is; before any valid
            // call, that list is empty.
            if (start != null && end != null) {
                switch (showType) {
                    case SHOW_TYPE_YEAR_MONTH_ONLY:
                        monthDescriptors = DateUtil.getYearMonthList(start, end);
                        break;
                    case SHOW_TYPE_YEAR_ONLY:
                        monthDescriptors = DateUtil.getYearList(start, end);
                        break;
                }
            }
        }

        @Override
        public int getCount() {
            return monthDescriptors.size();
        }

        @Override
        public MonthDescriptor getItem(int position) {
            return monthDescriptors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their Holder in the tag, so only new views are inflated.
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.layout_hand_count_date, null);
                holder = new Holder();
                holder.date = (TextView) convertView.findViewById(R.id.tvDate);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.date.setText(monthDescriptors.get(position).getLabel());
            // Every bound label is reset to the unselected size so a recycled view does not keep
            // the selected size; setSelectTextStyle then enlarges the selected one.
            holder.date.setTextSize(DensityUtils.px2Dp(parent.getContext(), parent.getContext().getResources()
                    .getDimension(R.dimen.hand_count_summary_date_not_select_text_size)));
            return convertView;
        }

        static class Holder {
            TextView date;
        }
    }
}
