/*
 * Builds a driving-performance screen from two kinds of asynchronous requests. The three summary
 * codes VC1004, VC1027 and VC1028 each fill one slot of a three-element array, and the segmented
 * view redraws with the whole array after every reply. History code VC1005 is paged backwards by
 * date: the first window ends today, and each refresh asks for the 31 days just before the
 * previous start. Pages are prepended to a static list that feeds the trend line view and is
 * cleared in onDestroy. The detail button opens another screen with the last history response.
 */
package com.zendeza.ccbad.diag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.modle.BaseDate;
import com.zendeza.ccbad.diag.modle.GetHistoryXingnengResp;
import com.zendeza.ccbad.diag.modle.GetXingnengResp;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.modle.HistoryXingnengItem;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.util.ServiceAsynTask;
import com.zendeza.ccbad.diag.view.SiFenGeViewXingNeng;
import com.zendeza.ccbad.diag.view.TableLineViewXingNeng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XingnengActivity extends BaseActivity implements
	 SiFenGeViewXingNeng.TitleChageListener,GetDataRespListener<GetXingnengResp>
	,TableLineViewXingNeng.onStatusChangeLisener {
	
	private Context mContext = this;
	private SiFenGeViewXingNeng siFenGeView;
	private TextView titleText;
	private TableLineViewXingNeng tabLineView;
	/**
	 * Both arrays are indexed by the slot chosen in dealwithResult, so each summary code always
	 * overwrites its own entry.
	 */
	private GetXingnengResp[] mData = new GetXingnengResp[3];
	private BaseDate[] mShowData = new BaseDate[3];
	
	private Calendar endCaldar;
	private Calendar startCaledar;
	/**
	 * Static, so the list outlives this instance until onDestroy clears it; each fetched page is
	 * inserted at the front.
	 */
	public static List<HistoryXingnengItem> feeds = new ArrayList<HistoryXingnengItem>();
	private GetHistoryXingnengResp historyXingnengResp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xingneng_main);
		initView();
	}
	
	private void initView() {
		initdata();
		tabLineView = (TableLineViewXingNeng) findViewById(R.id.tablelineview);
		tabLineView.setOnStatusChangeLisener(this);
		
		siFenGeView = (SiFenGeViewXingNeng) findViewById(R.id.sifenge);
		siFenGeView.setOnTitleChaneListener(this);
		titleText = (TextView) findViewById(R.id.tvTitle);
		siFenGeView.setShowType(2);
		titleText.setText("今日性能");
		
		String[] keduStrings = {"16S","14S","12S","10S","8S","6S","4S"};
		tabLineView.setTitleString("平均性能走势",keduStrings);
		
		// Assumes the seven scale label ids are consecutive starting at tabline_kedu1_textview;
		// each label has "L" swapped for "S".
		for(int i=0; i < 7; i++) {
			TextView textView = (TextView)findViewById(R.id.tabline_kedu1_textview + i);
			textView.setText(textView.getText().toString().replace("L", "S"));
		}
	}
	
	private void initdata() {
		getData("VC1004");
		getData("VC1027");
		getData("VC1028");
		startCaledar = Calendar.getInstance();
		endCaldar = Calendar.getInstance();
		// Going back 59 days makes the first window 60 days long, since today is included.
		startCaledar.add(Calendar.DATE,-59);
		getHistoryDate(getdate(startCaledar.getTime()), getdate(endCaldar.getTime()));
	}
	
	public String getdate(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String timeString = sdf.format(time); 
		return timeString;
	}
	
	private void getData(String code) {
		try {
			GetDataUtil.getInstance(mContext).getXingnengData(code, this);
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		}
	}
	
	private void getHistoryDate(String startDate,String endDate) {
		// isfirstDate is true only while no history is loaded; the first load shows no loading
		// indicator, while later pages do.
		isfirstDate = false;
		if (feeds.size() == 0) {
			isfirstDate = true;
		}		
		else {
			showLoading();
		}
		try {
			getHistoryXingnengData("VC1005", startDate, endDate);
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		} 
	}

	@Override
	public void onTitleChane(String title) {
		titleText.setText(title);
	}

	@Override
	public void onResponseListener(GetXingnengResp result, String code) {
		dealwithResult(result, code);
		
		// Called on both success and error replies, so the segmented view is finished after every
		// summary response.
		siFenGeView.setQuicklyOver();
	}

	@Override
	public void onResponseWithErrowListener(GetXingnengResp result,
			String code, int errowCode) {
		dealwithResult(result, code);
		
		siFenGeView.setQuicklyOver();
	}
	
	protected void dealwithResult(GetXingnengResp result, String code) {
		int which = 0;
		
		// Any code other than the three known ones falls through to slot 0.
		if (code.equals("VC1004")) {
			which = 0;
		} else if (code.equals("VC1027")) {
			which = 1;
		} else if (code.equals("VC1028")) {
			which = 2;
		}
		
		String nowdate = CommonUtil.date2YYYYMMdd(new Date());
		int inowdate = Integer.valueOf(nowdate);
		
		mData[which] = result;
		
		// A null or zero length stores an empty BaseDate, so that slot shows nothing while the
		// other slots keep their data.
		if (result.getMa_len() == null || Float.valueOf(result.getMa_len()) == 0.0f) {
			BaseDate bd = new BaseDate();
			mShowData[which] = bd;
			siFenGeView.setData(mShowData);
			return;
		} else {
		
			List<String> list = new ArrayList<String>();
			list.add(result.getMa_len() + "公里");
			list.add(result.getMax_accel_lot() + "秒");
			
			String percentShow = "暂无数据";;
			try {
				float percent = Float.valueOf(result.getAccel_index());
				DecimalFormat df = new DecimalFormat();
				String style = "0.0";
				df.applyPattern(style);
				// For example, accel_index "0.234" gives "23.4%"; if parsing fails, the
				// placeholder text above is kept.
				percentShow = df.format(percent * 100) + "%";
			} catch(Exception e) {
				
			}
			list.add(percentShow);
			
			list.add(result.getMin_accel_lot() + "秒");
			list.add(result.getAccel_lot());
			list.add(result.getAccel_index_trend());
			
			String gaselableString = "";
			// The list always holds seven entries in this fixed order, with the last one blank.
			list.add(gaselableString);
			
			BaseDate baseDate = new BaseDate();
			baseDate.setShowList(list);
			
			mShowData[which] = baseDate;
			siFenGeView.setData(mShowData);
			
		}
	}
	
	/**
	 * Sample data per slot: for i = 0, 1, 2, ma_len is 350, 700 and 1050, min_accel_lot is 12, 24
	 * and 36, and only slot 1 has trend "D".
	 */
	private void initTempDate() {
		for(int i = 0; i < 3; i++) {
			mData[i] = new GetXingnengResp();
			mData[i].setAccel_index("0." + (2 * (i + 1)));
			mData[i].setAccel_lot("12." + i);
			mData[i].setMa_len("" + ((i + 1) * 50) * 7);
			mData[i].setMax_accel_lot("10.5");
			mData[i].setAccel_index_trend("U");
			mData[i].setMin_accel_lot("" + ((i + 1) * 12));
			if(i==1) {
				mData[i].setAccel_index_trend("D");
			}
		}
	}
	
	private void initHistoryTempData() {
		
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Copies each history item's date, and stores its accel_lot in the fc_100km field of
	 * HistoryItem.
	 */
	private List<HistoryItem> getAdapterUserFeed(List<HistoryXingnengItem> feeds2) {
		List<HistoryItem> tempfeed = new ArrayList<HistoryItem>();
		for(int i = 0; i< feeds2.size(); i++) {
			HistoryItem item = new HistoryItem();
			item.setDate(feeds2.get(i).getDate());
			item.setFc_100km(feeds2.get(i).getAccel_lot());
			tempfeed.add(item);
		}
		return tempfeed;
	}

	private boolean isfirstDate;
	@Override
	public void onLeftTopButtonClick(View v,String date) {
		// Opens the detail screen only when history exists and a date is selected; otherwise a
		// toast shows which of the two is missing.
		if (v.getId() == R.id.btn_ckxq) {
			if(feeds.size() > 0 && date != null) {
				Intent intent = new Intent(this, XingnengDetailActivity.class);
				intent.putExtra("date", date);
				Bundle bundle = new Bundle();
				bundle.putSerializable("HistoryXingnengResp", historyXingnengResp);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			} else if(feeds.size() == 0) {
				Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			} else if(date == null) {
				Toast.makeText(this, "选择日期暂无数据", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onNeedRefreshData() {
		// Example: after the first load, start is today-59, so end becomes today-60 and start
		// becomes today-90. This gives a 31-day window that adjoins the previous one without
		// overlap.
		endCaldar.setTime(startCaledar.getTime());
		endCaldar.add(Calendar.DATE, -1);
		startCaledar.add(Calendar.DATE,-30);
		getHistoryDate(getdate(startCaledar.getTime()), getdate(endCaldar.getTime()));
	}
	@Override
	protected void onDestroy() {
		// Clearing the static list makes the next launch treat its first page as the initial load.
		feeds.clear();
		super.onDestroy();
	}
	
	
	/**
	 * Sends vcmd, start_date and end_date (formatted as yyyyMMdd) as a JSON map. The result
	 * reaches historyOnResponseListener only when doCommonResult accepts it; otherwise the loading
	 * indicator is just hidden.
	 */
	public void getHistoryXingnengData(final String code, final String startDate, final String endDate) {
		new ServiceAsynTask<GetHistoryXingnengResp>(mContext) {
			@Override
			protected GetHistoryXingnengResp callService() throws IOException,
					JsonParseException {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("vcmd", code);
				dataMap.put("start_date", startDate);
				dataMap.put("end_date", endDate);
				Gson gson = new Gson();
				String json = gson.toJson(dataMap);
				return GetDataUtil.getInstance(XingnengActivity.this.mContext).GetData(json, GetHistoryXingnengResp.class);
			}
			@Override
			protected void runWithResult(GetHistoryXingnengResp result) throws Exception {
				try {
					if (GetDataUtil.getInstance(XingnengActivity.this.mContext).doCommonResult(result)) {
						historyOnResponseListener(result, code);
					} else {
						hideLoading();
					}
				} catch (Exception e) {
					Log.e("error", "获取VC接口数据出错：" + e.getMessage());
				}
			}
			@Override
			protected void runWithError(GetHistoryXingnengResp result, int iErrorCode) throws Exception {
				historyOnResponseWithErrowListener(result, code, iErrorCode);
			}
		}.execute();
	}

	public void historyOnResponseWithErrowListener(GetHistoryXingnengResp result, String code,
			int errowCode) {
		// Shows the error code, then hides any loading indicator that getHistoryDate opened.
		showErrow(errowCode);
		hideLoading();
	}


	public void historyOnResponseListener(GetHistoryXingnengResp result, String code) {
		historyXingnengResp = result;
		// Older pages go at index 0, so items already loaded shift right by the size of the new
		// page.
		feeds.addAll(0,result.fc_info());
		tabLineView.setFeeds(getAdapterUserFeed(feeds));
		if (isfirstDate) {
			// On the first load, selection starts ten before the middle; for example, 60 items
			// select index 20. With fewer than 20 items, the minimum x is reset to 0.
			tabLineView.setSelection(feeds.size() / 2 -10);
			if (feeds.size() < 20) {
				tabLineView.setmMinX(0);
			}
			tabLineView.setRedLineSelection(10.0f);
		} else {
			// On later pages, selection is half the new page's size, which falls inside the newly
			// prepended block.
			tabLineView.setSelection(result.fc_info().size() / 2);
		}

		tabLineView.refreshTimeDateShow();
		hideLoading();
		
	}
	
	
}
