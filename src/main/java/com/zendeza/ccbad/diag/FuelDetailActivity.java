/*
 * Shows fuel-consumption details for one day, week or month, with a summary bar and, in day mode,
 * a month calendar for picking a date. onCreate reads the start date, the history response and the
 * mode from the launching intent, then initView sets up the calendars and triggers the first
 * request. Each mode turns its own calendar into a begin/end yyyyMMdd range and sends it through
 * getDetailData, with this activity as the listener. onResponseListener flattens the reply into
 * adapter rows, sums the totals and then fetches mileage snapshots. groupType decides which
 * calendar the previous/next buttons move, and beginDateStr/endDateStr hold the range that the
 * mileage-summary button forwards.
 */
package com.zendeza.ccbad.diag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.timessquare.CalendarPickerView;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.adapter.FuelConsumptionListAdapter;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindGroupResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindItemResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindListResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindResp;
import com.zendeza.ccbad.diag.modle.GetHistoryHaoyouResp;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements GetDataRespListener so getDetailData can pass the activity itself; replies arrive in
 * onResponseListener or onResponseWithErrowListener on this instance.
 */
public class FuelDetailActivity extends BaseActivity implements View.OnClickListener, GetDataRespListener<FuelConsumptionRemindResp>{

	private final Context mContext = this;
	private final String title = "详情";
	// 显示日，周，月的哪一个,日为 1，周为 2，月为 3。根据选项显示
	private int groupType = 1;
	/**
	 * selectCaledar drives day mode, weekCalendar and monthCalendar drive the other two modes,
	 * startCaledar/endCaledar bound the day picker, and firstHadDateCaledar marks the earliest
	 * date the buttons may reach.
	 */
	private Calendar selectCaledar,startCaledar,endCaledar,firstHadDateCaledar,monthCalendar,weekCalendar;
	private ImageButton dayPreButton,dayNextButton,calPreButton,calNextButton;
	/**
	 * currentTime is set in initView to today's midnight and is the upper limit for every
	 * next-button check.
	 */
	private Date selectTime,startTime,endTime,firstHadDateTime,currentTime;
	private CalendarPickerView calendar;
	private View calendarLayout,dateTitleLayout;
	private Button bntDay,bntWeek,bntMonth,bntTime,btnRight;
	private TextView titleText;
	// 是否开启耗友教程
	private final boolean isFirstOpen = false;
	/**
	 * Intent extra keys: GROUP_TYPE, INIT_DATE and HISTORY_FUEL are read in onCreate, and
	 * GROUP_TYPE, BEGINE_DATE, END_DATE and HISTORY_FUEL are written when MileageSummaryActivity
	 * is launched.
	 */
	public static final String GROUP_TYPE = "goupType";
	public static final String INIT_DATE = "date";
	public static final String HISTORY_FUEL = "HistoryHaoyouResp";
	public static final String BEGINE_DATE = "beginDateStr";
	public static final String END_DATE = "endDateStr";
	public static final String VIEW_TYPE = "viewType";
	private Date mInitSelectDate;
	private boolean isTitleVisibility = false;
	private GetHistoryHaoyouResp historyHaoYouResp;
	// 用于显示日周月合计信息
	private LinearLayout lnlySum;
	// 合计信息控件
	private TextView tvTravelLen,tvTravelMa,tvFc,tvEcost;
	private String beginDateStr;
	private String endDateStr;
	private ExpandableListView expLiView;
	private FuelConsumptionListAdapter adapter;
	/**
	 * Distinct dates whose history entry has a non-empty fc_100km; refreshCaleder passes them to
	 * the picker.
	 */
	private List<String> hasDataArray;
	/**
	 * Days of the latest response; set to null when handling a response fails, and read by
	 * dateSelectClickListener to decide whether the no-data background shows.
	 */
	private List<FuelConsumptionRemindItemResp> mDataList;
	private View mNoDataBg;
	private TextView tvNodatabg;
	private SharedPreferencesUtil mShareduUtil;
	/**
	 * Preference key that hideFirstOpenView sets to false.
	 */
	private static String HAOYOU_DETAIL_FIRST_OPEN = "haoyou_detail_first_open";
	// 用于显示耗友介绍tip
	private LinearLayout haoyouDetailFirstOpen;
	
	protected SlidingFinishLayout slidingFinishLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView adds content, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fuel_detail);
		super.onCreate(savedInstanceState);
		
		// A failure here, such as missing extras or a null history response, is only printed;
		// initView still runs with whatever fields were set before the failure.
		try {
			mShareduUtil = new SharedPreferencesUtil(mContext);
			Bundle extras = getIntent().getExtras();
			mInitSelectDate = CommonUtil.yyyymmdd2Date(extras.getString(INIT_DATE));
			historyHaoYouResp = (GetHistoryHaoyouResp)extras.getSerializable(HISTORY_FUEL);
			// getInt returns 0 when the key is absent, so a missing or unknown mode such as 0 or 5
			// falls back to day mode (1).
			groupType = extras.getInt(GROUP_TYPE);
			if(groupType != 1 && groupType != 2 && groupType != 3){
				groupType = 1;
			}
			setTitleVisibleByGroupType(groupType);
			initHasData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		EventFactory.getInstance().produceEvent("test_oil_statistics");
	}

	/**
	 * Builds hasDataArray from the history response. For example, entries (d1,"7.5"), (d1,"8") and
	 * (d2,"") give [d1]: the duplicate is skipped by contains and the empty value is ignored.
	 */
	private void initHasData(){
		List<HistoryItem> fc_info = historyHaoYouResp.fc_info();
		if(hasDataArray == null){
			hasDataArray = new ArrayList<String>();
		}
		for(int i=0;i<fc_info.size();i++){
			HistoryItem item = fc_info.get(i);
			if (!TextUtils.isEmpty(item.getFc_100km())
					&& !hasDataArray.contains(item.getDate())) {
				hasDataArray.add(item.getDate());
			}
		}
	}
	
	private void initFirstOpenData(){
	}
	
	/**
	 * Hides the tip overlay and stores false under HAOYOU_DETAIL_FIRST_OPEN.
	 */
	private void hideFirstOpenView(){
		haoyouDetailFirstOpen.setVisibility(View.GONE);
		mShareduUtil.saveBoolean(HAOYOU_DETAIL_FIRST_OPEN, false);
	}
	
	/**
	 * Binds the views, prepares the calendars and listeners, and ends by calling refreshDetail,
	 * which sends the first data request for the current mode.
	 */
	private void initView(){
		btnRight = (Button)findViewById(R.id.right_btn);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("里程汇总");
		btnRight.setPadding(8, 0, 8, 0);
		// The extras are read at click time, so the summary screen gets the mode and range of the
		// latest request.
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MileageSummaryActivity.class);
				intent.putExtra(GROUP_TYPE, groupType);
				intent.putExtra(BEGINE_DATE, beginDateStr);
				intent.putExtra(END_DATE, endDateStr);
				intent.putExtra(HISTORY_FUEL, historyHaoYouResp);
				GeneralUtil.startActivityWithAnimIn(mContext, intent);
			}
		});
		mNoDataBg = findViewById(R.id.nodatabg);
		titleText = (TextView)findViewById(R.id.tvTitle);
		tvNodatabg = (TextView)findViewById(R.id.tvNodatabg);
		bntDay = (Button)findViewById(R.id.bntDay);
		bntWeek = (Button)findViewById(R.id.bntWeek);
		bntMonth = (Button)findViewById(R.id.bntMonth);
		bntDay.setOnClickListener(groupTitleClickListener);
		bntWeek.setOnClickListener(groupTitleClickListener);
		bntMonth.setOnClickListener(groupTitleClickListener);
		
		dayPreButton = (ImageButton)findViewById(R.id.day_pre_button);
		
		bntTime = (Button)findViewById(R.id.bntTime);
		bntTime.setOnClickListener(dateSelectClickListener);
		
		dayNextButton = (ImageButton)findViewById(R.id.day_next_button);
		
		expLiView = (ExpandableListView)findViewById(R.id.fuel_detail_expanddrag_list);
		// The adapter starts without data; refreshData fills it once a response arrives.
		adapter = new FuelConsumptionListAdapter(mContext, null, expLiView);
		expLiView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// 合计相关
		lnlySum = (LinearLayout)findViewById(R.id.lnlySum);
		tvTravelLen = (TextView)findViewById(R.id.tvTravelLen);
		tvTravelMa = (TextView)findViewById(R.id.tvTravelMa);
		tvFc = (TextView)findViewById(R.id.tvFc);
		tvEcost = (TextView)findViewById(R.id.tvEcost);
		
		/**
		 * 设置日历
		 */
		selectCaledar = Calendar.getInstance();
		// With no valid INIT_DATE, the selection stays at the current moment.
		if(mInitSelectDate != null){
			selectCaledar.setTime(mInitSelectDate);
		}
		selectTime = selectCaledar.getTime();
		startCaledar = Calendar.getInstance();
		endCaledar = Calendar.getInstance();
		weekCalendar = Calendar.getInstance();
		// A Monday-first week makes WEEK_OF_YEAR in refreshWeekDetail count Monday-based weeks.
		weekCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		weekCalendar.setTime(selectTime);
		monthCalendar = Calendar.getInstance();
		monthCalendar.setTime(selectTime);
		
		// 今天零点
		currentTime = new Date();
		currentTime.setHours(0);
		currentTime.setMinutes(0);
		currentTime.setSeconds(0);
		
		// 初始化存在数据的第一天
		firstHadDateCaledar = Calendar.getInstance();
		firstHadDateCaledar.add(Calendar.YEAR, -1);
		firstHadDateTime = firstHadDateCaledar.getTime();
		if(selectTime.before(firstHadDateTime)){
			firstHadDateCaledar.setTime(selectTime);
			firstHadDateCaledar.add(Calendar.MONTH, -1);
			firstHadDateTime = firstHadDateCaledar.getTime();
		}
		calendarLayout = findViewById(R.id.caleder_layout);
		calendar = (CalendarPickerView)findViewById(R.id.calendar_view);
		// Needs selectCaledar, startCaledar, endCaledar, firstHadDateTime, currentTime, bntTime
		// and calendar to be set already, which the steps above ensure.
		refreshCaleder();
		dateTitleLayout = findViewById(R.id.date_title_layout);
		// Picking a day closes the picker, shows the list again and requests that single day as
		// both begin and end.
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				selectTime = date;
				selectCaledar.setTime(selectTime);
				calendarLayout.setVisibility(View.GONE);
				expLiView.setVisibility(View.VISIBLE);
				dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_before_select_day);
				bntTime.setText(CommonUtil.date2ShowYYMMDD(selectTime));
				String date_str = DateUtil.getdate(selectTime);
				beginDateStr = date_str;
				endDateStr = beginDateStr;
				getDetailData(date_str, date_str);
				EventFactory.getInstance().produceEvent("test_oil_statistics_choseday");
			}
		});
		dayPreButton = (ImageButton)findViewById(R.id.day_pre_button);
		dayNextButton = (ImageButton)findViewById(R.id.day_next_button);
		calPreButton = (ImageButton)findViewById(R.id.cal_pre_button);
		calNextButton = (ImageButton)findViewById(R.id.cal_next_button);
		dayPreButton.setOnClickListener(this);
		dayNextButton.setOnClickListener(this);
		calPreButton.setOnClickListener(this);
		calNextButton.setOnClickListener(this);
		
		// 耗友教程
		haoyouDetailFirstOpen = (LinearLayout) findViewById(R.id.haoyouDetailFirstOpen);
		// Tip clicks go to onClick, where day mode returns early for this id.
		haoyouDetailFirstOpen.setOnClickListener(this);

		// tip背景色调为半透
		haoyouDetailFirstOpen.getBackground().setAlpha(150);
		haoyouDetailFirstOpen.invalidate();
		
		// Issues the first request; every view it touches has been bound above.
		refreshDetail(groupType);
		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
        // Swiping the layout away closes the activity.
        slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {

            @Override
            public void onSildingFinish() {
                finish();
            }
        });
	}
	
	/**
	 * Week and month views show a title per row, and day view does not; refreshData passes this
	 * flag to the adapter.
	 */
	private void setTitleVisibleByGroupType(int groupType){
		if(groupType == 1){
			isTitleVisibility = false;
		} else {
			isTitleVisibility = true;
		}
	}
	
	
	/**
	 * Highlights the chosen tab with white text on deep gray, greys out the other two, sets the
	 * title and delegates to the mode's refresh method. Week and month also close the day picker,
	 * since only day mode uses it.
	 */
	private void refreshDetail(int groupType){
		expLiView.setVisibility(View.VISIBLE);
		lnlySum.setVisibility(View.VISIBLE);
		if(groupType == 1){
			bntDay.setTextColor(getResources().getColor(R.color.white));
			bntDay.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			bntWeek.setTextColor(getResources().getColor(R.color.deep_gray));
			bntWeek.setBackgroundColor(getResources().getColor(R.color.light_gray));
			bntMonth.setTextColor(getResources().getColor(R.color.deep_gray));
			bntMonth.setBackgroundColor(getResources().getColor(R.color.light_gray));
			titleText.setText("日详情");
			refreshDayDetail();
		}else if(groupType == 2){
			calendarLayout.setVisibility(View.GONE);
			dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_before_select_day);
			bntDay.setTextColor(getResources().getColor(R.color.deep_gray));
			bntDay.setBackgroundColor(getResources().getColor(R.color.light_gray));
			bntWeek.setTextColor(getResources().getColor(R.color.white));
			bntWeek.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			bntMonth.setTextColor(getResources().getColor(R.color.deep_gray));
			bntMonth.setBackgroundColor(getResources().getColor(R.color.light_gray));
			titleText.setText("周详情");
			refreshWeekDetail();
		}else if(groupType == 3){
			calendarLayout.setVisibility(View.GONE);
			dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_before_select_day);
			bntDay.setTextColor(getResources().getColor(R.color.deep_gray));
			bntDay.setBackgroundColor(getResources().getColor(R.color.light_gray));
			bntWeek.setTextColor(getResources().getColor(R.color.deep_gray));
			bntWeek.setBackgroundColor(getResources().getColor(R.color.light_gray));
			bntMonth.setTextColor(getResources().getColor(R.color.white));
			bntMonth.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			titleText.setText("月详情");
			refreshMonthDetail();
		}
	}

	/**
	 * 刷新单天的详细数据
	 */
	private void refreshDayDetail(){
		// The request uses CommonUtil's yyyyMMdd format, and the stored range uses
		// DateUtil.getDate_yyyyMMdd.
		bntTime.setText(CommonUtil.date2ShowYYMMDD(selectTime));
		getDetailData(CommonUtil.getdateyyyyMMdd(selectTime),CommonUtil.getdateyyyyMMdd(selectTime));
		beginDateStr = DateUtil.getDate_yyyyMMdd(selectTime);
		endDateStr = beginDateStr;
	}

	/** 刷新月详情 */
	private void refreshMonthDetail() {
		Calendar aCalendar = (Calendar) monthCalendar.clone();
		String month = aCalendar.get(Calendar.YEAR) + "年"
				+ (aCalendar.get(Calendar.MONTH) + 1) + "月";
		bntTime.setText(month);
		aCalendar.add(Calendar.MONTH, 1);
		aCalendar.set(Calendar.DAY_OF_MONTH, 1);
		aCalendar.add(Calendar.DAY_OF_MONTH, -1);

		String endDate;
		if (aCalendar.getTime().getTime() >= (currentTime.getTime() - 1000)) {
			// 当月的结束日期取当天
			aCalendar.setTime(new Date());
		}
		endDate = CommonUtil.getdateyyyyMMdd(aCalendar.getTime());

		aCalendar.set(Calendar.DAY_OF_MONTH, 1);
		String startDate = CommonUtil.getdateyyyyMMdd(aCalendar.getTime());
		beginDateStr = startDate;
		endDateStr = endDate;
		getDetailData(startDate, endDate);
	}

	/**
	 * A December date that falls in week 1 of the following year is labelled with the next year.
	 * DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so a Wednesday (4) steps back 2 days. A
	 * Sunday gives -1, which becomes 6 and reaches the Monday before it. Six days later is Sunday,
	 * capped at today.
	 */
	private void refreshWeekDetail() {
		Calendar aCalendar = (Calendar)weekCalendar.clone();
		int week = aCalendar.get(Calendar.WEEK_OF_YEAR);
		int month = aCalendar.get(Calendar.MONTH) + 1;
		int year = aCalendar.get(Calendar.YEAR);
		/*12月中属于下一年第一周时，年份加一*/
		if(month == 12 && week == 1){
			year +=1;
		}
		String weekString;
		weekString = year + "年" + week + "周";
		bntTime.setText(weekString);
		int weekDay = aCalendar.get(Calendar.DAY_OF_WEEK);
		int minDay = weekDay - Calendar.MONDAY;
		if (minDay < 0) {
			minDay = 6;
		}
		aCalendar.add(Calendar.DAY_OF_MONTH, minDay * -1);
		String minDate = CommonUtil.getdateyyyyMMdd(aCalendar.getTime());
		aCalendar.add(Calendar.DAY_OF_MONTH, 6);
		String maxDate;
		if (aCalendar.getTime().getTime() >= ((currentTime.getTime()) - 1000)) {
			// 当周的结束日期取当天
			aCalendar.setTime(new Date());
		}
		maxDate = CommonUtil.getdateyyyyMMdd(aCalendar.getTime());
		beginDateStr = minDate;
		endDateStr = maxDate;
		getDetailData(minDate, maxDate);
	}
	
	/**
	 * 请求指定日期范围内的油耗详情
	 */
	private void getDetailData(String beginDate,String endDate) {
		showLoading();
		try {
			GetDataUtil.getInstance(mContext).getFuelDetailData("VC1003", beginDate, endDate, this);
		} catch (Exception e) {
			Log.e("error","获取VC接口数据出错："+e.getMessage());
		}
	}

	/**
	 * In day mode the four arrows move selectCaledar by a day or a month, and refreshCaleder then
	 * re-clamps the selection before a one-day request. Week and month modes move their own
	 * calendar by one step and call their refresh method, so each mode keeps its own position.
	 */
	@Override
	public void onClick(View v) {
		if(groupType == 1){
			if(v.getId() == R.id.day_pre_button){
				// refreshCaleder clamps the start to firstHadDateTime + 1 and the selection to
				// start + 1, so a selection on the first allowed day sits 2 ms past the limit; 2
				// <= 100 stops it.
				if(selectTime.getTime() <= (firstHadDateTime.getTime() + 100)){
					Toast.makeText(this, "前面没有数据了", Toast.LENGTH_SHORT).show();
					return;
				}
				selectCaledar.add(Calendar.DATE, -1);
				EventFactory.getInstance().produceEvent("test_oil_statistics_lastday");
			}else if(v.getId() == R.id.day_next_button){
				if(selectTime.getTime() >= (currentTime.getTime() - 1000)){
					Toast.makeText(this, "后面没有数据了", Toast.LENGTH_SHORT).show();
					return;
				}
				selectCaledar.add(Calendar.DATE, 1);
				EventFactory.getInstance().produceEvent("test_oil_statistics_nextday");
			}else if(v.getId() == R.id.cal_pre_button){
				// A clamped start sits at firstHadDateTime + 1, which is below the + 2 limit, so
				// the earliest month cannot be left backwards.
				if((startCaledar.getTime().getTime()) < (firstHadDateTime.getTime() + 2)){
					Toast.makeText(this, "前面没有数据了", Toast.LENGTH_SHORT).show();
					return;
				}
				selectCaledar.add(Calendar.MONTH, -1);
			}else if(v.getId() == R.id.cal_next_button){
				// refreshCaleder caps the end at tomorrow's midnight, which is after currentTime,
				// so the current month blocks moving forward.
				if(endCaledar.getTime().after(currentTime)){
					Toast.makeText(this, "后面没有数据了", Toast.LENGTH_SHORT).show();
					return;
				}
				selectCaledar.add(Calendar.MONTH, 1);
			}else if(v.getId() == R.id.haoyouDetailFirstOpen){
				return;
			}
			refreshCaleder();
			String date_str = CommonUtil.getdateyyyyMMdd(selectTime);
			beginDateStr = date_str;
			endDateStr = beginDateStr;
			getDetailData(date_str, date_str);
		}else if(groupType == 2){
			if(v.getId() == R.id.day_pre_button){
				if(weekCalendar.getTime().getTime() < (firstHadDateTime.getTime()+2)){
					Toast.makeText(this, "前面没有数据了", Toast.LENGTH_SHORT).show();
				}else{
					weekCalendar.add(Calendar.WEEK_OF_YEAR, -1);
					refreshWeekDetail();
					EventFactory.getInstance().produceEvent("test_oil_statistics_lastweek");
				}
			}else if(v.getId() == R.id.day_next_button){
				// The next week may start no later than today.
				Calendar nextWeek = (Calendar)weekCalendar.clone();
				nextWeek.add(Calendar.WEEK_OF_YEAR, 1);
				nextWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				// The limit is tomorrow's midnight minus one second. If today is the next week's
				// Monday, that Monday (with the selection's time of day) is still below the limit,
				// so the move is allowed.
				if(nextWeek.getTime().getTime() >= (currentTime.getTime() + 24*3600*1000 - 1000)){
					Toast.makeText(this, "后面没有数据了", Toast.LENGTH_SHORT).show();
					return;
				}else{
					weekCalendar.add(Calendar.WEEK_OF_YEAR, 1);
					refreshWeekDetail();
					EventFactory.getInstance().produceEvent("test_oil_statistics_nextweek");
				}
			}
		}else if(groupType == 3){
			if(v.getId() == R.id.day_pre_button){
				if(monthCalendar.getTime().getTime() < (firstHadDateTime.getTime() + 2)){
					Toast.makeText(this, "前面没有数据了", Toast.LENGTH_SHORT).show();
				}else{
					monthCalendar.add(Calendar.MONTH, -1);
					refreshMonthDetail();
					EventFactory.getInstance().produceEvent("test_oil_statistics_lastmonth");
				}
			}else if(v.getId() == R.id.day_next_button){
				Calendar aCalendar = Calendar.getInstance();
				aCalendar.setTime(currentTime);
				// Moves forward only if monthCalendar is in an earlier year, or in the same year
				// with an earlier month; in the current month the toast shows instead.
				if(monthCalendar.get(Calendar.YEAR) <= aCalendar.get(Calendar.YEAR)
						&& ((monthCalendar.get(Calendar.YEAR) != aCalendar.get(Calendar.YEAR))
								|| (monthCalendar.get(Calendar.MONTH) < aCalendar.get(Calendar.MONTH)))){
					monthCalendar.add(Calendar.MONTH, 1);
					refreshMonthDetail();
					EventFactory.getInstance().produceEvent("test_oil_statistics_nextmonth");
				} else {
					Toast.makeText(this, "后面没有数据了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 初始化日历,把选中日期和显示范围限制在有数据的范围之内
	 */
	private void refreshCaleder(){
		startCaledar.setTime(selectCaledar.getTime());
		endCaledar.setTime(selectCaledar.getTime());
		startCaledar.set(Calendar.DAY_OF_MONTH, 1);
		endCaledar.set(Calendar.DAY_OF_MONTH, startCaledar.getActualMaximum(Calendar.DATE));
		endCaledar.add(Calendar.DAY_OF_MONTH, 1);
		
		// 时间对比
		selectTime = selectCaledar.getTime();
		startTime = startCaledar.getTime();
		endTime = endCaledar.getTime();
		
		if(selectTime.after(endTime)){
			startCaledar.add(Calendar.MONTH, 1);
			endCaledar.add(Calendar.MONTH, 1);
		}
		// Writes into the Date returned by getTime, then copies it back into startCaledar so both
		// agree.
		if(startTime.before(firstHadDateTime)){
			startTime.setTime(firstHadDateTime.getTime() + 1);
			startCaledar.setTime(startTime);
		}
		// If the start was pushed past the month's end, the end moves a month later so the range
		// is not empty.
		if(endTime.before(startTime)){
			endCaledar.add(Calendar.MONTH, 1);
			endTime = endCaledar.getTime();
		}
		// Tomorrow's midnight as the end keeps today as the last day offered.
		if(endTime.after(currentTime)){
			endTime = new Date(currentTime.getTime() + 24*3600*1000);
			endCaledar.setTime(endTime);
		}
		if(selectTime.before(startTime)){
			selectTime.setTime(startTime.getTime() + 1);
			selectCaledar.setTime(selectTime);
		}
		// A selection at or after tomorrow's midnight, which the picker does not offer, moves to
		// today's midnight, so today stays selectable.
		if(selectTime.getTime() >= currentTime.getTime() + 24*3600*1000){
			selectTime.setTime(currentTime.getTime());
			selectCaledar.setTime(selectTime);
		}
		bntTime.setText(CommonUtil.date2ShowYYMMDD(selectTime));
		try {
			// Any exception from the picker is only logged, so the rest of the screen stays
			// usable.
			calendar.init(selectTime, startTime, endTime,hasDataArray);
		} catch (Exception e) {
			Log.e("error","初始化日历发生错误:" + e.getMessage());
		}
	}
	
	/**
	 * Only day mode reacts. Opening the picker hides the list, the summary and the no-data
	 * background. Closing it shows the list and summary again, and shows the no-data background
	 * only when mDataList is null or empty.
	 */
	private final View.OnClickListener dateSelectClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(groupType == 1){
				if(calendarLayout.getVisibility() == View.GONE){
					calendarLayout.setVisibility(View.VISIBLE);
					expLiView.setVisibility(View.GONE);
					lnlySum.setVisibility(View.GONE);
					mNoDataBg.setVisibility(View.GONE);
					dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_after_select_day);
				} else {
					calendarLayout.setVisibility(View.GONE);
					expLiView.setVisibility(View.VISIBLE);
					lnlySum.setVisibility(View.VISIBLE);
					if (mDataList == null || mDataList.size() == 0) {
						mNoDataBg.setVisibility(View.VISIBLE);
					}else{
						mNoDataBg.setVisibility(View.GONE);
					}
					dateTitleLayout.setBackgroundResource(R.drawable.fuel_detail_before_select_day);
				}
			}
		}
	};
	
	/**
	 * Clicking the active tab does nothing. A switch updates groupType and the title flag, and
	 * refreshDetail then requests data for the new mode's own calendar position.
	 */
	private final View.OnClickListener groupTitleClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				if(v.getId() == R.id.bntDay){
					if(groupType == 1){
						return;
					}
					EventFactory.getInstance().produceEvent("test_oil_statistics_day");
					groupType = 1;
				} else if(v.getId() == R.id.bntWeek){
					if(groupType == 2){
						return;
					}
					EventFactory.getInstance().produceEvent("test_oil_statistics_week");
					groupType = 2;
				} else if(v.getId() == R.id.bntMonth){
					if(groupType == 3){
						return;
					}
					EventFactory.getInstance().produceEvent("test_oil_statistics_month");
					groupType = 3;
				} else {
					return;
				}
				setTitleVisibleByGroupType(groupType);
				refreshDetail(groupType);
			} catch (Exception e) {
				Log.e("error","油耗详情。groupTitleClickListener："+e.getMessage());
			}
		}
	};
	
	/**
	 * 点击返回键监听
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Empty data shows a day, week or month toast and no-data text, with the day texts as the
	 * default. Non-empty data hides the no-data background. After refreshData, the summary and
	 * no-data background appear only while the picker is closed. A null result or an unparsable
	 * number ends in the catch, which shows error -1 and clears mDataList.
	 */
	@Override
	public void onResponseListener(FuelConsumptionRemindResp result,
			String code) {
		hideLoading();
		try {
			mDataList = result.getMa_info();
			if(mDataList.size() > 0){
				initFirstOpenData();
			}
			if (mDataList == null || mDataList.size() == 0) {
				String text = "该日无数据详情";
				String nodataText = "没该日详情";
				if(groupType == 1){
					text = "该日无数据详情";
					nodataText = "没该日详情";
				}else if(groupType == 2){
					text = "该周无数据详情";
					nodataText = "没该周详情";
				}else if(groupType == 3){
					text = "该月无数据详情";
					nodataText = "没该月详情";
				}
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				tvNodatabg.setText(nodataText);
			} else {
				mNoDataBg.setVisibility(View.GONE);
				lnlySum.setVisibility(View.GONE);
			}
			refreshData(result);
			if(result != null && result.getMa_info().size() > 0){
				// Mileage snapshots are requested only when the reply contains at least one day.
				getMedalData();
			}
			if(calendarLayout.getVisibility() != View.VISIBLE){
				lnlySum.setVisibility(View.VISIBLE);
				if (mDataList == null || mDataList.size() == 0) {
					mNoDataBg.setVisibility(View.VISIBLE);
				}
			} else {
				lnlySum.setVisibility(View.GONE);
				mNoDataBg.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			showErrow(-1);
			mDataList = null;
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据
	 * @param result
	 */
	private void refreshData(FuelConsumptionRemindResp result){
		if(result != null){
			
			long travelLen = 0;
			double travelMa = 0,fc = 0,ecost = 0;
			List<FuelConsumptionRemindGroupResp> dataList = new ArrayList<FuelConsumptionRemindGroupResp>();
			for(int i=0;i<result.getMa_info().size();i++){
				FuelConsumptionRemindItemResp item = result.getMa_info().get(i);
				String date = item.getDate();
				for(int j=0;j<item.getList().size();j++){
					FuelConsumptionRemindListResp listItem = item.getList().get(j);
					FuelConsumptionRemindGroupResp groupResp = new FuelConsumptionRemindGroupResp();
					groupResp.setDate(date);
					groupResp.setEnd_time(listItem.getEnd_time());
					groupResp.setFc(listItem.getFc());
					groupResp.setFc_p100(listItem.getFc_p100());
					groupResp.setFuel_cost(listItem.getFuel_cost());
					groupResp.setId(listItem.getId());
					groupResp.setMa_len(listItem.getMa_len());
					groupResp.setMark(listItem.getMark());
					groupResp.setName(listItem.getName());
					groupResp.setRemark(listItem.getRemark());
					groupResp.setStart_time(listItem.getStart_time());
					groupResp.setDetail(listItem.getDetail());
					groupResp.setTravel_len(listItem.getTravel_len());
					dataList.add(groupResp);
					
					travelLen += Long.parseLong(listItem.getTravel_len());
					travelMa += Double.parseDouble(listItem.getMa_len());
					fc += Double.parseDouble(listItem.getFc());
					ecost += Double.parseDouble(listItem.getFuel_cost());
				}
			}
			
			// The title flag is set before the data, so the rows render with the current mode's
			// setting.
			adapter.setTitleVisibility(isTitleVisibility);
			adapter.setData(dataList);
			adapter.notifyDataSetChanged();
			
			// travelLen is summed as a long and formatted by DateUtil.convertChineseFormatTime;
			// distance keeps two decimals, fuel two decimals and cost one decimal.
			tvTravelLen.setText(DateUtil.convertChineseFormatTime(travelLen));
			tvTravelMa.setText(String.format("%.2f", travelMa) + "KM");
			tvFc.setText(String.format("%.2f", fc) + "L");
			tvEcost.setText("￥" + String.format("%.1f", ecost));
		}
	}

	/**
	 * Shows the error code and hides the loading indicator, leaving the list and mDataList as they
	 * were.
	 */
	@Override
	public void onResponseWithErrowListener(
			FuelConsumptionRemindResp result, String code, int errowCode) {
		showErrow(errowCode);
		hideLoading();
	}
	
	/**
	 * 获取里程快照数据并交给列表适配器
	 */
	private void getMedalData(){
		// Errors from this request are ignored, so the adapter keeps its previous mileage map; a
		// result is applied only when both it and the adapter exist.
		GetDataUtil.getInstance(mContext).getMedalData(new GetDataRespListener<Map<String,MileageSnapshot>>() {
			@Override
			public void onResponseWithErrowListener(
					Map<String, MileageSnapshot> result, String code,
					int errowCode) {
			}
			@Override
			public void onResponseListener(Map<String, MileageSnapshot> result,
					String code) {
				if(result != null && adapter != null){
					adapter.setMileAgeMaps(result);
				}
			}
		});
	}
}
