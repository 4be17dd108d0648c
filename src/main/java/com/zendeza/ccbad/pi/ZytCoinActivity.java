/*
 * Shows the user's coin history as an expandable list with one group per day, holding the day's
 * total, and one child row per record in that day. A pull-down refresh, including the one started
 * automatically on entry, runs getDataFromNet on a new thread to fetch the whole detail list for
 * the stored user id. The result goes to mHandler as a message, and the UI thread replaces the
 * contents of datas, re-expands the groups and ends the refresh animation. The adapter holds the
 * same datas instance, so clearing and refilling that list is what changes the rows on screen.
 */
package com.zendeza.ccbad.pi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.CoinDayDetail;
import com.zendeza.ccbad.myview.pullview.PullToRefreshLayout;
import com.zendeza.ccbad.myview.pullview.PullableExpandableListView;
import com.zendeza.ccbad.server.cmd.SC1125GetCoinDayDetail;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的掌车币 activity
 */
public class ZytCoinActivity extends BaseGenActivity {
	
	/**
	 * Pull-up loading is turned off in initView, so in practice only pull-down refreshes reach
	 * doingBackGround.
	 */
	private PullableExpandableListView listView;
	//表格中 详细时间和日期 上方的view
	private View viewLine;	
	
	private PullToRefreshLayout pullToRefreshLayout;//刷新控件
	private RelativeLayout rlHelper;//掌车币常见问题
	
	/**
	 * The adapter keeps this same list by reference, and only the handler changes it, on the UI
	 * thread.
	 */
	private List<CoinDayDetail> datas = new ArrayList<CoinDayDetail>();
	private CoinExLvAdapter adapter;
	
	public static final int TYPE_DOWN = 1;
	public static final int TYPE_UP = 2;
	public static final int PULL_DOWN_REFRESH_SUCCESS = 8;//下拉刷新成功
	public static final int PULL_DOWN_REFRESH_FAIL = 9;
	public static final int SHOW_ERROR_MSG = 18;
	public static final int PULL_UP_LOAD_SUCCESS = 16;//上拉加载成功
	public static final int PULL_UP_LOAD_FAIL = 17;

	/**
	 * Created in a field initializer on the UI thread, so the fetch thread's results are handled
	 * here on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case PULL_DOWN_REFRESH_SUCCESS://下拉刷新成功
				// A success message with no list keeps the previous days, but the empty check
				// below still runs.
				if (msg.obj != null) {
					
					datas.clear();
					datas.addAll((List<CoinDayDetail>) msg.obj);
					refreshListView();
				}
				if (datas.size() == 0) {
					showToast("没有数据");
					viewLine.setVisibility(View.INVISIBLE);
				} else {
					viewLine.setVisibility(View.VISIBLE);
				}
				// The success path passes 0 to refreshFinish and the failure path passes 1.
				pullToRefreshLayout.refreshFinish(0);
				break;
			case PULL_DOWN_REFRESH_FAIL://下拉刷新失败
				if (msg.obj != null) {
					// On failure obj is the server's error code string, which StateCode maps to
					// the text shown.
					String errorCode = (String) msg.obj;
					showToast(StateCode.getState(errorCode));
				}
				pullToRefreshLayout.refreshFinish(1);
				break;
			case PULL_UP_LOAD_SUCCESS://上拉加载成功
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			case PULL_UP_LOAD_FAIL://上拉加载失败
				pullToRefreshLayout.loadmoreFinish(1);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs after it because it uses the
		// base class's tvTitle.
		setContentView(R.layout.activity_zyt_coin);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		tvTitle.setText("我的掌车币");
		setLineVisibility(View.INVISIBLE);//标题栏 隐藏最下面的line
		viewLine = findViewById(R.id.viewLine);
		rlHelper = (RelativeLayout) findViewById(R.id.rlHelp);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		listView = (PullableExpandableListView) findViewById(R.id.listView);
		listView.setPullUpEnable(false);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				doingBackGround(TYPE_DOWN);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				doingBackGround(TYPE_UP);
			}
		});
		
		initExpandView();
		
		//刚进入时 就刷新界面
		pullToRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the layout's queue so the first refresh runs after onCreate has
				// returned rather than inside it.
				pullToRefreshLayout.manualRefresh();
			}
		});
		
		rlHelper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, CoinHelperActivity.class));
			}
		});
	}	


	/**初始化
	 * ExpandableListView
	 */
	private void initExpandView() {
		listView.setDivider(null);
		listView.setChildDivider(null);
		listView.setGroupIndicator(null);
		// The adapter is given the activity's own datas list, which is still empty at this point.
		adapter = new CoinExLvAdapter(datas, this);
		listView.setAdapter(adapter);
		// Expanding each group shows the day's records without a tap; the same loop runs again
		// after every refresh.
		for (int i = 0; i < listView.getCount(); i++) {
			listView.expandGroup(i);
		}
	}
	
	/**
	 * 在子线程中 做一些网络操作
	 */
	private void doingBackGround(final int busiType) {

		
		// The network call must stay off the UI thread; its only route back to the views is a
		// message to mHandler.
		new Thread() {
			public void run() {
				getDataFromNet();

				
			};
		}.start();
	}
	
	/**
	 * 获取网络数据
	 * 
	 */
	private boolean getDataFromNet() {
		// Returns true only when the server returns "0000"; either way the outcome is also posted
		// to mHandler.
		boolean handlerSucess = true;
		List<CoinDayDetail> mCoinDayDetails = new ArrayList<CoinDayDetail>();
		// exec fills mCoinDayDetails in place and returns an error code string.
		String errorCode = SC1125GetCoinDayDetail.exec(
				CommonData.getString(Vars.UserId.name()), mCoinDayDetails);

		if ("0000".equals(errorCode)) {// 成功

			// The new list is handed to the handler, which copies its items into datas rather than
			// keeping this reference.
			mHandler.obtainMessage(PULL_DOWN_REFRESH_SUCCESS, mCoinDayDetails)
					.sendToTarget();
			handlerSucess = true;
		} else {// 失败

			mHandler.obtainMessage(PULL_DOWN_REFRESH_FAIL, errorCode)
					.sendToTarget();
			handlerSucess = false;
		}
		return handlerSucess;
	}
	
	private void refreshListView() {
		// Groups added by a refresh start collapsed, so the expand loop has to run again after the
		// notify.
		adapter.notifyDataSetChanged();
		for (int i = 0; i < listView.getCount(); i++) {
			listView.expandGroup(i);
		}
	}	
	
	/**
	 * 二级列表的adapter
	 * 
	 */
	public class CoinExLvAdapter extends BaseExpandableListAdapter {
		/**
		 * Same instance as the activity's datas, so getGroupCount follows the handler's changes.
		 */
		private List<CoinDayDetail> datas;
		private Context mContext;

		public CoinExLvAdapter(List<CoinDayDetail> datas, Context mContext) {
			super();
			this.datas = datas;
			this.mContext = mContext;
		}	

		@Override
		public int getGroupCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A position past the end of datas yields no children instead of an index error; a
			// null Record list also yields zero.
			if (groupPosition < datas.size()) {
				return datas.get(groupPosition).Record == null ? 0 : datas
						.get(groupPosition).Record.size();
			}else{
				return 0;
			}
			
		}

		@Override
		public Object getGroup(int groupPosition) {
			return datas.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return datas.get(groupPosition).Record.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions double as ids, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// A recycled row is reused and every field is rewritten below, so no text from an
			// earlier day remains.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.time_line_group_item, null);

			}
			TextView tvYear = ViewHolder.get(convertView, R.id.tvYear);
			TextView tvDate = ViewHolder.get(convertView, R.id.tvDate);
			TextView tvWeek = ViewHolder.get(convertView, R.id.tvWeek);
			TextView tvSum = ViewHolder.get(convertView, R.id.tvSum);

			CoinDayDetail dayData = (CoinDayDetail) getGroup(groupPosition);
			// For a SumCoin of 5 the sum line reads "累积：5币"; the year gets two leading spaces.
			tvYear.setText("  "+dayData.getYear() + "年");
			tvDate.setText(dayData.getMonAndDay());
			tvWeek.setText(dayData.getWeekOfDate());
			tvSum.setText("累积：" + dayData.SumCoin + "币");
			// The colour of the sum text is chosen by the model from the SumCoin value.
			dayData.tvColorStyle(dayData.SumCoin, tvSum);

			// 设置可点击状态
			convertView.setClickable(true);
			// The row is set clickable just above before it is returned.
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.time_line_child_item, null);
			}
			TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);
			TextView tvValue = ViewHolder.get(convertView, R.id.tvValue);

			// 设置数据值
			CoinDayDetail.Record record = (CoinDayDetail.Record) getChild(groupPosition, childPosition);
			tvContent.setText(record.Text + "");
			
			// A Coin of 3 reads "获得3币", with its colour again chosen by the record from that
			// value.
			tvValue.setText("获得"+record.Coin+"币");
			record.tvColorStyle(record.Coin, tvValue);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows cannot be selected, so tapping a record does nothing.
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// A fetch thread may still post to mHandler after this point, so the handler is passed to
		// HandlerUtil.remove before teardown.
		HandlerUtil.remove(mHandler);
		super.onDestroy();
	}
}
