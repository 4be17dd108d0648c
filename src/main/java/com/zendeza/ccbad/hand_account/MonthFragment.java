/*
 * Shows one month's expense summary: a total, a per-category list and a pie chart, loaded for a
 * yyyyMM key through AccountService. onCreateView picks the month from the "Year"/"Month"
 * arguments (or the current month) and calls initData, which also runs again when the host
 * activity reports a date change with showType 0. Results from the service callback, cached or
 * fresh, all go through refreshView, which toggles between the content root and the no-data panel,
 * rebinds the list adapter and rebuilds the chart. The inherited values, labelTexts and colors
 * collections are refilled on every refresh.
 */
package com.zendeza.ccbad.hand_account;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.hand_account.util.AccountUtil;
import com.zendeza.ccbad.model.AccountItem;
import com.zendeza.ccbad.model.AccountMonSummary;
import com.zendeza.ccbad.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class MonthFragment extends BaseYearMonthFragment implements SummaryActivity.OnDateChangeLisener {

    private View fragmentRootView;
    private LinearLayout lnlyNoData;

    private ListView lvMonthSummary;
    private LinearLayout lnlyPieChart;
    private TextView tvNoteValue;
    private MonthSummaryAdapter monthSummaryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both panels start hidden; initData and refreshView decide which one is shown.
        View rootView = inflater.inflate(R.layout.fragment_hand_count_summary_month, container, false);

        fragmentRootView = rootView.findViewById(R.id.lnlyFragmentRootView);
        fragmentRootView.setVisibility(View.GONE);

        lnlyNoData = (LinearLayout) rootView.findViewById(R.id.lnlyNoData);
        lnlyNoData.setVisibility(View.GONE);

        tvNoteValue = (TextView) rootView.findViewById(R.id.tvNoteValue);
        lvMonthSummary = (ListView) rootView.findViewById(R.id.lvMonthSummary);
        lnlyPieChart = (LinearLayout) rootView.findViewById(R.id.lnlyPieChart);

        // A fully transparent cache hint keeps the list from painting a solid background while it
        // scrolls.
        lvMonthSummary.setCacheColorHint(Color.parseColor("#00000000"));
        lvMonthSummary.setDivider(new ColorDrawable(Color.parseColor("#c2bdb1")));
        lvMonthSummary.setDividerHeight(1);

        // Without arguments the calendar stays on the current month.
        Calendar calendar = Calendar.getInstance();
        Bundle bundle = getArguments();
        if (bundle != null) {
            int year = bundle.getInt("Year");
            int month = bundle.getInt("Month");
            // The deprecated Date constructor takes years since 1900 and a zero-based month, so
            // the 1–12 month from the arguments is shifted down by one.
            calendar.setTime(new Date(year - 1900, month - 1, 1));
        }

        Date date = calendar.getTime();
        initData(date);

        // Calendar.MONTH is zero-based, so one is added to hand the activity a 1–12 month again.
        if (activity instanceof BaseSlideDateActivity) {
            ((BaseSlideDateActivity) activity).setSelectYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 0);
        }

        return rootView;
    }

    private void initData(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        // Formatting with "yyyyMM" always gives exactly six characters, so the substring keeps the
        // whole year-month key sent to the service.
        String today = dateFormat.format(date).substring(0, 6);

        final BaseSlideDateActivity handlerActivity = (BaseSlideDateActivity) activity;
        if (handlerActivity != null) {
            // Posts message 0 with a wait text to the activity's handler; every callback below
            // except onLoadedCache posts message 1 when it finishes.
            handlerActivity.handler.obtainMessage(0, "正在获取最新数据，请稍后...").sendToTarget();
        }

        // Resetting to the no-data state before each request lets onFail tell, from the panel's
        // visibility, whether any data (for example a cached copy) has been shown since.
        fragmentRootView.setVisibility(View.GONE);
        lnlyNoData.setVisibility(View.VISIBLE);

        AccountService.getInstance(activity).getAccountMonSummary(new IDataCallBack<AccountMonSummary>() {

            @Override
            public void onSuccess(AccountMonSummary result, String cacheKey) {
                if (result != null) {
                    refreshView(result);
                } else {
                    fragmentRootView.setVisibility(View.GONE);
                    lnlyNoData.setVisibility(View.VISIBLE);

                    Toast.makeText(activity, "获取最新月数据失败！", Toast.LENGTH_SHORT).show();
                }
                if (handlerActivity != null) {
                    handlerActivity.handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onLoadedCache(AccountMonSummary result) {
                if (result != null) {
                    refreshView(result);
                }
            }

            @Override
            public void onFail(AccountMonSummary result, String msg, int code) {
                if (lnlyNoData.getVisibility() == View.VISIBLE) {
                    Toast.makeText(activity, "获取最新月数据失败！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取最新月数据失败，您看到可能是旧数据！", Toast.LENGTH_SHORT).show();
                }

                if (handlerActivity != null) {
                    handlerActivity.handler.sendEmptyMessage(1);
                }
            }
        }, today);
    }

    /**
     * Fills the total, switches panels, binds the list and redraws the pie chart from one summary.
     */
    private void refreshView(AccountMonSummary result) {
        // 更新总计
        if (tvNoteValue != null) {
            tvNoteValue.setText(AccountUtil.adjustUnit(result.getTotal()));
        }

        final List<AccountItem> accountItems = result.getInfos();
        int count = 0;
        // An empty or null item list keeps count at 0, so the pie loop below adds no slices.
        if (accountItems != null && accountItems.size() > 0) {
            count = accountItems.size();

            fragmentRootView.setVisibility(View.VISIBLE);
            lnlyNoData.setVisibility(View.GONE);
        } else {
            fragmentRootView.setVisibility(View.GONE);
            lnlyNoData.setVisibility(View.VISIBLE);
        }

        // The adapter is built once and then only handed new data; setAdapter runs each time so
        // the list is bound on the first call too.
        if (monthSummaryAdapter == null) {
            monthSummaryAdapter = new MonthSummaryAdapter(accountItems);
        } else {
            monthSummaryAdapter.changeDatas(accountItems);
            monthSummaryAdapter.notifyDataSetChanged();
        }
        lvMonthSummary.setAdapter(monthSummaryAdapter);

        // Up to five categories above 5% get their own slice; later or smaller ones go into
        // "other". Example with percents 30, 20, 15, 10, 8, 7, 6, 4: the first five become slices,
        // then 7 + 6 + 4 = 17 goes to "other", giving six slices.
        values.clear();
        labelTexts.clear();
        float otherValue = 0;
        String otherLabel = "其它";
        for (int i = 0; i < count; i++) {
            String precent = accountItems.get(i).Percent;
            // Percent is expected to hold a number followed by "%", such as "12.5%", which parses
            // to 12.5.
            float per = Float.parseFloat(precent.substring(0, precent.indexOf("%")));

            if (per > 5) {
                if (values.size() >= 5
                        && labelTexts.size() >= 5) {
                    otherValue += per;
                } else {
                    values.add(per);

                    String label = accountItems.get(i).CatName;
                    labelTexts.add(label);
                }
            } else {
                otherValue += per;
            }
        }

        int[] rendererColors;
        // Real slices take colors in order from the start of colors, and the "other" slice always
        // takes the last color.
        if (otherValue > 0) {
            rendererColors = new int[values.size() + 1];
            System.arraycopy(colors, 0, rendererColors, 0, values.size());
            rendererColors[values.size()] = colors[colors.length - 1];

            values.add(otherValue);
            labelTexts.add(otherLabel);
        } else {
            rendererColors = new int[values.size()];
            System.arraycopy(colors, 0, rendererColors, 0, values.size());
        }

        if (lnlyPieChart != null) {
            // The old chart view is removed before the new one is added, so refreshes do not stack
            // charts; the chart is 320 dp tall.
            lnlyPieChart.removeAllViews();

            CategorySeries series = buildDataset(values, labelTexts);
            DefaultRenderer renderer = buildRenderer(rendererColors, series.getItemCount());
            //只显示饼状图右边的标签
            GraphicalView pieView = ChartFactory.getRightLegendPieChart(activity, series, renderer);
            lnlyPieChart.addView(pieView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2Px(activity, 320)));
        }
    }

    /**
     * 传入饼状图的值
     *
     * @param values
     * @param labelValues
     * @return
     */
    private CategorySeries buildDataset(List<Float> values, List<String> labelValues) {
        // Labels and values are paired by index k, so both lists must be the same length.
        CategorySeries series = new CategorySeries("");

        int k = 0;
        for (Float value : values) {
            double value1 = (double) value;
            series.addLabelValues(labelValues.get(k));
            series.add(labelTexts.get(k), value1);

            k++;
        }

        return series;
    }


    /**
     * 监听日历选中时间的变化
     *
     * @param year
     * @param month
     */
    @Override
    public void onDateChange(int year, int month, int showType) {
        // Only showType 0 (month view) reloads; the year case is ignored here.
        switch (showType) {
            case 1:
                //nothing to do
                break;
            case 0:
                Date selectDate = new Date(year - 1900, month - 1, 1);
                initData(selectDate);
                break;
        }
    }

    //月支出明细Adapter
    class MonthSummaryAdapter extends BaseAdapter {

        private List<AccountItem> infos;

        public void changeDatas(List<AccountItem> infos) {
            this.infos = infos;
        }

        public MonthSummaryAdapter(List<AccountItem> infos) {
            changeDatas(infos);
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view holder is stored as the row's tag, so recycled rows skip the inflation and
            // the findViewById lookups.
            Viewhodler hodler;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_hand_count_summary, null);
                hodler = new Viewhodler();
                hodler.tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
                hodler.tvLeftExra = (TextView) convertView.findViewById(R.id.tvLeftExra);
                hodler.tvMiddle = (TextView) convertView.findViewById(R.id.tvMiddle);
                hodler.tvRight = (TextView) convertView.findViewById(R.id.tvRight);
                convertView.setTag(hodler);
            } else {
                hodler = (Viewhodler) convertView.getTag();
            }

            AccountItem accountItem = infos.get(position);
            // A null item leaves a recycled row showing its previous contents.
            if (accountItem != null) {
                hodler.tvLeft.setText(accountItem.CatName);
                hodler.tvLeftExra.setText(AccountUtil.removeOilFloat(accountItem.Value));
                hodler.tvMiddle.setText(AccountUtil.addUnit(accountItem.Cost));
                hodler.tvRight.setTextColor(Color.BLACK);
                hodler.tvRight.setText(accountItem.Percent);
            }

            return convertView;
        }
    }

    /**
     * Caches the four text views of one summary row.
     */
    static class Viewhodler {
        TextView tvLeft;
        TextView tvLeftExra;
        TextView tvMiddle;
        TextView tvRight;
    }
}
