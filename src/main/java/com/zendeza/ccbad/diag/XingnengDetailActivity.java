/*
 * Shows one day's list of performance trips for a chosen date, with a month calendar for picking
 * other days. onCreate reads the start date and a history response from the intent and collects
 * the dates that have a nonzero acceleration value; initView then wires the views and calls
 * refreshCaleder. refreshCaleder keeps selectCaledar inside a window that runs from
 * firstHadDateTime to tomorrow's midnight, requests that day through getDetailData and
 * re-initialises the calendar. The asynchronous reply in onResponseListener turns the trips into
 * parallel group and child lists for the expandable adapter. A long press on a group opens a
 * dialog whose input is sent by modifyRemark and copied into the group when the request succeeds.
 */
package com.zendeza.ccbad.diag;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.adapter.ExpandKeyValueListAdapter;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.CarTypeResp;
import com.zendeza.ccbad.diag.modle.ChilerenItem;
import com.zendeza.ccbad.diag.modle.GetDayDetailResp;
import com.zendeza.ccbad.diag.modle.GetHistoryXingnengResp;
import com.zendeza.ccbad.diag.modle.GroupItem;
import com.zendeza.ccbad.diag.modle.HaoyouItem;
import com.zendeza.ccbad.diag.modle.HistoryXingnengItem;
import com.zendeza.ccbad.diag.modle.ItemData;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.ExpandKeyValueListView;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout.OnSildingFinishListener;
import com.zendeza.ccbad.myview.MyDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, long-click and day-detail response listener, so this activity receives
 * both the button events and the network replies.
 */
public class XingnengDetailActivity extends BaseActivity implements OnClickListener, GetDataRespListener<GetDayDetailResp> ,OnItemLongClickListener{
	
	private View calendarLayout,dateTitleLayout,mNoDataBg;
	private TextView titleText;
	private TextView timeText;
	private ImageButton dayPreButton;
	private ImageButton dayNextButton;
	private ImageButton calPreButton;
	private ImageButton calNextButton;
	private ExpandKeyValueListView dragListView;
	private CalendarPickerView calendar;
	private View clickLayout;
	private View clickLayout2;
	/**
	 * Dates (as getDate strings) whose acceleration value is non-empty and not "0". They are
	 * passed as the fourth argument of calendar.init on every refresh.
	 */
	private List<String> hasDataArray;
	/**
	 * Kept parallel to groupKey: entry i holds the key/value rows shown under group i.
	 */
	private ArrayList<List<ChilerenItem>> chilrens;
	private Date selectTime;
	private Date startTime;
	private Date endTime;
	/**
	 * Today at 00:00:00 local time, with the milliseconds of creation kept. It is the upper bound
	 * for day and month navigation.
	 */
	private Date currentTime;
	/**
	 * Lower navigation bound: one year before now, or one month before the initial selection when
	 * that selection is older.
	 */
	private Date firstHadDateTime;
	private Calendar startCaledar;
	private Calendar endCaledar;
	private Calendar selectCaledar;
	private Calendar firstHadDateCaledar;
	private Date mInitSelectDate;
	private GetHistoryXingnengResp historyXingnengResp;
	private List<HaoyouItem> mDataList;
	private ArrayList<GroupItem> groupKey;
	private ExpandKeyValueListAdapter adapter2;
	private MyDialog cardialog;
	private SlidingFinishLayout slidingFinishLayout;
	private final Context mContext=this;
	private SharedPreferencesUtil mShareduUtil;
	/**
	 * Preference key for the first-open guide overlay. The stored flag defaults to true until
	 * hideFirstOpenView writes false.
	 */
	private static String XINGNENG_DETAIL_FIRST_OPEN="xingneng_detail_first_open";
	private LinearLayout xingnengDetailFirstOpen;
	private boolean isFirstOpen=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.haoyou_detail);
		try{
			// An exception anywhere in this block skips the steps after it. For example, missing
			// extras leave mInitSelectDate null, and initView then falls back to the current time.
			mInitSelectDate=CommonUtil.yyyymmdd2Date(getIntent().getExtras().getString("date"));
			historyXingnengResp=(GetHistoryXingnengResp) getIntent().getExtras().getSerializable("HistoryXingnengResp");
			initHasData();
			mShareduUtil=new SharedPreferencesUtil(mContext);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//初始化view
		initView();
	}
	/**
	 * Builds hasDataArray from the history response without duplicates. Two items for the same
	 * date, with values "0" and "3.2", add that date once, through the second item.
	 */
	private void initHasData(){
		List<HistoryXingnengItem> infos=historyXingnengResp.fc_info();
		if(hasDataArray==null)
			hasDataArray=new ArrayList<String>();
		for(int i=0;i<infos.size();i++){
			HistoryXingnengItem info=infos.get(i);
			if(!TextUtils.isEmpty(info.getAccel_lot())&&!info.getAccel_lot().equals("0")&&!hasDataArray.contains(info.getDate()))
				hasDataArray.add(info.getDate());
		}
	}
	
	/**
	 * Runs only from onResponseListener, and only when the day has at least one trip, so the guide
	 * overlay appears over real data.
	 */
	private void initFirstOpenData(){
		isFirstOpen=mShareduUtil.getBoolean(XINGNENG_DETAIL_FIRST_OPEN, true);
		if(isFirstOpen){
			showFirstOpenView();
		}
	}
	private void showFirstOpenView(){
		xingnengDetailFirstOpen.setVisibility(View.VISIBLE);
	}
	/**
	 * Saving false here means later visits read false in initFirstOpenData and never show the
	 * overlay again.
	 */
	private void hideFirstOpenView(){
		xingnengDetailFirstOpen.setVisibility(View.GONE);
		mShareduUtil.saveBoolean(XINGNENG_DETAIL_FIRST_OPEN, false);
	}
	
	
	
	private void initView() {
		mNoDataBg=findViewById(R.id.nodatabg);
		groupKey=new ArrayList<GroupItem>();
		chilrens =new ArrayList<List<ChilerenItem>>();
		timeText=(TextView) findViewById(R.id.time);
		titleText=(TextView) findViewById(R.id.tvTitle);
		titleText.setText("今日性能详情");
		selectCaledar=Calendar.getInstance();
		if(mInitSelectDate!=null)
			selectCaledar.setTime(mInitSelectDate);
		selectTime=selectCaledar.getTime();
		startCaledar=Calendar.getInstance();
		endCaledar=Calendar.getInstance();
		// Clearing the time fields makes the day comparisons in onClick and refreshCaleder work on
		// whole days.
		currentTime=new Date();
		currentTime.setHours(0);
		currentTime.setMinutes(0);
		currentTime.setSeconds(0);
		
		firstHadDateCaledar=Calendar.getInstance();
		firstHadDateCaledar.add(Calendar.YEAR, -1);
		firstHadDateTime=firstHadDateCaledar.getTime();
		// Example: a selection 14 months back is older than the one-year floor, so the floor moves
		// to 15 months back and the selected month stays reachable.
		if(selectTime.before(firstHadDateTime)){
			firstHadDateCaledar.setTime(selectTime);
			firstHadDateCaledar.add(Calendar.MONTH, -1);
			firstHadDateTime=firstHadDateCaledar.getTime();
		}
		
		calendarLayout=findViewById(R.id.caleder_layout);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		// Runs before dragListView and dateTitleLayout are looked up. The path through
		// refreshCaleder and getDetailData only touches timeText, calendar and mNoDataBg, which
		// are found above.
		refreshCaleder();
		
		
		calendar.setOnDateSelectedListener(new OnDateSelectedListener() {

			@Override
			public void onDateSelected(Date date) {
				// A pick from the calendar sets the selection and fetches that day directly,
				// without refreshCaleder, so the month window stays as it was.
				selectTime=date;
				selectCaledar.setTime(selectTime);
				calendarLayout.setVisibility(View.GONE);
				dragListView.setVisibility(View.VISIBLE);
				dateTitleLayout.setBackgroundResource(R.drawable.date_select_bg);
				timeText.setText(CommonUtil.date2ShowYYMMDD(selectTime));
				getDetailData(DateUtil.getdate(selectTime));
				EventFactory.getInstance().produceEvent("test_Performance_detail_choseday");
				
			}
		});
		dateTitleLayout=findViewById(R.id.date_title_layout);
		clickLayout=findViewById(R.id.clickView);
		clickLayout2=findViewById(R.id.clickView2);
		clickLayout.setOnClickListener(clickLisener);
		clickLayout2.setOnClickListener(clickLisener);
		dragListView=(ExpandKeyValueListView)findViewById(R.id.expanddrag_list);
		dragListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != -1) {
                    EventFactory.getInstance().produceEvent("test_Performance_detail_clickdetail");
                }
			}
		});
		dayPreButton=(ImageButton) findViewById(R.id.day_pre_button);
		dayNextButton=(ImageButton) findViewById(R.id.day_next_button);
		calPreButton=(ImageButton) findViewById(R.id.cal_pre_button);
		calNextButton=(ImageButton) findViewById(R.id.cal_next_button);
		dayPreButton.setOnClickListener(this);
		dayNextButton.setOnClickListener(this);
		calPreButton.setOnClickListener(this);
		calNextButton.setOnClickListener(this);
		dragListView.setOnItemLongClickListener(this);
		
		xingnengDetailFirstOpen=(LinearLayout) findViewById(R.id.haoyouDetailFirstOpen);
		xingnengDetailFirstOpen.setOnClickListener(this);
		
		slidingFinishLayout=(SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		
		
	}
	/**
	 * Clears and refills the same list objects that the adapter was built with. Later responses
	 * only call notifyDataSetChanged, so the lists must change in place. Groups are titled from 1,
	 * for example "里程1" for the first trip.
	 */
	private void initdata(){
		groupKey.clear();
		chilrens.clear();
		for(int i=0;i<mDataList.size();i++){
			HaoyouItem item=mDataList.get(i);
			GroupItem groupItem=new GroupItem();
			groupItem.setTitle("里程"+(i+1));
			// Type 0 yields the "HH:mm-HH:mm" range rather than the duration.
			groupItem.setTime(getUseTime(item, 0));
			groupItem.setFcPer100((item.getAccel_lot())+"秒");
			groupItem.setRemark(item.getRemark());
			groupItem.setId(item.getId());
			groupKey.add(groupItem);
			
			List<ChilerenItem> chilren=new ArrayList<ChilerenItem>();
			List<ItemData> detailArray=item.getDetail();
			for (int j = 0; j < detailArray.size(); j++) {
				ChilerenItem chilrenItem = new ChilerenItem();
				chilrenItem.setKey(detailArray.get(j).getItemName());
				chilrenItem.setValue((detailArray.get(j).getData()));
				chilren.add(chilrenItem);
			}
			
			
			chilrens.add(chilren);
		}
	}
	/**
	 * Parses both times as HHmmss. For "100000" and "110000", type 0 gives "10:00-11:00" and any
	 * other type gives "1 小时 0分钟0秒". If parsing fails, the range is empty and the duration stays
	 * "0秒".
	 */
	private String getUseTime(HaoyouItem item,int type){
        String retString="0秒";
        String starTime=item.getStart_time();
        String endTime=item.getEnd_time();
        String showString="";
        SimpleDateFormat sdf =new SimpleDateFormat("HHmmss", Locale.getDefault());
        try {
            long start=sdf.parse(starTime).getTime();
            long end=sdf.parse(endTime).getTime();
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String startTimeFormat=sdf2.format(start);
            String endTimeFormat=sdf3.format(end);
            showString=startTimeFormat+"-"+endTimeFormat;
            // An end earlier than the start is taken as crossing midnight: "233000" to "001500"
            // gets one day added and yields 45 minutes.
            if(start>end)
                end+=24*60*60*1000;
            retString=formatDuring(end - start);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(type==0)
            return showString;
        else
            return retString;
    }
    /**
     * Whole days are discarded by the first modulo. Example: 3,725,000 ms gives 1 hour, 2 minutes
     * (125,000 / 60,000) and 5 seconds, that is "1 小时 2分钟5秒".
     */
    public static String formatDuring(long mss) { 
        long hours = (mss % (1000 * 60 * 60 * 24))/(1000 * 60 * 60); 
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60); 
        long seconds = (mss % (1000 * 60)) / 1000; 
        return   hours + " 小时 " + minutes + "分钟"+seconds + "秒"; 
    } 
  //计算时间差  
    public static String formatDuring(Date begin, Date end) {  
           return formatDuring(end.getTime() - begin.getTime());  
    }
	/**
	 * Shared by both title click areas. It toggles between the calendar and the trip list and
	 * swaps the title background to match.
	 */
	private final OnClickListener clickLisener=new OnClickListener(){

		@Override
		public void onClick(View view) {
			if(calendarLayout.getVisibility()==View.GONE){
				calendarLayout.setVisibility(View.VISIBLE);
				dragListView.setVisibility(View.GONE);
				dateTitleLayout.setBackgroundResource(R.drawable.date_select_bg_checked);
			}else{
				calendarLayout.setVisibility(View.GONE);
				dragListView.setVisibility(View.VISIBLE);
				dateTitleLayout.setBackgroundResource(R.drawable.date_select_bg);
			}
			
		}
		
	};
	/**
	 * Asks the server only when dateIsHasData allows it; the reply arrives in this activity's
	 * onResponseListener. Otherwise it shows the empty background and empties any lists already
	 * shown.
	 */
	private void getDetailData(String getdate){
		if(dateIsHasData(getdate)){
			showLoading();
			try {
				GetDataUtil.getInstance(mContext).getDayDetailData("VC1006", getdate, this);
			} catch (Exception e) {
				Log.e("error", "获取VC接口数据出错："+e.getMessage());
			}
		}else{
			Toast.makeText(XingnengDetailActivity.this, "该日无数据详情", Toast.LENGTH_SHORT).show();
			mNoDataBg.setVisibility(View.VISIBLE);
			if(adapter2!=null){
				groupKey.clear();
				chilrens.clear();
				adapter2.notifyDataSetChanged();
			}
			
		}
		
	}
	/**
	 * Returns false only when the date appears in XingnengActivity.feeds with a null or "0"
	 * acceleration value. Dates absent from feeds, and any exception while scanning, count as
	 * having data.
	 */
	private boolean dateIsHasData(String getdate){
		try{
			for(HistoryXingnengItem item:XingnengActivity.feeds){
				if(item.getDate().equals(getdate)&&(item.getAccel_lot()==null||item.getAccel_lot().equals("0"))){
					return false;
				}
			}
			return true;
		}catch(Exception e){
			return true;
		}
		
	}


	/**
	 * Day and month buttons shift selectCaledar and fall through to refreshCaleder. The overlay
	 * click returns early, so it never refetches.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.day_pre_button) {
			// The tolerance covers the offsets added in refreshCaleder: the window start is
			// clamped to floor+1 ms and the selection to start+1 ms, that is floor+2 ms. Both stay
			// within 100 ms of the floor, so going back stops there.
			if (selectTime.getTime() <= firstHadDateTime.getTime()+100) {
				Toast.makeText(XingnengDetailActivity.this,"前面面没有数据了",
						Toast.LENGTH_SHORT).show();
				return;
			}
			selectCaledar.add(Calendar.DATE, -1);
			EventFactory.getInstance().produceEvent("test_Performance_detail_lastday");
		} else if (view.getId() == R.id.day_next_button) {
			// selectCaledar starts from Calendar.getInstance(), so on today it still carries the
			// current time of day. That value, or today's midnight after clamping, is at least
			// currentTime-1000, which blocks stepping into tomorrow.
			if (selectTime.getTime() >=currentTime.getTime()-1000) {
				Toast.makeText(XingnengDetailActivity.this,"后面没有数据了",
						Toast.LENGTH_SHORT).show();
				return;
			}
			selectCaledar.add(Calendar.DATE, 1);
			EventFactory.getInstance().produceEvent("test_Performance_detail_nextday");
		} else if (view.getId() == R.id.cal_pre_button) {
			// After clamping, startCaledar sits at floor+1 ms, which is below floor+2, so this
			// blocks paging before the earliest month.
			if (startCaledar.getTime().getTime() < firstHadDateTime.getTime()+2) {
				Toast.makeText(XingnengDetailActivity.this,"前面面没有数据了",
						Toast.LENGTH_SHORT).show();
				return;
			}
			selectCaledar.add(Calendar.MONTH, -1);
		} else if (view.getId() == R.id.cal_next_button) {
			// The window end is capped at tomorrow's midnight once the month reaches today, which
			// is after currentTime and blocks the next month.
			if (endCaledar.getTime().after(currentTime)) {
				Toast.makeText(XingnengDetailActivity.this,"后面没有数据了",
						Toast.LENGTH_SHORT).show();
				return;
			}
			selectCaledar.add(Calendar.MONTH, 1);
		}else if(view.getId()==R.id.haoyouDetailFirstOpen){
			if(isFirstOpen)
				hideFirstOpenView();
			return;
		}
		refreshCaleder();
	}

	/**
	 * Builds a window from the 1st of the selected month to the 1st of the next month, keeping the
	 * time of day. Endpoints are then clamped to the floor and to tomorrow's midnight. Example:
	 * the 15th of a 30-day month gives the 1st through the 1st of the following month.
	 */
	private void refreshCaleder() {
		startCaledar.setTime(selectCaledar.getTime());
		endCaledar.setTime(selectCaledar.getTime());
		
		startCaledar.set(Calendar.DAY_OF_MONTH, 1);
		endCaledar.set(Calendar.DAY_OF_MONTH,
				(startCaledar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		endCaledar.add(Calendar.DATE, 1);
		
		selectTime=selectCaledar.getTime();
		startTime=startCaledar.getTime();
		endTime=endCaledar.getTime();
		
		if(selectTime.after(endTime)){
			startCaledar.add(Calendar.MONTH, 1);
			endCaledar.add(Calendar.MONTH, 1);
		}
		
		// The extra millisecond puts the start just past the floor, which the navigation checks in
		// onClick rely on.
		if(startTime.before(firstHadDateTime)){
			startTime.setTime(firstHadDateTime.getTime()+1);
			startCaledar.setTime(startTime);
		}
		// If the floor pushed the start past the month's end, the end moves on one month so the
		// window is not empty.
		if(endTime.before(startTime)){
			endCaledar.add(Calendar.MONTH,1);
			endTime=endCaledar.getTime();
		}
		// Capping at tomorrow's midnight makes today the last day the calendar offers.
		if(endTime.after(currentTime)){
			endTime=new Date(currentTime.getTime()+1000*60*60*24);
			endCaledar.setTime(endTime);
		}
		// The selection is kept inside the window and before tomorrow's midnight. These steps run
		// after the window is fixed so they clamp against the final bounds.
		if(selectTime.before(startTime)){
			selectTime.setTime(startTime.getTime()+1);
			selectCaledar.setTime(selectTime);
		}
		if(selectTime.getTime()>=currentTime.getTime()+1000*60*60*24){
			selectTime.setTime(currentTime.getTime());
			selectCaledar.setTime(selectTime);
		}
		
		
		// Every navigation refreshes the title, refetches the day and re-initialises the calendar
		// with the clamped bounds.
		timeText.setText(CommonUtil.date2ShowYYMMDD(selectTime));
		getDetailData(DateUtil.getdate(selectTime));
		calendar.init(selectTime, startTime, endTime,hasDataArray);
	}
	@Override
	public void onBackPressed() {
		finish();
		// Passing zero for both animations closes the screen without a transition.
		overridePendingTransition(0, 0);
	}
	
	
	

	/**
	 * Builds 1 to 4 sample trips, since the random factor lies in [0, 4) before the cast. Trip i=1
	 * runs from "120000" to "130000".
	 */
	private void initTempData(){
		mDataList=new ArrayList<HaoyouItem>();
		int size=(int) (1+Math.random()*(5-1));
		for(int i=0;i<size;i++){
			HaoyouItem temp=new HaoyouItem();
			temp.setAvg_speed("3"+i*3);
			temp.setAvg_tempt("6"+i*3);
			temp.setStart_time("1"+i*2+"0000");
			temp.setEnd_time("1"+(i*2+1)+"0000");
			temp.setFc("1"+i*3);
			temp.setFc_p100("2"+i);
			temp.setAccel_lot("2"+i);
			temp.setFuel_cost("5"+i*3);
			temp.setGas_label("97#");
			temp.setMa_len("10"+i*3);
			temp.setMax_speed("10"+i);
			mDataList.add(temp);
		}
	}


	/**
	 * Any exception in the block, a null trip list included, shows error -1 and clears mDataList.
	 */
	@Override
	public void onResponseListener(GetDayDetailResp result,String code) {
		hideLoading();
		try{
			//取值
			mDataList=result.getMa_info();
			//第一次打开滑动
			if(mDataList.size()>0)
				initFirstOpenData();
			
			if(mDataList==null||mDataList.size()==0){
				Toast.makeText(XingnengDetailActivity.this, "该日无数据详情", Toast.LENGTH_SHORT).show();
				mNoDataBg.setVisibility(View.VISIBLE);
			}else{
				mNoDataBg.setVisibility(View.GONE);
			}
			initdata();
			// The adapter is created once over the shared lists. Later days only notify it and
			// collapse every group, so expansion from the previous day does not carry over.
			if(adapter2==null){
				adapter2=new ExpandKeyValueListAdapter(this, chilrens, groupKey, R.layout.chilren_item, R.layout.group_item);
				dragListView.setAdapter(adapter2);
			}else{
				adapter2.notifyDataSetChanged();
				for(int i=0;i<groupKey.size();i++)
					dragListView.collapseGroup(i);
			}
		}catch(Exception e){
			showErrow(-1);
			mDataList=null;
		}
		
	}
	
	/**
	 * A null or empty remark sends nothing. On success, only the local group at position is
	 * updated and redrawn, without refetching the day.
	 */
	private void modifyRemark(String id,final int position,final String remark) {
		if(remark!=null&&remark.length()>0){
			showLoading();
			try {
				GetDataUtil.getInstance(mContext).modifyMeteRemark("VC1032", id, remark, new GetDataRespListener<CarTypeResp>() {
	
					@Override
					public void onResponseListener(CarTypeResp result, String code) {
						hideLoading();
						GroupItem groupItem=groupKey.get(position);
						groupItem.setRemark(remark);
						groupKey.set(position, groupItem);
						adapter2.notifyDataSetChanged();
					}
	
					@Override
					public void onResponseWithErrowListener(CarTypeResp result, String code,
							int errowCode) {
						hideLoading();
						if(cardialog!=null)
							cardialog.close();
						showErrow(errowCode);
					}
				});
			} catch (Exception e) {
				Log.e("error", "获取VC接口数据出错："+e.getMessage());
			}
		}
	}
	/**
	 * Hides the loading indicator started in getDetailData after reporting the error code.
	 */
	@Override
	public void onResponseWithErrowListener(
			GetDayDetailResp result, String code,
			int errowCode) {
		showErrow(errowCode);
		hideLoading();
	}
	/**
	 * Reads the group index stored in the row's tag under R.id.bottom; a tag of -1 opens no
	 * dialog. Returning false leaves the long press unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		int mPosition=(Integer) view.getTag(R.id.bottom);
		if(mPosition!=-1){
			Log.e("", "mPosition:"+mPosition);
			showModifyRemarkDialog(mPosition);
		}
	
		return false;
	}
	/**
	 * The confirm action is attached to the negative button and cancel to the positive one. The
	 * input is trimmed, so blank text reaches modifyRemark as empty and sends nothing.
	 */
	private void showModifyRemarkDialog(final int position){
		cardialog=new MyDialog(this);
		cardialog.setNegativeButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
					String msg=cardialog.getInputData();
					Log.e("", "imput:"+msg);
					GroupItem groupItem=groupKey.get(position);
					modifyRemark(groupItem.getId(),position,msg.trim());
			}
		});	
		GroupItem groupItem=groupKey.get(position);
		cardialog.setTitle("编辑备注("+groupItem.getTitle()+")");
		cardialog.setMessage("请输入备注：");
		// The placeholder "无备注" is not copied into the edit field, so the user starts from empty
		// text.
		if(!(groupItem.getRemark().equals("无备注")))
			cardialog.setEditText(groupItem.getRemark());
		cardialog.setPositiveButton("取消", null);
		// Passes 11 to the dialog's setInputLength.
		cardialog.setInputLength(11);
		cardialog.show();
	}

}
