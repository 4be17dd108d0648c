/*
 * Shows the user's income and expense records as an expandable list grouped by day. Each group
 * header shows that day's balance, and the day's records appear as its children. A pull-down
 * refresh replaces the whole list with the newest page. A pull-up load fetches the page after the
 * last record shown and merges it into the last day when the dates match. Both fetches run on
 * background threads and post their outcome to mHandler, which updates datas on the main thread
 * and ends the refresh or load animation. The adapter holds that same list object, so changes
 * appear after notifyDataSetChanged, and every group is then expanded again.
 */
package com.zendeza.ccbad.pi.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.PaymentDayDetail;
import com.zendeza.ccbad.myview.pullview.PullToRefreshLayout;
import com.zendeza.ccbad.myview.pullview.PullableExpandableListView;
import com.zendeza.ccbad.pi.myorder.QryMyOrderActivity;
import com.zendeza.ccbad.server.cmd.SC1127GetPaymentDetail;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PaymentDetailActivity extends BaseGenActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private PullableExpandableListView listView;
	private PullToRefreshLayout pullToRefreshLayout;
	private PaymentExLvAdapter adapter;
	/**
	 * Page size requested from the server for both refresh and load-more.
	 */
	private static final int DETAIL_COUNT = 20;
	/**
	 * Shared with the adapter by reference and changed only inside mHandler on the main thread.
	 * Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<PaymentDayDetail> datas = new ArrayList<PaymentDayDetail>();
	private View viewLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_payment_detail);
		super.onCreate(savedInstanceState);
		setRightText("我的订单");
		viewLine = findViewById(R.id.viewLine);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		listView = (PullableExpandableListView) findViewById(R.id.listView);
		pullToRefreshLayout.setOnRefreshListener(this);
		initExpandView();

		setMiddleTitle("收支明细");
		setLineVisibility(View.VISIBLE);

		// Posted so the first load starts after the view is laid out, without waiting for a user
		// pull.
		pullToRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				pullToRefreshLayout.manualRefresh();
			}
		});
	}

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		GeneralUtil.startActivityWithAnimIn(this, new Intent(this,
				QryMyOrderActivity.class));
		// finish() removes this screen, so Back from the order list does not return here.
		finish();
	}

	private void initExpandView() {
		listView.setDivider(null);
		listView.setChildDivider(null);
		listView.setGroupIndicator(null);
		adapter = new PaymentExLvAdapter(datas, this);
		listView.setAdapter(adapter);
		// datas is still empty at this point, so this loop expands nothing; refreshListView
		// repeats it once data arrives.
		for (int i = 0; i < listView.getCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh always passes an empty id, unlike load-more, which passes the last record's id.
		getNewestDataFromServer("");
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The cursor is the Id of the last record in the last day group. For example, with days D1
		// holding 3 records and D2 holding 2, it is the Id of D2's second record. An empty list,
		// or a last day whose R is null or empty, falls back to an empty id.
		int size = datas.size();

		if (size > 0 && datas.get(size - 1).R != null
				&& datas.get(size - 1).R.size() > 0) {
			int rSize = datas.get(size - 1).R.size();
			getOldDataFromServer(datas.get(size - 1).R.get(rSize - 1).Id);
		} else {
			getOldDataFromServer("");
		}
	}

	/**
	 * mHandler message codes. The two fetch threads send them with either the result list or the
	 * failing state code in obj.
	 */
	private static final int PULL_DOWN_REFRESH_SUCCESS = 0x08;
	private static final int PULL_DOWN_REFRESH_FAIL = 0x09;
	private static final int PULL_UP_LOAD_SUCCESS = 0x10;
	private static final int PULL_UP_LOAD_FAIL = 0x11;
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 下拉刷新成功
			case PULL_DOWN_REFRESH_SUCCESS:
				// A null obj keeps the old rows, but the empty-list check and refreshFinish still
				// run.
				if (msg.obj != null) {
					datas.clear();
					datas.addAll((List<PaymentDayDetail>) msg.obj);
					refreshListView();
				}
				if (datas.size() == 0) {
					showToast("没有数据");
					viewLine.setVisibility(View.INVISIBLE);
				} else {
					viewLine.setVisibility(View.VISIBLE);
				}
				pullToRefreshLayout.refreshFinish(0);
				break;
			// 下拉刷新失败
			case PULL_DOWN_REFRESH_FAIL:
				pullToRefreshLayout.refreshFinish(1);
				break;
			// 加载更多成功
			case PULL_UP_LOAD_SUCCESS:
				if (msg.obj != null) {
					List<PaymentDayDetail> result = (List<PaymentDayDetail>) msg.obj;
					// Older pages are merged onto the end rather than replacing the list, so rows
					// already shown keep their place above them.
					processSameDayData(result);
					refreshListView();
				}
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			// 加载更多失败
			case PULL_UP_LOAD_FAIL:
				pullToRefreshLayout.loadmoreFinish(1);
				// Only load-more failures show text: the state code is mapped through
				// StateCode.getState for a toast, and a null obj skips the toast.
				String scode = null;
				if (msg.obj != null) {
					scode = (String) msg.obj;
					showToast(StateCode.getState(scode));
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Runs the server call off the main thread. The result list passed to getNewPayment is posted
	 * as the page only when the state is "0000".
	 */
	private void getNewestDataFromServer(String id) {
		new Thread() {
			public void run() {
				List<PaymentDayDetail> result = new ArrayList<PaymentDayDetail>();
				String userId = CommonData.getString(Vars.UserId.name());
				String scode = SC1127GetPaymentDetail.getNewPayment(result,
						userId, id, DETAIL_COUNT);
				if ("0000".equals(scode)) {
					mHandler.obtainMessage(PULL_DOWN_REFRESH_SUCCESS, result)
							.sendToTarget();
				} else {
					mHandler.obtainMessage(PULL_DOWN_REFRESH_FAIL, scode)
							.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Same pattern as getNewestDataFromServer, but it calls getOldPayment with the id of the last
	 * record shown.
	 */
	private void getOldDataFromServer(String id) {
		new Thread() {
			public void run() {
				List<PaymentDayDetail> result = new ArrayList<PaymentDayDetail>();
				String userId = CommonData.getString(Vars.UserId.name());
				String scode = SC1127GetPaymentDetail.getOldPayment(result,
						userId, id, DETAIL_COUNT);
				if ("0000".equals(scode)) {
					mHandler.obtainMessage(PULL_UP_LOAD_SUCCESS, result)
							.sendToTarget();
				} else {
					mHandler.obtainMessage(PULL_UP_LOAD_FAIL, scode)
							.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 将新加载的数据追加到列表,与列表最后一天同一天的记录合并到该天
	 * 
	 * @param result
	 */
	private void processSameDayData(List<PaymentDayDetail> result) {
		// A new page can start on the same day the list ends on. For example, if the list ends
		// with day 12 holding 2 records and the page holds day 12 with 3 records then day 11, day
		// 12 grows to 5 records, its duplicate group leaves result, and day 11 is appended. The
		// last shown day's Date and R must be non-null here.
		if (datas.size() > 0) {
			if (result != null && result.size() > 0) {
				PaymentDayDetail pdList = datas.get(datas.size() - 1);
				PaymentDayDetail pdResult = result.get(0);
				if (pdList.Date.equals(pdResult.Date)) {
					pdList.R.addAll(pdResult.R);
					result.remove(0);
				}
			}
		}
		datas.addAll(result);
	}

	private void refreshListView() {
		adapter.notifyDataSetChanged();
		// Re-expands groups after each data change so every day shows its records.
		for (int i = 0; i < listView.getCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	protected void onDestroy() {
		HandlerUtil.remove(mHandler);
		super.onDestroy();
	}

	/**
	 * Each PaymentDayDetail in the shared list is a group, and the entries of its R list are that
	 * group's children.
	 */
	private class PaymentExLvAdapter extends BaseExpandableListAdapter {
		private List<PaymentDayDetail> datas;
		private Context mContext;

		public PaymentExLvAdapter(List<PaymentDayDetail> datas, Context mContext) {
			this.datas = datas;
			this.mContext = mContext;
		}

		@Override
		public int getGroupCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A position past the list end, or a day whose R is null, counts as having no
			// children.
			if (groupPosition < datas.size()) {
				return datas.get(groupPosition).R == null ? 0
						: datas.get(groupPosition).R.size();
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return datas.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return datas.get(groupPosition).R.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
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
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.time_line_group_item, null);
			}

			TextView tvYear = ViewHolder.get(convertView, R.id.tvYear);
			TextView tvDate = ViewHolder.get(convertView, R.id.tvDate);
			TextView tvWeek = ViewHolder.get(convertView, R.id.tvWeek);
			TextView tvSum = ViewHolder.get(convertView, R.id.tvSum);
			PaymentDayDetail dayData = (PaymentDayDetail) getGroup(groupPosition);
			tvYear.setText("  " + dayData.getYear() + "年");
			tvDate.setText(dayData.getMonAndDay());
			tvWeek.setText(dayData.getWeekOfDate());
			String balance = GeneralUtil.cent2Yuan(dayData.Balance);
			tvSum.setText("余额:￥" + balance);
			dayData.tvColorStyle(balance, tvSum);

			// A clickable header consumes the tap itself, so tapping a day does not collapse its
			// group.
			convertView.setClickable(true);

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
			PaymentDayDetail.R record = (PaymentDayDetail.R) getChild(
					groupPosition, childPosition);
			tvContent.setText(record.T);
			tvValue.setText(record.M);

			// Records whose T contains "+收入" are shown green; all others, including an empty T,
			// are shown red.
			if (TextUtils.isEmpty(record.T)) {
				tvContent.setTextColor(Color.parseColor("#fe0101"));
			} else {
				if (record.T.contains("+收入")) {
					tvContent.setTextColor(Color.parseColor("#138413"));
				} else {
					tvContent.setTextColor(Color.parseColor("#fe0101"));
				}
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Record rows cannot be selected, so tapping one does nothing.
			return false;
		}

	}
}
