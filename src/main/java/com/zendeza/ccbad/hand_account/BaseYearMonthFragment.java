/*
 * Shared base for pie chart fragments. It keeps the attached Activity and builds an achartengine
 * DefaultRenderer with one series renderer per slice, coloured from a palette, with fixed text
 * sizes and margins and with zoom and pan turned off. values and labelTexts are kept here for
 * subclasses.
 */
package com.zendeza.ccbad.hand_account;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 按年月 的饼状图
 * 
 */
public class BaseYearMonthFragment extends Fragment {

    // 标签显示数量
    public static final int MAX_LEGEND_TEXT_COUNT = 6;
    /**
     * Colour resource ids applied to slices in order; buildRenderer wraps around when there are
     * more slices than entries.
     */
    protected final int[] colors = new int[] { R.color.activity_hand_count_summary_chart_one,
            R.color.activity_hand_count_summary_chart_two, R.color.activity_hand_count_summary_chart_three,
            R.color.activity_hand_count_summary_chart_four, R.color.activity_hand_count_summary_chart_five,
            R.color.activity_hand_count_summary_chart_six };

    /**
     * 表明是按照月
     */
    public static final String MONTH = "Month";
    /**
     * 表明是按照年
     */
    public static final String YEAR = "Year";

    public static final float FILTER_PERCENT = 5f;

    protected final List<Float> values = new ArrayList<Float>();
    protected final List<String> labelTexts = new ArrayList<String>();

    /**
     * Set in onAttach. buildRenderer resolves every size and colour through it, so it can only run
     * after the fragment is attached.
     */
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 构建饼状图的各种属性
     * 
     * @return
     */
    protected DefaultRenderer buildRenderer(int[] colors, int length) {
        int labelsValueUnitTextSize = DensityUtils.dp2Px(activity, 16);
        int labelsValueTextSize = DensityUtils.dp2Px(activity, 22);
        int labelsTextSize = DensityUtils.dp2Px(activity, 15);
        int chartTitleTextSize = DensityUtils.dp2Px(activity, 24);
        // achartengine reads margins as top, left, bottom, right; only left (20 dp) and bottom (10
        // dp) are non-zero.
        int[] margin = new int[4];
        margin[1] = DensityUtils.dp2Px(activity, 20);
        margin[2] = DensityUtils.dp2Px(activity, 10);
        DefaultRenderer renderer = new DefaultRenderer();
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();

            // Slices beyond the palette reuse it by modulo, so with six colours index 7 takes
            // colors[1].
            if (colors.length <= i) {
                r.setColor(activity.getResources().getColor(colors[i % colors.length]));
            } else {
                r.setColor(activity.getResources().getColor(colors[i]));
            }
            renderer.addSeriesRenderer(r);
        }
        renderer.setMargins(margin);

        renderer.setTitleColor(activity.getResources().getColor(R.color.activity_mile_summary_chart_title));

        renderer.setLabelsColor(activity.getResources().getColor(R.color.activity_mile_summary_chart_label));

        renderer.setLabelSpace(DensityUtils.dp2Px(activity, 15));
        renderer.setLabelsTextSize(labelsTextSize);
        renderer.setChartTitleTextSize(chartTitleTextSize);
        renderer.setValueLabelsTextSize(labelsValueTextSize);
        renderer.setValueUnitsLabelsTextSize(labelsValueUnitTextSize);

        // 比例人为控制
        renderer.setScale(0.6f + DensityUtils.dp2Px(activity, 0.6f) * 0.35f);

        renderer.setLegendRightSpace(DensityUtils.dp2Px(activity, 15));
        // 设置legend文字大小
        renderer.setLegendTextSize(DensityUtils.dp2Px(activity, 15));

        renderer.setInScroll(true);

        renderer.setTitleSpace(DensityUtils.dp2Px(activity, 15));

        // 起始角度
        renderer.setStartAngle(270f);
        // 禁止缩放
        renderer.setZoomEnabled(false);
        // 禁止拖动
        renderer.setPanEnabled(false);
        // 隐藏缩放按钮
        renderer.setZoomButtonsVisible(false);

        // 一定要使用这个
        renderer.setLegendTextColorFlag(true);
        renderer.setLegendTextColor(Color.BLACK);
        return renderer;
    }

}
