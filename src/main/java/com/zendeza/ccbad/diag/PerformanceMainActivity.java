/*
 * Shows performance figures for three request codes plus a scrollable history trend chart.
 * onCreate wires the views, fires three current-data requests through GetDataUtil and one history
 * request covering the past year, then builds the TrendBarChartView. Each current-data reply is
 * stored in a slot chosen by its code, and the whole mShowData array is handed to siFenGeView
 * every time. The history reply attaches the chart and gives it the data; when the chart asks for
 * more, the date window steps thirty days further back. Chart top-text changes reach the date
 * label through mHandler.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.BaseDate;
import com.zendeza.ccbad.diag.modle.GetHistoryXingnengResp;
import com.zendeza.ccbad.diag.modle.GetXingnengResp;
import com.zendeza.ccbad.diag.modle.HistoryXingnengItem;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.util.ServiceAsynTask;
import com.zendeza.ccbad.diag.view.SiFenGeViewXingNeng;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.diag.view.TableLineViewXingNeng;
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

//发动机性能
public class PerformanceMainActivity extends BaseActivity implements SiFenGeViewXingNeng.TitleChageListener,
		GetDataRespListener<GetXingnengResp>,
		TableLineViewXingNeng.onStatusChangeLisener,
		TrendBarChartView.onTrendBarChartListener,
		TrendBarChartView.onScorllEventListener {
	private final Context mContext = this;
	private TextView titleText;
	/**
	 * Latest reply per code: slot 0 for VC1004, 1 for VC1027, 2 for VC1028, as mapped in
	 * dealwithResult.
	 */
	private final GetXingnengResp[] mData = new GetXingnengResp[3];
	/**
	 * Display rows per slot; slots whose reply has not arrived are still null when the array is
	 * passed to siFenGeView.
	 */
	private final BaseDate[] mShowData = new BaseDate[3];
	private LinearLayout lnlyPerformMainTrendChart;
	private TrendBarChartView trendView;
	private GetHistoryXingnengResp historyXingnengResp;
	/**
	 * Static, so it is shared by every instance and outlives this activity until onDestroy clears
	 * it; onLeftTopButtonClick opens the detail screen only while it is non-empty.
	 */
	public static List<HistoryXingnengItem> feeds = new ArrayList<HistoryXingnengItem>();
	/**
	 * endCaldar and startCaledar bound the history range last requested; onNeedRefreshData derives
	 * the next range from startCaledar.
	 */
	private Calendar endCaldar;
	private Calendar startCaledar;
	private TextView tvPerformMainTrendDate;
	private SlidingFinishLayout slidingFinishLayout;
	private SiFenGeViewXingNeng siFenGeView;
	
	/**
	 * Message what 0 carries chart top text to tvPerformMainTrendDate; other codes are ignored.
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			switch (msg.what) {
			case 0: {
				if (msg.obj != null) {
					tvPerformMainTrendDate.setText(msg.obj.toString());
				}
				break;
			}
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.performance_main);
		
		// initView must run before initdata because every reply writes into siFenGeView.
		initView();
		initdata();
		initTrendChartData();
		
		EventFactory.getInstance().produceEvent("test_Performance");
	}

	private void initView() {
		siFenGeView = (SiFenGeViewXingNeng) findViewById(R.id.sifenge);
		siFenGeView.setOnTitleChaneListener(this);
		titleText = (TextView) findViewById(R.id.tvTitle);
		siFenGeView.setShowType(2);

		titleText.setText("日性能");
		tvPerformMainTrendDate = (TextView) findViewById(R.id.tvPerformMainTrendDate);
		lnlyPerformMainTrendChart = (LinearLayout) findViewById(R.id.lnlyPerformMainTrendChart);

		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				PerformanceMainActivity.this.finish();
			}
		});
	}
	
	private void initTrendChartData() {
		// density is static and filled only once, while the screen size below is overwritten on
		// each creation.
		if (TrendBarChartView.density == 0) {
			TrendBarChartView.density = getResources().getDisplayMetrics().density;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		TrendBarChartView.fullScreenHeight = dm.heightPixels;// 屏幕高度（像素）
		TrendBarChartView.fullScreenWidth = dm.widthPixels; // 屏幕宽度（像素）
		
		trendView = new TrendBarChartView(this);
		trendView.setOnTrendBarChartListener(this);
		trendView.setScorllEventListener(this);
	}

	private void initdata() {
		getData("VC1004");
		getData("VC1027");
		getData("VC1028");

		// The range runs from one year ago plus one day up to today, so both ends are inclusive
		// and it covers one year of days.
		startCaledar = Calendar.getInstance();
		endCaldar = Calendar.getInstance();
		startCaledar.add(Calendar.YEAR, -1);
		startCaledar.add(Calendar.DAY_OF_YEAR, 1);
		getHistoryDate(getdate(startCaledar.getTime()), getdate(endCaldar.getTime()));
	}

	/**
	 * Formats as yyyyMMdd, the form used for start_date and end_date in the history request.
	 */
	public String getdate(final Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String timeString = sdf.format(time);
		return timeString;
	}

	/**
	 * 按VC接口代码拉取性能数据
	 */
	private void getData(final String code) {
		try {
			GetDataUtil.getInstance(mContext).getXingnengData(code, this);
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		}
	}

	private void getHistoryDate(final String startDate, final String endDate) {
		// The loading indicator is hidden by the history success or error handling in
		// getHistoryXingnengData.
		showLoading();
		try {
			getHistoryXingnengData("VC1005", startDate, endDate);
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		}
	}

	@Override
	public void onTitleChane(final String title) {
		titleText.setText(title);
		if (title.equals("日性能")) {
			trendView.setItemType(0);
		} else if (title.equals("周性能")) {
			trendView.setItemType(1);
		} else if (title.equals("月性能")) {
			trendView.setItemType(2);
		}
		EventFactory.getInstance().produceEvent("test_Performance_dayweekmonth");
	}

	@Override
	public void onResponseListener(final GetXingnengResp result, final String code) {
		dealwithResult(result, code);
		siFenGeView.setQuicklyOver();
	}

	@Override
	public void onResponseWithErrowListener(final GetXingnengResp result, final String code, final int errowCode) {
		dealwithResult(result, code);
		siFenGeView.setQuicklyOver();
	}

	protected void dealwithResult(final GetXingnengResp result, final String code) {
		// A code outside the three known ones falls into slot 0.
		int which = 0;
		if (code.equals("VC1004")) {
			which = 0;
		} else if (code.equals("VC1027")) {
			which = 1;
		} else if (code.equals("VC1028")) {
			which = 2;
		}

		final int nowdate = Integer.valueOf(CommonUtil.date2YYYYMMdd(new Date()));
		mData[which] = result;
		// A missing or zero ma_len yields an empty BaseDate for the slot instead of the list of
		// figures.
		if (result.getMa_len() == null || Float.valueOf(result.getMa_len()) == 0) { // 行驶里程为空置已经没有其他数据
			final BaseDate baseDate = new BaseDate();
			mShowData[which] = baseDate;
			siFenGeView.setData(mShowData);
		} else {
			final List<String> list = new ArrayList<String>();
			String percentShow = "暂无数据";
			try {
				// accel_index is a fraction shown as a percentage with one decimal, e.g. "0.456"
				// becomes 45.6 and then "45.6%"; if parsing fails the text stays "暂无数据".
				final float percent = Float.valueOf(result.getAccel_index());
				final DecimalFormat df = new DecimalFormat();
				final String style = "0.0";
				df.applyPattern(style);
				percentShow = df.format(percent * 100) + "%";
			} catch (final Exception e) {
				e.printStackTrace();
			}
			list.add(percentShow);
			// Plain string concatenation, so a null field shows as "null" followed by its unit.
			list.add(result.getMax_enload() + "%");
			list.add(result.getMax_rpm() + "r/min");
			list.add(result.getMax_cool_temp() + "°C");
			list.add(result.getAccel_lot());
			list.add(result.getAccel_index_trend());
			// Seven entries in fixed order, the last one an empty string.
			list.add("");

			final BaseDate baseDate = new BaseDate();
			baseDate.setShowList(list);
			mShowData[which] = baseDate;
			siFenGeView.setData(mShowData);
		}
	}

	/**
	 * Fills all three slots with sample values, e.g. i = 0 gives accel_index "0.2" and ma_len
	 * "350", i = 2 gives "0.6" and "1050"; slot 1 alone gets trend "D".
	 */
	private void initTempDate() {
		for (int i = 0; i < 3; i++) {
			mData[i] = new GetXingnengResp();
			mData[i].setAccel_index("0." + (i + 1) * 2);
			mData[i].setAccel_lot("12." + i);
			mData[i].setMa_len("" + (i + 1) * 50 * 7);
			mData[i].setMax_accel_lot("10.5");
			mData[i].setAccel_index_trend("U");
			mData[i].setMin_accel_lot("" + (i + 1) * 12);
			if (i == 1) {
				mData[i].setAccel_index_trend("D");
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the exit animation is suppressed.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onLeftTopButtonClick(final View v, final String date) {
		// Only btn_ckxq is handled; an empty feeds list and a null date each get their own toast.
		if (v.getId() == R.id.btn_ckxq) {
			if (feeds.size() > 0 && date != null) {
				final Intent intent = new Intent(this, XingnengDetailActivity.class);
				intent.putExtra("date", date);
				final Bundle bundle = new Bundle();
				// The whole history response goes to the detail screen, which receives the chosen
				// date separately.
				bundle.putSerializable("HistoryXingnengResp", historyXingnengResp);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			} else if (feeds.size() == 0) {
				Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "选择日期暂无数据", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onNeedRefreshData() {
		// The new range ends the day before the old start and begins thirty days before it: if the
		// old start was day S, the request covers S-30 to S-1, thirty days that directly precede
		// what is already loaded.
		endCaldar.setTime(startCaledar.getTime());
		endCaldar.add(Calendar.DATE, -1);
		startCaledar.add(Calendar.DATE, -30);
		getHistoryDate(getdate(startCaledar.getTime()), getdate(endCaldar.getTime()));
	}


	@Override
	protected void onDestroy() {
		// feeds is static, so it has to be cleared here or the next instance would see this one's
		// entries.
		feeds.clear();
		super.onDestroy();
	}

	// 获取历史数据
	public void getHistoryXingnengData(final String code, final String startDate, final String endDate) {
		new ServiceAsynTask<GetHistoryXingnengResp>(mContext) {

			@Override
			protected GetHistoryXingnengResp callService() throws IOException, JsonParseException {
				// The request body is JSON with keys vcmd, start_date and end_date; HashMap gives
				// no fixed key order.
				final Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("vcmd", code);
				dataMap.put("start_date", startDate);
				dataMap.put("end_date", endDate);
				final Gson gson = new Gson();
				final String json = gson.toJson(dataMap);
				final GetHistoryXingnengResp resp = GetDataUtil.getInstance(PerformanceMainActivity.this.mContext).GetData(json, GetHistoryXingnengResp.class);
				return resp;
			}

			@Override
			protected void runWithResult(final GetHistoryXingnengResp result) throws Exception {
				try {
					// When doCommonResult rejects the result, only the loading indicator is
					// hidden; exceptions in the success path are logged and also hide it.
					if (GetDataUtil.getInstance(PerformanceMainActivity.this.mContext).doCommonResult(result)) {
						historyOnResponseListener(result, code);
					} else {
						hideLoading();
					}
				} catch (final Exception e) {
					hideLoading();
					Log.e("error", "获取VC接口数据出错：" + e.getMessage());
				}
			}

			@Override
			protected void runWithError(final GetHistoryXingnengResp result, final int iErrorCode) throws Exception {
				historyOnResponseWithErrowListener(result, code, iErrorCode);
			}

		}.execute();
	}
	
	public void historyOnResponseWithErrowListener(final GetHistoryXingnengResp result, final String code, final int errowCode) {
		// 请求失败
		showErrow(errowCode);
		hideLoading();
	}
	
	public void historyOnResponseListener(final GetHistoryXingnengResp result, final String code) {
		try {
			// Hidden first so the indicator goes away even if the chart setup below throws; such
			// exceptions are printed and swallowed.
			hideLoading();
			historyXingnengResp = result;
			if (trendView != null){
				Log.i("", "result trendView in");
				lnlyPerformMainTrendChart.addView(trendView);
				trendView.setBusinessType(9);
				trendView.setPerformanceData(result);
				
				// Each history reply resets the chart to item type 0, whatever title is currently
				// shown.
				trendView.setItemType(0);
			}
			Log.i("","result,day:"+result.getAccel_info().size()+",week:"+result.getWeek_accel_info().size()+",month:"+result.getMonth_accel_info().size());

			// Posted to the chart's queue so the ignore area is set once the addView above has
			// taken effect.
			trendView.post(new Runnable() {
				@Override
				public void run() {
					slidingFinishLayout.setIgnoreAreaView(trendView);
				}
			});
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTrendBarChartTopTextChangeListener(final View view, final String text) {
		// Only text from this activity's chart that is non-empty is forwarded.
		if (view == trendView && !TextUtils.isEmpty(text)){
			mHandler.obtainMessage(0, text).sendToTarget();
		}
	}

	@Override
	public void onScorllEvent(final int type) {
		// Type 0 logs a slide event and type 1 a detail event; other types are ignored.
		switch (type) {
		case 0:
			EventFactory.getInstance().produceEvent("test_Performance_slideX");
			break;
		case 1:
			EventFactory.getInstance().produceEvent("test_Performance_intodetail");
			break;
		default:
			break;
		}
	}
}
