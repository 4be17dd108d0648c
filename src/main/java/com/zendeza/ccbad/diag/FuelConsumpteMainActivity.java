/*
 * Shows a vehicle's fuel-consumption summaries and a trend bar chart. onCreate builds the views
 * and sends three summary requests (VC1001, VC1025, VC1026). Each summary callback fills one slot
 * of mData and mShowData and then pushes the whole array to siFenGeView. A one-year history
 * request (VC1002) hands its result to the chart on success and attaches the chart to its
 * container. The title switcher maps day, week and month to chart types 0–2, and the detail button
 * maps the chart's type to group types 1–3 for FuelDetailActivity. When the chart calls
 * onNeedRefreshData, the date window moves 30 days earlier and history is requested again.
 */
package com.zendeza.ccbad.diag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.BaseDate;
import com.zendeza.ccbad.diag.modle.GetHaoyouResp;
import com.zendeza.ccbad.diag.modle.GetHistoryHaoyouResp;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.util.ServiceAsynTask;
import com.zendeza.ccbad.diag.view.SiFenGeView;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.diag.view.TableLineView;
import com.zendeza.ccbad.diag.view.TrendBarChartView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FuelConsumpteMainActivity extends BaseActivity implements SiFenGeView.TitleChageListener,GetDataRespListener<GetHaoyouResp>,TableLineView.onStatusChangeLisener,
															  View.OnClickListener,TrendBarChartView.onTrendBarChartListener, TrendBarChartView.onScorllEventListener{

	private final Context mContext=this;
	private SiFenGeView siFenGeView;
	private TextView titleText;
	private Button btnBarDetail;
	private SlidingFinishLayout slidingFinishLayout;
	private LinearLayout lnlyFuelMainTrendChart;
	private TrendBarChartView trendView;
	/**
	 * Bounds of the most recently requested history window; refrehData derives the next window
	 * from startCaledar, so initdata must have set both first.
	 */
	private Calendar endCaldar,startCaledar;
	private TextView tvFuelMainTrendDate;
	private GetHistoryHaoyouResp historyHaoYouResp;
	/**
	 * One slot per summary code: index 0 for VC1001, 1 for VC1025, 2 for VC1026. A slot stays null
	 * until its response arrives, and the full array is passed to siFenGeView after every
	 * response.
	 */
	private final BaseDate[] mShowData=new BaseDate[3];
	private final GetHaoyouResp[] mData=new GetHaoyouResp[3];
	/**
	 * Static, so it is shared by every instance of this activity; onLeftTopButtonClick checks its
	 * size and onDestroy empties it.
	 */
	public static List<HistoryItem> feeds = new ArrayList<HistoryItem>();
	/**
	 * Preference keys read with a default of true, so a missing key counts as "guide still to be
	 * shown".
	 */
	private static String HAOYOU_FIRST_OPEN = "haoyou_first_open";
	private static String HAOYOU_FOUR_STEP = "haoyou_four_step";
	private SharedPreferencesUtil mShareduUtil;
	private boolean isFirstOpen=false;
	private boolean isNeedShowFourStepGuide;
	private final static int HANDLER_MSG_TOP_TEXT_CHANGED=0;
	/**
	 * Created while the activity is constructed, so messages are handled on that thread's looper.
	 * Returning false also lets the Handler's own handleMessage run.
	 */
	private final Handler mHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_TOP_TEXT_CHANGED:
				if(msg.obj!=null){
			    	tvFuelMainTrendDate.setText(msg.obj.toString());
			    }
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fuel_consumpte_main);
		// initView runs first because the data callbacks and the chart setup write into the views
		// it looks up.
		initView();
		initdata();
		initTrendChartData();
		EventFactory.getInstance().produceEvent("test_oil");
		initFirstOpenData();
	}


	private void initView() {
		siFenGeView=(SiFenGeView)findViewById(R.id.sifenge);
		siFenGeView.setShowType(1);
		siFenGeView.setOnTitleChaneListener(this);
		titleText=(TextView)findViewById(R.id.tvTitle);
		titleText.setText("日油耗");
		btnBarDetail=(Button) findViewById(R.id.right_btn);
		btnBarDetail.setVisibility(View.VISIBLE);
		btnBarDetail.setText("详情");
		btnBarDetail.setOnClickListener(this);
		lnlyFuelMainTrendChart=(LinearLayout) findViewById(R.id.lnlyFuelMainTrendChart);
		tvFuelMainTrendDate=(TextView) findViewById(R.id.tvFuelMainTrendDate);
		slidingFinishLayout=(SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initTrendChartData(){
		// density is a static shared by chart instances; it is filled only while it is still 0, so
		// the first activity to get here sets it.
		if(TrendBarChartView.density==0){
			TrendBarChartView.density=this.getResources().getDisplayMetrics().density;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full display size in pixels; historyOnResponseListener checks the height against 800.
		TrendBarChartView.fullScreenHeight=dm.heightPixels;
		TrendBarChartView.fullScreenWidth=dm.widthPixels;
		trendView=new TrendBarChartView(this);
		trendView.setOnTrendBarChartListener(this);
		trendView.setScorllEventListener(this);
	}
	private void initdata(){
		getData("VC1001");
		getData("VC1025");
		getData("VC1026");
		// Window from one year ago plus one day up to today, so both ends inclusive cover 365 days
		// (366 across a leap day).
		startCaledar=Calendar.getInstance();
		endCaldar=Calendar.getInstance();
		startCaledar.add(Calendar.YEAR,-1);
		startCaledar.add(Calendar.DAY_OF_YEAR, 1);
		getHistoryDate(getdate(startCaledar.getTime()),getdate(endCaldar.getTime()));
		
	}
	
	private void initFirstOpenData(){
		this.mShareduUtil=new SharedPreferencesUtil(this);
		isFirstOpen = mShareduUtil.getBoolean(HAOYOU_FIRST_OPEN,true);
		isNeedShowFourStepGuide=mShareduUtil.getBoolean(HAOYOU_FOUR_STEP, true);
		// If either flag is true or missing, the guide activity opens on top of this screen.
		if(isFirstOpen||isNeedShowFourStepGuide){
			isFirstOpen=false;
			isNeedShowFourStepGuide=false;
			startActivity(new Intent(this,FuelConsumpteGuideActivity.class));
		}
	}
	 /**
	  * Formats as eight digits, year, month, day, in the default locale; this is the form sent as
	  * start_date and end_date.
	  */
	 public static String getdate(Date time){
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
	        String timeString = sdf.format(time);  
	        return timeString;
	 }
	/**
	 * An exception while starting the request is logged and swallowed, and the slot for that code
	 * then stays null.
	 */
	private void getData(String vcCode){
		try{
		GetDataUtil.getInstance(mContext).getHaoyouData(vcCode, this);
		}catch(Exception e){
			Log.e("error","获取VC接口数据出错："+e.getMessage());
		}
	}
	
	
	private void getHistoryDate(String StartDate,String EndDate){
		getHistoryHaoyouData("VC1002",StartDate,EndDate);
	}
	
	
	/**
	 * Titles are matched against the exact Chinese strings. Any other title changes the text but
	 * keeps the chart type, and the analytics event fires either way.
	 */
	@Override
	public void onTitleChane(String title) {
		titleText.setText(title);
		if(title.equals("日油耗")){
			trendView.setItemType(0);
		}else if(title.equals("周油耗")){
			trendView.setItemType(1);
		}else if(title.equals("月油耗")){
			trendView.setItemType(2);
		}
		
		EventFactory.getInstance().produceEvent("test_oil_dayweekmonth");
	}

		@Override
	public void onBackPressed() {
		finish();
		// Passing 0 for both animations suppresses the exit transition after finish.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		if(v==btnBarDetail){	//详情
			executeDetail();
		}
	}
	/**
	 * Maps the chart's type to the detail screen's group type: 0→1, 1→2, 2→3, and any other value
	 * stays at 1. The last loaded history response goes along, and an exception only prints its
	 * trace without opening the screen.
	 */
	private void executeDetail(){
		try{
		if(trendView!=null){
			Intent intent=new Intent(mContext, FuelDetailActivity.class);
			String date=trendView.getCurrentLastDate();
			final int trendType=trendView.getTrendItemType();
			int groupType=1;
			if(trendType==0){
				groupType=1;
			}else if(trendType==1){
				groupType=2;
			}else if(trendType==2){
				groupType=3;
			}
			intent.putExtra("date",date);
			intent.putExtra("viewType",1);
			intent.putExtra("goupType", groupType);
			intent.putExtra("HistoryHaoyouResp", historyHaoYouResp);
			mContext.startActivity(intent);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResponseListener(GetHaoyouResp result, String vcCode) {
		dealwithResult(result, vcCode);
		siFenGeView.setQuicklyOver();
	}
	@Override
	public void onResponseWithErrowListener(GetHaoyouResp result,String vcCode, int errowCode) {
		dealwithResult(result, vcCode);
		siFenGeView.setQuicklyOver();
	}
	

	/**
	 * A null result is ignored. which starts at 0, so an unrecognised code writes into slot 0.
	 */
	protected void dealwithResult(GetHaoyouResp result,String vcCode) {
		if(result!=null){
			int which=0;
			if(vcCode.equals("VC1001")){
				which=0;
			}else if(vcCode.equals("VC1025")){
				which=1;
			}else if(vcCode.equals("VC1026")){
				which=2;
			}
			mData[which]=result;
			// A missing or zero ma_len gives an empty BaseDate with no show list. Float.valueOf
			// throws on non-numeric text, and nothing here catches that.
			if(result.getMa_len()==null||Float.valueOf(result.getMa_len())==0){
				BaseDate baseDate;
				baseDate=new BaseDate();
				mShowData[which]=baseDate;
				siFenGeView.setData(mShowData);
			}else{
				List<String> list=new ArrayList<String>();
				String percentShow="暂无数据";
				try{
					// fc_index is a ratio shown as a one-decimal percentage: 0.853 becomes
					// "85.3%". Anything above 10 is clamped to 9.999, which shows as "999.9%". A
					// parse failure keeps the no-data placeholder.
					float percent=Float.valueOf(result.getFc_index());
					DecimalFormat df = new DecimalFormat();
					String style = "0.0";
					df.applyPattern(style);
					percent=(percent>10?9.999f:percent);
					percentShow=df.format(percent*100)+"%";
				}catch(Exception e){
					
				}
				// Entries are added in a fixed order: percentage, travel time, cost, mileage,
				// fc_p100, trend, gas label (empty when null), fc_ph.
				list.add(percentShow);
				// travel_len must parse as a long; otherwise parseLong throws out of this method.
				long mLen=Long.parseLong(result.getTravel_len());
				list.add(DateUtil.convertChineseFormatFuelTime(mLen));
				list.add("￥"+result.getFuel_cost());
				list.add(result.getMa_len()+"KM");
				list.add(result.getFc_p100());
				list.add(result.getFc_index_trend());
				list.add((result.getGas_label()!=null?result.getGas_label():""));
				list.add(result.getFc_ph());
				BaseDate baseDate=new BaseDate();
				baseDate.setShowList(list);
				mShowData[which]=baseDate;
				siFenGeView.setData(mShowData);
			}
			
		}
    }
	@Override
	public void onLeftTopButtonClick(View v,String date) {

		// Only the btn_ckxq button acts. It opens the detail screen only when feeds is non-empty
		// and a date was given; otherwise a toast tells an empty list apart from a missing date.
		if(v.getId()==R.id.btn_ckxq){
			if(feeds.size()>0&&date!=null){
				Intent intent  = new Intent(this,FuelDetailActivity.class);
				intent.putExtra("date", date);
				Bundle bundle = new Bundle();
				bundle.putSerializable("HistoryHaoyouResp", historyHaoYouResp);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
			else{
				if(feeds.size()==0){
					Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(this, "选择日期暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void onNeedRefreshData() {
		refrehData();
	}
	/**
	 * Steps back without overlap: with previous start S, the new end is S−1 and the new start is
	 * S−30, a 30-day inclusive window ending just before the data already loaded.
	 */
	private void refrehData(){
		endCaldar.setTime(startCaledar.getTime());
		endCaldar.add(Calendar.DAY_OF_MONTH, -1);
		startCaledar.add(Calendar.DAY_OF_MONTH,-30);
		getHistoryDate(getdate(startCaledar.getTime()),getdate(endCaldar.getTime()));
	}
	
	@Override
	protected void onDestroy() {
		// Emptied here because the list is static and would otherwise carry over into the next
		// instance.
		feeds.clear();
		super.onDestroy();
	}
	/**
	 * The synchronized lock on the activity covers only building and starting the task.
	 */
	public synchronized void getHistoryHaoyouData(final String vcCode,final String StartDate,final String EndDate){
		new ServiceAsynTask<GetHistoryHaoyouResp>(mContext){

			@Override
			protected GetHistoryHaoyouResp callService() throws IOException,
					JsonParseException {
				// Sends a JSON object with vcmd, start_date and end_date. Any exception becomes a
				// null result, which runWithResult then passes to doCommonResult.
				GetHistoryHaoyouResp result = null;
				try {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("vcmd", vcCode);
					dataMap.put("start_date", StartDate);
					dataMap.put("end_date", EndDate);
					Gson gson = new Gson();
					String jsonStr = gson.toJson(dataMap);
					result = GetDataUtil.getInstance(mContext).GetData(jsonStr,
							GetHistoryHaoyouResp.class);
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}
			
			@Override
            protected void runWithResult(GetHistoryHaoyouResp result) throws Exception {
				try {
					Log.i("", "result:"+result);
					// 对服务器返回的基本错误的处理
					boolean preResult = GetDataUtil.getInstance(mContext)
							.doCommonResult(result);
					// If doCommonResult returns false, the loading view is hidden, the chart is not
					// updated and historyOnResponseListener is not called.
					if (preResult) {
						historyOnResponseListener(result, vcCode);
					} else {
						hideLoading();
					}
				} catch (Exception e) {
					Log.e("error", "获取VC接口数据出错：" + e.getMessage());
				}
			}
			
			@Override
			protected void runWithError(GetHistoryHaoyouResp result, int iErrorCode) throws Exception {
				// Error path: shows the error for the code and hides the loading view, without
				// changing historyHaoYouResp or the chart.
				historyOnResponseWithErrowListener(result, vcCode,iErrorCode);
			}

		}.execute();
	}
	
	public void historyOnResponseWithErrowListener(GetHistoryHaoyouResp result,String vcCode, int errowCode)  {
		showErrow(errowCode);
		hideLoading();
	}
	
	/**
	 * Stores the response for the detail screens, gives it to the chart and adds the chart to its
	 * container. Screens exactly 800 pixels high get setDefault(220), and the chart is reset to
	 * business type 8 and the day view.
	 */
	public void historyOnResponseListener(GetHistoryHaoyouResp result, String vcCode)  {
		hideLoading();
		historyHaoYouResp = result;
		if(trendView!=null){
			Log.i("", "result trendView in");
			trendView.setFuelConsumptionData(result);
			lnlyFuelMainTrendChart.addView(trendView);
			if(TrendBarChartView.fullScreenHeight==800){
				trendView.setDefault(220);
			}
			trendView.setBusinessType(8);
			trendView.setItemType(0);
		}
		// Posting waits until the chart has been attached before it is registered as the sliding
		// layout's ignore area.
		trendView.post(new Runnable() {
			@Override
			public void run() {
				slidingFinishLayout.setIgnoreAreaView(trendView);
			}
		});
		// This log line dereferences the day, week and month lists of the result.
		Log.i("", "result,day:"+result.getFc_info().size()+",week:"+result.getWeek_fc_info().size()+",month:"+result.getMonth_fc_info().size());
	}
	
	
	@Override
	public void onTrendBarChartTopTextChangeListener(View view, String str) {
		// Events from any other chart view and empty texts are dropped; the rest go through
		// mHandler to update the date label.
		if(view!=trendView){
			return;
		}
		if(!TextUtils.isEmpty(str)){
			mHandler.obtainMessage(HANDLER_MSG_TOP_TEXT_CHANGED, str).sendToTarget();
		}
	}
	@Override
	public void onScorllEvent(int type) {
		// Type 0 records a slide and type 1 a pillar click; other types record nothing.
		switch (type) {
		case 0:
			EventFactory.getInstance().produceEvent("test_oil_slideX");
			break;
		case 1:
			EventFactory.getInstance().produceEvent("test_oil_clickpilllar");
			break;
		}
	}
}
