/*
 * Shows a mileage summary for one day, one week or one month, with a row list and pie charts, and
 * lets the user step through periods. onCreate reads the grouping type, an optional start date and
 * a history response from the launching intent. From that response it collects the dates that have
 * data, which the calendar picker receives. Every mode switch, arrow tap or picked date moves one
 * of the anchor calendars (selectCaledar, weekCalendar, monthCalendar), recomputes beginDateStr
 * and endDateStr, and calls requestData. The asynchronous success callback then passes the result
 * to handleData, which rebuilds lnlyDetail. Navigation is kept between firstHadDateTime and
 * currentTime, which initView sets before any request is made.
 */
package com.zendeza.ccbad.diag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.modle.GetHistoryHaoyouResp;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout.OnSildingFinishListener;
import com.zendeza.ccbad.model.MaSummary;
import com.zendeza.ccbad.model.MaSummaryItemValue;
import com.zendeza.ccbad.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * The activity itself receives clicks from the four arrow buttons; the day/week/month buttons and
 * the date title have their own listener fields.
 */
public class MileageSummaryActivity extends BaseActivity implements OnClickListener  {

	// view
	private SlidingFinishLayout slidingFinishLayout;
	private CalendarPickerView calendar;
	private View calendarLayout;
	private LinearLayout lnlyDetail;
	private View mNoDataBg;
	private Button bntDay;
	private Button bntWeek;
	private Button bntMonth;
	private LinearLayout bntTime;
	private ImageButton dayPreButton;
	private ImageButton dayNextButton;
	private ImageButton calPreButton;
	private ImageButton calNextButton;
	private View dateTitleLayout;
	private TextView tvSelectTime;
	private TextView tvMileSum;
	private TextView titleText;
	private TextView tvNodatabg;
	/**
	 * Today with hours, minutes and seconds set to zero; it is the upper limit for every forward
	 * step and for the picker range.
	 */
	private Date currentTime;
	/**
	 * The lower navigation limit: one year before now, or one month before the initial selection
	 * when that selection is older.
	 */
	private Date firstHadDateTime;
	private Calendar firstHadDateCaledar;
	/**
	 * The selected day in day mode; refreshCaleder copies it into selectTime after clamping it to
	 * the allowed range.
	 */
	private Calendar selectCaledar;
	private Date mInitSelectDate;
	/**
	 * startCaledar and endCaledar hold the range the picker shows, from the first day of the
	 * selected month to the day after its last day, clamped by refreshCaleder.
	 */
	private Calendar startCaledar;
	/**
	 * Set from the group item of the pie group being built and read by buildRenderer as the chart
	 * title, so it must be assigned before buildRenderer runs.
	 */
	private String pieTitle =""; 

	private Calendar endCaledar;
	/**
	 * The anchor for week mode; any day inside the week identifies that week.
	 */
	private Calendar weekCalendar;
	private Calendar monthCalendar;
	private Date selectTime;
	private Date startTime;
	private Date endTime;
	private String beginDateStr;
	private String endDateStr;
	/**
	 * 1 groups by day, 2 by week, 3 by month; onCreate turns any other value into 1.
	 */
	private int groupType = 1;
	/**
	 * Dates from history items that have a non-empty fc_100km, each listed once, passed to the
	 * calendar picker on every refresh.
	 */
	private List<String> hasDataArray;
	/**
	 * One color per pie slice index. buildRenderer reads colors[i] for each slice, so a chart with
	 * more than four slices would index past this array.
	 */
	private final int[] colors = new int[] { R.color.activity_mile_summary_chart_fourthly,
			R.color.activity_mile_summary_chart_thrid,
			R.color.activity_mile_summary_chart_second, R.color.activity_mile_summary_chart_most };

	/**
	 * values, labelValues and labelTexts are parallel: the same index describes the same slice.
	 * They are cleared and refilled for each pie chart.
	 */
	private final List<Float> values = new ArrayList<Float>();
	private final List<String> labelValues = new ArrayList<String>();
	private final List<String> labelTexts = new ArrayList<String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so these two calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mile_summary);
		super.onCreate(savedInstanceState);

		// Any exception here is only printed, and initView still runs with the fields set so far.
		// A missing history extra ends here, because initHasData dereferences it.
		try {
			// The extra key is read exactly as spelled; a caller that uses a different key gets
			// the default, day mode.
			groupType = getIntent().getIntExtra("goupType", 1);
			beginDateStr = getIntent().getStringExtra("beginDateStr");
			if (beginDateStr != null) {
				// Kept for initView, which starts the selection on this date instead of today.
				mInitSelectDate = CommonUtil.yyyymmdd2Date(beginDateStr);
			}

			endDateStr = getIntent().getStringExtra("endDateStr");
			if (groupType != 1 && groupType != 2 && groupType != 3) {
				groupType = 1;
			}

			initHasData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	/**
	 * Reads the history response from the intent extras and adds the date of every item that has a
	 * value to hasDataArray.
	 */
	private void initHasData() {
		GetHistoryHaoyouResp m_HistoryHaoyouResp = (GetHistoryHaoyouResp) getIntent().getExtras()
				.getSerializable("HistoryHaoyouResp");

		List<HistoryItem> fc_info = m_HistoryHaoyouResp.fc_info();

		// Created lazily and never cleared, so calling this again only appends dates that are new.
		if (hasDataArray == null) {
			hasDataArray = new ArrayList<String>();
		}

		for (int i = 0; i < fc_info.size(); i++) {
			HistoryItem item = fc_info.get(i);
			// The contains check keeps the list free of duplicates, so a date with several items
			// is added once.
			if (!TextUtils.isEmpty(item.getFc_100km()) && !hasDataArray.contains(item.getDate())) {
				hasDataArray.add(item.getDate());
			}
		}
	}

	/**
	 * 请求里程汇总数据
	 */
	private void requestData() {
		// Loading is shown first; when both bounds are empty the method returns without making a
		// request, while a single non-empty bound is enough to send one.
		showLoading();
		if (TextUtils.isEmpty(beginDateStr) && TextUtils.isEmpty(endDateStr)) {
			return;
		}

		// 里程汇总接口
		GetDataUtil.getInstance(this).getMaSummaryData(
				new GetDataRespListener<MaSummary>() {

					@Override
					public void onResponseListener(MaSummary result, String Scode) {
						// The result is rendered before the loading indicator is hidden. The error
						// callback below only hides it, so the previous content stays on screen.
						handleData(result);
						hideLoading();
					}

					@Override
					public void onResponseWithErrowListener(MaSummary result,
							String Scode, int errorCode) {
						hideLoading();
					}

				}, beginDateStr, endDateStr);

	}

	private void handleData(MaSummary maSummary) {
		// Only a response with scode "0000" is rendered; a null response or any other code leaves
		// the current views unchanged.
		if (maSummary == null || !"0000".equals(maSummary.getScode())) {
			return;
		}

		List<MaSummaryItemValue> result = maSummary.getValues();

		// The total is written before the empty check, so it updates even when there are no items.
		tvMileSum.setText(maSummary.getMaSize() + "");

		lnlyDetail.removeAllViews();
		if (result != null && result.size() != 0) {
			mNoDataBg.setVisibility(View.GONE);
		} else {
			mNoDataBg.setVisibility(View.VISIBLE);
			// The message is chosen by groupType (day, week or month) and is shown both as a toast
			// and on the no-data background.
			String resString = "该日无数据";
			if (groupType == 1) {
				resString = "该日无数据";
			} else if (groupType == 2) {
				resString = "该周无数据";
			} else if (groupType == 3) {
				resString = "该月无数据";
			}
			Toast.makeText(MileageSummaryActivity.this, resString, Toast.LENGTH_SHORT).show();
			tvNodatabg.setText(resString);
			lnlyDetail.removeAllViews();
			lnlyDetail.setVisibility(View.GONE);
			return;
		}
		// While the day picker is open, the detail list stays hidden so it does not appear behind
		// it; closing the picker through the date title shows it again.
		if (calendarLayout.getVisibility() != View.VISIBLE) {
			lnlyDetail.setVisibility(View.VISIBLE);
		} else {
			lnlyDetail.setVisibility(View.GONE);
		}

		// Each item becomes one inflated row followed by a 1-pixel divider. Group rows use the
		// level-1 color and show name and value only; other rows use the level-2 color and show
		// name, value and percent.
		for (int i = 0; i < result.size(); i++) {
			View itemLayout = View.inflate(this, R.layout.item_mileage_summary, null);
			TextView tvLeft = (TextView) itemLayout.findViewById(R.id.tvLeft);
			TextView tvMiddle = (TextView) itemLayout.findViewById(R.id.tvMiddle);
			TextView tvRight = (TextView) itemLayout.findViewById(R.id.tvRight);

			MaSummaryItemValue value = result.get(i);
			if (value.isGroup()) {
				itemLayout.setBackgroundColor(getResources().getColor(
						R.color.fuel_consum_group_item_level1_color_default));
				tvLeft.setText(value.getName());
				tvMiddle.setVisibility(View.GONE);
				tvRight.setText(value.getValue());
			} else {
				itemLayout.setBackgroundColor(getResources().getColor(
						R.color.fuel_consum_group_item_level2_color_default));
				tvLeft.setText(value.getName());
				tvMiddle.setVisibility(View.VISIBLE);
				tvMiddle.setText(value.getValue());
				tvRight.setText(value.getPercent());
			}

			lnlyDetail.addView(itemLayout);
			View line = new View(this);
			line.setBackgroundColor(getResources().getColor(R.color.activity_mile_summary_line));
			LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lnlyDetail.addView(line, lineLp);

		}
		
		// getPieChartData splits the items into groups, and each group becomes one chart appended
		// below the rows.
		List<List<MaSummaryItemValue>> pieData = GetDataUtil.getInstance(this).getPieChartData(result);
		if (pieData != null) {
			for(int i=0;i<pieData.size();i++)
			{
				values.clear();
				labelValues.clear();
				labelTexts.clear();
				List<MaSummaryItemValue> treadList = pieData.get(i);
				for (int k = 0; k < treadList.size(); k++) {
					MaSummaryItemValue itemValue = treadList.get(k);
					if (itemValue.isGroup()) {
						// A group item supplies the chart title and adds no slice.
						pieTitle = itemValue.getName();//直接取标题
					} 
					else {
						String percent = itemValue.getPercent().trim();

						// 百分比为空时不显示标签
						if (!TextUtils.isEmpty(percent)) {
							// Text up to the percent sign becomes the slice value: "35.5%" gives
							// "35.5" and 35.5f. A non-empty percent must contain '%', because
							// substring(0, -1) throws.
							percent = percent.substring(0, percent.indexOf("%"));
							values.add(Float.parseFloat(percent));

							labelValues.add(percent);
							labelTexts.add(itemValue.getName());
						} else {
							// An empty percent still adds a zero slice with blank labels, so the
							// three lists stay aligned and later slices keep their color
							// positions.
							values.add(0f);
							labelValues.add("");
							labelTexts.add("");
						}
					}

				}

		
				CategorySeries tradeSeries = buildDataset(pieTitle, values, labelValues, labelTexts, "%");
				// The renderer gets one series renderer per slice, matching the series item count.
				DefaultRenderer tradeRenderer = buildRenderer(colors, tradeSeries.getItemCount());
				GraphicalView canvasTrade = ChartFactory.getPieChartView(this, tradeSeries,
						tradeRenderer);
				canvasTrade.setBackgroundColor(getResources().getColor(R.color.activity_mile_summary_chart_bg));
				
				// Only the first chart gets a 20dp transparent spacer that separates it from the
				// rows above.
				if (i == 0) {
					View bankView = new View(this);
					bankView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					LayoutParams bankViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2Px(MileageSummaryActivity.this, 20));
					lnlyDetail.addView(bankView,bankViewLp);
				}
				
				// Every chart is given a fixed height of 320dp across the full width.
				LayoutParams canvasTradeLp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2Px(MileageSummaryActivity.this, 320));
				lnlyDetail.addView(canvasTrade, canvasTradeLp);
		
			}
		
			
		}

	}

	/**
	 * Builds a category renderer to use the provided colors.
	 * 
	 * @param colors
	 *            the colors
	 * @param length
	 *            the number of series renderers
	 * @return the category renderer
	 */
	private DefaultRenderer buildRenderer(int[] colors, int length) {
		// All text sizes are given in dp and converted to pixels for the current screen density.
		int pieLabelValueUnitTextSize = DensityUtils.dp2Px(this, 16);
		int pieLabelValueTextSize = DensityUtils.dp2Px(this, 22);
		int pieLabelTextSize = DensityUtils.dp2Px(this, 15);
		int pieTitleTextSize = DensityUtils.dp2Px(this, 24);
		
		//设置饼图的边距
		int[] margins = {0, DensityUtils.dp2Px(this, 20), DensityUtils.dp2Px(this, 10), 0};
		
		DefaultRenderer renderer = new DefaultRenderer();
		// Slice i gets colors[i], so length must not exceed colors.length.
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(getResources().getColor(colors[i]));
			renderer.addSeriesRenderer(r);
		}

		renderer.setMargins(margins);

		// The title comes from the pieTitle field, not from a parameter, so it reflects the group
		// that handleData processed last.
		renderer.setChartTitle(pieTitle);
		renderer.setTitleColor(getResources().getColor(R.color.activity_mile_summary_chart_title));
		renderer.setLabelsColor(getResources().getColor(R.color.activity_mile_summary_chart_label));
		renderer.setLabelSpace(DensityUtils.dp2Px(this, 15));
        renderer.setLabelsTextSize(pieLabelTextSize);
		renderer.setChartTitleTextSize(pieTitleTextSize);
		renderer.setValueLabelsTextSize(pieLabelValueTextSize);
		renderer.setValueUnitsLabelsTextSize(pieLabelValueUnitTextSize);
		// Draws the pie at 0.6 of its default size.
		renderer.setScale(0.6f);
		
		renderer.setInScroll(true);
		renderer.setTitleSpace(DensityUtils.dp2Px(this, 15));
		
		// Zoom and pan are turned off, so touches on the chart do not move or scale it.
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);
		renderer.setZoomButtonsVisible(false);
		renderer.setShowLegend(false);
		return renderer;
	}

	/**
	 * Builds a category series using the provided values.
	 * 
	 * @param titles
	 *            the category series title
	 * @param datas
	 *            the value list
	 * @return the category series
	 */
	private CategorySeries buildDataset(String titles, List<Float> datas, List<String> labelValues,
			List<String> labelTexts, String labelValueUnit) {
		// A counter walks labelValues and labelTexts in step with datas, so both lists must be at
		// least as long as datas. For example, values [60, 40] with labels ["60", "40"] and texts
		// ["A", "B"] give two slices whose labels carry the given unit.
		CategorySeries series = new CategorySeries(titles);
		int i = 0;
		for (Float data : datas) {
			double value = data.floatValue();
			series.addLabelValues(labelValues.get(i));
			series.add(labelTexts.get(i++), value);
		}
		series.setLabelValueUnit(labelValueUnit);
		return series;
	}

	/**
	 * Looks up the views, sets up the date bounds and the picker, attaches listeners, and finally
	 * calls refreshDetail, which sends the first request.
	 */
	private void initView() {
		mNoDataBg = findViewById(R.id.nodatabg);
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("里程汇总");
		lnlyDetail = (LinearLayout) findViewById(R.id.lnlyDetail);
		tvNodatabg = (TextView) findViewById(R.id.tvNodatabg);

		bntDay = (Button) findViewById(R.id.bntDay);
		bntWeek = (Button) findViewById(R.id.bntWeek);
		bntMonth = (Button) findViewById(R.id.bntMonth);
		bntDay.setOnClickListener(groupTitleClickListener);
		bntWeek.setOnClickListener(groupTitleClickListener);
		bntMonth.setOnClickListener(groupTitleClickListener);

		dayPreButton = (ImageButton) findViewById(R.id.day_pre_button);
		bntTime = (LinearLayout) findViewById(R.id.bntTime);
		bntTime.setOnClickListener(dateSelectClickListener);
		tvSelectTime = (TextView) findViewById(R.id.tvSelectTime);
		tvMileSum = (TextView) findViewById(R.id.tvMileSum);
		dayNextButton = (ImageButton) findViewById(R.id.day_next_button);

		// The selection starts today unless an initial date came with the intent.
		selectCaledar = Calendar.getInstance();
		if (mInitSelectDate != null) {
			selectCaledar.setTime(mInitSelectDate);
		}
		selectTime = selectCaledar.getTime();
		startCaledar = Calendar.getInstance();
		endCaledar = Calendar.getInstance();

		weekCalendar = Calendar.getInstance();
		// The first day of the week is set before setTime, so WEEK_OF_YEAR and the Monday
		// arithmetic in refreshWeekDetail treat Monday as the start of the week.
		weekCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		weekCalendar.setTime(selectTime);

		monthCalendar = Calendar.getInstance();
		monthCalendar.setTime(selectTime);

		currentTime = new Date();
		currentTime.setHours(0);
		currentTime.setMinutes(0);
		currentTime.setSeconds(0);

		firstHadDateCaledar = Calendar.getInstance();
		// The default lower limit is one year before now.
		firstHadDateCaledar.add(Calendar.YEAR, -1);
		firstHadDateTime = firstHadDateCaledar.getTime();

		// An initial date older than a year moves the limit to one month before it, so the
		// selection stays reachable; a date 18 months back gives a limit 19 months back.
		if (selectTime.before(firstHadDateTime)) {
			firstHadDateCaledar.setTime(selectTime);
			firstHadDateCaledar.add(Calendar.MONTH, -1);
			firstHadDateTime = firstHadDateCaledar.getTime();
		}

		calendarLayout = findViewById(R.id.caleder_layout);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		// Needs tvSelectTime, currentTime and firstHadDateTime to be set already, because it
		// clamps the selection to them and shows it.
		refreshCaleder();
		dateTitleLayout = findViewById(R.id.date_title_layout);

		// A picked day closes the picker, sets both bounds to that day and requests its data.
		calendar.setOnDateSelectedListener(new OnDateSelectedListener() {

			@Override
			public void onDateSelected(Date date) {
				selectTime = date;
				selectCaledar.setTime(selectTime);
				calendarLayout.setVisibility(View.GONE);
				dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_before_select_day);
				tvSelectTime.setText(CommonUtil.date2ShowYYMMDD(selectTime));
				String formateDate = DateUtil.getdate(selectTime);
				beginDateStr = formateDate;
				endDateStr = beginDateStr;
				requestData();
			}
		});

		// The same two day arrows serve as previous and next in all three modes; the cal_ buttons
		// move the picker by month. All four go to onClick.
		dayPreButton = (ImageButton) findViewById(R.id.day_pre_button);
		dayNextButton = (ImageButton) findViewById(R.id.day_next_button);
		calPreButton = (ImageButton) findViewById(R.id.cal_pre_button);
		calNextButton = (ImageButton) findViewById(R.id.cal_next_button);

		dayPreButton.setOnClickListener(this);
		dayNextButton.setOnClickListener(this);
		calPreButton.setOnClickListener(this);
		calNextButton.setOnClickListener(this);

		refreshDetail(groupType);

		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		// Sliding the layout closes the activity.
		slidingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				MileageSummaryActivity.this.finish();
			}
		});

	}

	/**
	 * 更新显示详情
	 * 
	 * @param groupType
	 *            分组类型：1 按日，2 按周，3 按月
	 */
	private void refreshDetail(int groupType) {
		// The active mode's button gets white text on deep gray, the others deep gray on light
		// gray. Week and month modes also close the day picker.
		if (groupType == 1) { // 按日
			bntDay.setTextColor(getResources().getColor(R.color.white));
			bntDay.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			bntWeek.setTextColor(getResources().getColor(R.color.deep_gray));
			bntWeek.setBackgroundColor(getResources().getColor(R.color.light_gray));
			bntMonth.setTextColor(getResources().getColor(R.color.deep_gray));
			bntMonth.setBackgroundColor(getResources().getColor(R.color.light_gray));	
			refreshDayDetail();
		} else if (groupType == 2) { // 按周
			calendarLayout.setVisibility(View.GONE);
			dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_before_select_day);
			bntDay.setTextColor(getResources().getColor(R.color.deep_gray));
			bntDay.setBackgroundColor(getResources().getColor(R.color.light_gray));
			bntWeek.setTextColor(getResources().getColor(R.color.white));
			bntWeek.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			bntMonth.setTextColor(getResources().getColor(R.color.deep_gray));
			bntMonth.setBackgroundColor(getResources().getColor(R.color.light_gray));

			refreshWeekDetail();

		} else if (groupType == 3) { // 按月
			calendarLayout.setVisibility(View.GONE);
			dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_before_select_day);
			bntDay.setTextColor(getResources().getColor(R.color.deep_gray));
			bntDay.setBackgroundColor(getResources().getColor(R.color.light_gray));
			bntWeek.setTextColor(getResources().getColor(R.color.deep_gray));
			bntWeek.setBackgroundColor(getResources().getColor(R.color.light_gray));
			bntMonth.setTextColor(getResources().getColor(R.color.white));
			bntMonth.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			refreshMonthDetail();

		}
	}

	/**
	 * 显示日详情
	 */
	private void refreshDayDetail() {
		tvSelectTime.setText(CommonUtil.date2ShowYYMMDD(selectTime));
		// Day mode asks for a range of one day, with begin and end set to the same date.
		beginDateStr = DateUtil.getDate_yyyyMMdd(selectTime);
		endDateStr = beginDateStr;
		requestData();
	}

	/**
	 * 显示月详情
	 */
	private void refreshMonthDetail() {
		// Works on a clone, so monthCalendar keeps pointing at the chosen month.
		Calendar tempCalendar = (Calendar) monthCalendar.clone();

		// Calendar.MONTH is zero-based, so 1 is added for the label.
		int month = tempCalendar.get(Calendar.MONTH) + 1;
		int year = tempCalendar.get(Calendar.YEAR);
		String dateTo = "" + year + "年" + month + "月";
		tvSelectTime.setText(dateTo);
		// Moving to the next month, setting day 1 and stepping back a day gives the last day of
		// the shown month. For Jan 31: Feb 29 (clamped), then Feb 1, then Jan 31.
		tempCalendar.add(Calendar.MONTH, 1);
		tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
		tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
		// When that last day is today or later, the current month ends now instead of in the
		// future.
		if (tempCalendar.getTime().getTime() >= (currentTime.getTime() - 1000)) {
			tempCalendar.setTime(new Date());
		}

		String endDate = CommonUtil.getdateyyyyMMdd(tempCalendar.getTime());
		// The start is day 1 of the same month, because both branches above leave the calendar in
		// that month.
		tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
		String beginDate = CommonUtil.getdateyyyyMMdd(tempCalendar.getTime());
		beginDateStr = beginDate;
		endDateStr = endDate;

		requestData();
	}

	/**
	 * 显示周详情
	 */
	private void refreshWeekDetail() {
		// Works on a clone, so weekCalendar is not moved by the Monday arithmetic.
		Calendar tempC = (Calendar) weekCalendar.clone();

		int week = tempC.get(Calendar.WEEK_OF_YEAR);
		int month = tempC.get(Calendar.MONTH) + 1;
		int year = tempC.get(Calendar.YEAR);
		// Late-December days can fall in week 1 of the next year; for Monday 30 Dec 2024 the label
		// reads 2025 week 1.
		if (month == 12 && week == 1) {
			year = year + 1;
		}
		String dateTo = "" + year + "年" + week + "周";
		tvSelectTime.setText(dateTo);

		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting MONDAY gives the days
		// since Monday. Wednesday gives 4 - 2 = 2; Sunday gives -1, which is replaced by 6.
		int dayWeek = tempC.get(Calendar.DAY_OF_WEEK);

		int beginDay = dayWeek - Calendar.MONDAY;
		if (beginDay < 0) {
			beginDay = 6;
		}
		tempC.add(Calendar.DAY_OF_MONTH, beginDay * (-1));
		String beginDate = CommonUtil.getdateyyyyMMdd(tempC.getTime());
		// Monday plus six days is the Sunday that ends the week; an unfinished week is cut off at
		// now.
		tempC.add(Calendar.DAY_OF_MONTH, 6);
		if (tempC.getTime().getTime() >= (currentTime.getTime() - 1000)) {
			tempC.setTime(new Date());
		}
		String endDate = CommonUtil.getdateyyyyMMdd(tempC.getTime());
		beginDateStr = beginDate;
		endDateStr = endDate;
		requestData();

	}

	private final OnClickListener dateSelectClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The date title opens and closes the picker only in day mode. INVISIBLE keeps the
			// detail list's space while the picker is shown.
			if (groupType == 1) {
				if (calendarLayout.getVisibility() == View.GONE) {
					calendarLayout.setVisibility(View.VISIBLE);
					lnlyDetail.setVisibility(View.INVISIBLE);
					dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_after_select_day);
				} else {
					calendarLayout.setVisibility(View.GONE);
					lnlyDetail.setVisibility(View.VISIBLE);
					dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_before_select_day);
				}
			}
		}
	};

	private final OnClickListener groupTitleClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				if (view.getId() == R.id.bntDay) {
					// Tapping the mode that is already active returns without a request.
					if (groupType == 1)
						return;

					groupType = 1;
				} else if (view.getId() == R.id.bntWeek) {
					if (groupType == 2)
						return;

					groupType = 2;
				} else if (view.getId() == R.id.bntMonth) {
					if (groupType == 3)
						return;

					groupType = 3;
				} else {
					return;
				}

				refreshDetail(groupType);
			} catch (Exception e) {
				Log.e("error", "里程汇总。" + "groupTitleClickListener：" + e.getMessage());
			}

		}
	};

	@Override
	public void onClick(View v) {
		// In day mode all four arrows only move selectCaledar; the shared steps after the branches
		// clamp the move, redraw the picker and send the request.
		if (groupType == 1) {
			if (v.getId() == R.id.day_pre_button) {

				// selectTime is compared instead of selectCaledar, because refreshCaleder keeps
				// selectTime as the last clamped selection.
				if (selectTime.getTime() <= (firstHadDateTime.getTime() + 100)) {
					Toast.makeText(MileageSummaryActivity.this, "前面没有数据了", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				selectCaledar.add(Calendar.DATE, -1);

			} else if (v.getId() == R.id.day_next_button) {
				if (selectTime.getTime() >= (currentTime.getTime() - 1000)) {
					Toast.makeText(MileageSummaryActivity.this, "后面没有数据了", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				selectCaledar.add(Calendar.DATE, 1);

			} else if (v.getId() == R.id.cal_pre_button) {

				// refreshCaleder clamps the range start to firstHadDateTime + 1, which is below
				// the + 2 tolerance, so the month that contains the limit blocks any further
				// backward step.
				if (startCaledar.getTime().getTime() < (firstHadDateTime.getTime() + 2)) {
					Toast.makeText(MileageSummaryActivity.this, "前面没有数据了", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				selectCaledar.add(Calendar.MONTH, -1);

			} else if (v.getId() == R.id.cal_next_button) {

				// A range end after today only occurs once refreshCaleder has capped it at
				// tomorrow's midnight, meaning the shown month reaches today.
				if (endCaledar.getTime().after(currentTime)) {
					Toast.makeText(MileageSummaryActivity.this, "后面没有数据了", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				selectCaledar.add(Calendar.MONTH, 1);
			}
			// This applies the move to selectTime and clamps it before the date is formatted for
			// the request.
			refreshCaleder();
			String formateDate = CommonUtil.getdateyyyyMMdd(selectTime);
			beginDateStr = formateDate;
			endDateStr = beginDateStr;
			requestData();

		} else if (groupType == 2) {
			if (v.getId() == R.id.day_pre_button) {// 前一周

				// The week's anchor time is compared with the lower limit plus a 2 ms tolerance.
				if (weekCalendar.getTime().getTime() < (firstHadDateTime.getTime() + 2)) {
					Toast.makeText(MileageSummaryActivity.this, "前面没有数据了", Toast.LENGTH_SHORT)
							.show();
				} else {
					weekCalendar.add(Calendar.WEEK_OF_YEAR, -1);
					refreshWeekDetail();
				}

			} else if (v.getId() == R.id.day_next_button) {// 后一周

				// The next week may start no later than today.
				Calendar nextWeek = (Calendar) weekCalendar.clone();
				nextWeek.add(Calendar.WEEK_OF_YEAR, 1);
				// With Monday as the first day of the week, this lands on the Monday of the
				// following week.
				nextWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				if (nextWeek.getTime().getTime() >= (currentTime.getTime() + 24 * 60 * 60 * 1000 - 1000)) {
					Toast.makeText(MileageSummaryActivity.this, "后面没有数据了", Toast.LENGTH_SHORT)
							.show();
				} else {
					weekCalendar.add(Calendar.WEEK_OF_YEAR, 1);
					refreshWeekDetail();
				}
			}
		} else if (groupType == 3) {
			if (v.getId() == R.id.day_pre_button) {

				// The same lower-limit check as in week mode, using the month anchor.
				if (monthCalendar.getTime().getTime() < (firstHadDateTime.getTime() + 2)) {
					Toast.makeText(MileageSummaryActivity.this, "前面没有数据了", Toast.LENGTH_SHORT)
							.show();
				} else {
					monthCalendar.add(Calendar.MONTH, -1);
					refreshMonthDetail();
				}

			} else if (v.getId() == R.id.day_next_button) {
				Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.setTime(currentTime);

				// Comparing year and month fields ignores the time of day. If now is June, an
				// anchor of May may advance and an anchor of June may not.
				if (monthCalendar.get(Calendar.YEAR) > nowCalendar.get(Calendar.YEAR)
						|| (monthCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && monthCalendar
								.get(Calendar.MONTH) >= nowCalendar.get(Calendar.MONTH))) {
					Toast.makeText(MileageSummaryActivity.this, "后面没有数据了", Toast.LENGTH_SHORT)
							.show();
				} else {
					monthCalendar.add(Calendar.MONTH, 1);
					refreshMonthDetail();

				}
			}
		}
	}

	/**
	 * Rebuilds the picker range around selectCaledar and clamps both the range and the selection.
	 * For Feb 10 2024 the start is Feb 1 and the end is Feb 29 + 1, that is Mar 1.
	 */
	private void refreshCaleder() {
		startCaledar.setTime(selectCaledar.getTime());
		endCaledar.setTime(selectCaledar.getTime());
		startCaledar.set(Calendar.DAY_OF_MONTH, 1);
		endCaledar.set(Calendar.DAY_OF_MONTH, startCaledar.getActualMaximum(Calendar.DATE));
		endCaledar.add(Calendar.DAY_OF_MONTH, 1);

		selectTime = selectCaledar.getTime();
		startTime = startCaledar.getTime();
		endTime = endCaledar.getTime();
		if (selectTime.after(endTime)) {
			startCaledar.add(Calendar.MONTH, 1);
			endCaledar.add(Calendar.MONTH, 1);
		}

		// Dates returned by getTime are separate objects, so after a Date is changed it is copied
		// back into its calendar.
		if (startTime.before(firstHadDateTime)) {
			startTime.setTime(firstHadDateTime.getTime() + 1);
			startCaledar.setTime(startTime);
		}
		// When the clamped start lies past the month end, the end moves one month later.
		if (endTime.before(startTime)) {
			endCaledar.add(Calendar.MONTH, 1);
			endTime = endCaledar.getTime();
		}

		// The picker never extends past tomorrow's midnight, so days after today cannot be picked.
		if (endTime.after(currentTime)) {
			endTime = new Date(currentTime.getTime() + 24 * 60 * 60 * 1000);
			endCaledar.setTime(endTime);
		}

		// A selection outside the final range is pulled back inside it: it lands just after the
		// start, or on today's midnight.
		if (selectTime.before(startTime)) {
			selectTime.setTime(startTime.getTime() + 1);
			selectCaledar.setTime(selectTime);
		}
		if (selectTime.getTime() >= currentTime.getTime() + 24 * 60 * 60 * 1000) {
			selectTime.setTime(currentTime.getTime());
			selectCaledar.setTime(selectTime);
		}

		tvSelectTime.setText(CommonUtil.date2ShowYYMMDD(selectTime));

		try {
			// A failure to initialize the picker is logged, not thrown, so the screen stays open
			// with the earlier calendar.
			calendar.init(selectTime, startTime, endTime, hasDataArray);
		} catch (Exception e) {
			Log.e("error", "初始化日历发生错误:" + e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// Finishing and then passing 0 and 0 to overridePendingTransition closes the screen
		// without a transition animation.
		super.finish();
		overridePendingTransition(0, 0);

	}

}
