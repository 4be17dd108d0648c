/*
 * Lists the user's consumption history in a pull-to-refresh list, fetched from the server ten
 * records at a time. getDataFromServer runs the query on a new thread and posts the outcome as a
 * message. handleMsg then either replaces the shown rows (refresh) or appends to them (load more),
 * and ends the pull animation. Load more pages by the ConsumeTime of the last row shown. The
 * activity's buyHistoryInfos list is handed to the adapter by reference, so both work on one list.
 */
package com.zendeza.ccbad.service.my_service;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BuyHistoryInfo;
import com.zendeza.ccbad.myview.pullview.PullToRefreshLayout;
import com.zendeza.ccbad.myview.pullview.PullableListView;
import com.zendeza.ccbad.server.cmd.SC1140QueryBuyHistory;
import com.zendeza.ccbad.service.BaseServiceActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;

public class BuyHistoryActivity extends BaseServiceActivity {

	private PullableListView listView;
	private BuyHistoryListAdapter adapter;
	private ArrayList<BuyHistoryInfo> buyHistoryInfos = new ArrayList<BuyHistoryInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_service_buy_history);
		super.onCreate(savedInstanceState);

		listView = (PullableListView) findViewById(R.id.listView);
		adapter = new BuyHistoryListAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);

		//先显示正在刷新页面
		setHasData(pullToRefreshLayout);

		setMiddleTitle("消费历史");
		setLineVisibility(View.INVISIBLE);

		// The first load takes the refresh path, so its result replaces the list and handleMsg
		// ends the pull state.
		getDataFromServer(true);

	}

	private void getDataFromServer(final boolean isRefresh) {
		new Thread(new Runnable() {

			public void run() {
				sendOperationMsgStart("正在获取消费历史...");
				// Each request fills a fresh list, which becomes msg.obj. This thread does not
				// touch it again after sending.
				ArrayList<BuyHistoryInfo> buyHistoryInfo = new ArrayList<BuyHistoryInfo>();
				String result = "";
				if (isRefresh) {
					buyHistoryInfo.clear();
					result = new SC1140QueryBuyHistory().refresh(CommonData.getString(Vars.UserId.name()), 10, buyHistoryInfo);
				} else {
					String newestConsumetime = "";
					// The paging key is the ConsumeTime of the last adapter row. When the list is
					// empty the key stays "".
					if (adapter.getCount() > 0) {
						newestConsumetime = adapter.getItem(adapter.getCount() - 1).ConsumeTime;
					}
					result = new SC1140QueryBuyHistory().getMore(CommonData.getString(Vars.UserId.name()), 10, newestConsumetime, buyHistoryInfo);
				}
				Log.e("wlf", "1140接口结果：" + result);

				// Only the result code "0000" counts as success. Any other or empty result sends
				// MSG_GET_DATA_FAILED with no list.
				if (!TextUtils.isEmpty(result) && result.equals("0000")) {

					if (isRefresh) {
						sendMsg(MSG_GET_REFRESH_DATA_SUCCEED, buyHistoryInfo);
					} else {
						sendMsg(MSG_GET_MORE_DATA_SUCCEED, buyHistoryInfo);
					}

				} else {
					sendMsg(MSG_GET_DATA_FAILED);
				}
				// This is sent after success and failure alike, pairing with sendOperationMsgStart
				// at the top of run.
				sendOperationMsgEnd();
			}
		}).start();
	}

	/**
	 * These are message codes for handleMsg. super.handleMsg is called first for every message,
	 * including these.
	 */
	public static final int MSG_GET_REFRESH_DATA_SUCCEED = 529;
	public static final int MSG_GET_MORE_DATA_SUCCEED = 530;
	public static final int MSG_GET_DATA_FAILED = 531;

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case MSG_GET_REFRESH_DATA_SUCCEED:// 首次及刷新获取申购历史
			ArrayList<BuyHistoryInfo> buyHistoryInfo = (ArrayList<BuyHistoryInfo>) msg.obj;
			// On refresh, a null list and an empty list both switch to the no-data view.
			if (buyHistoryInfo == null) {
				setNoData(pullToRefreshLayout, "没有数据");
			} else if (buyHistoryInfo.size() == 0) {
				setNoData(pullToRefreshLayout, "没有数据");
			} else {
				setHasData(pullToRefreshLayout);
				// Refresh replaces the rows: the shared list is cleared and refilled, so rows
				// added by earlier load-mores are dropped.
				buyHistoryInfos.clear();
				buyHistoryInfos.addAll(buyHistoryInfo);
				adapter.setBuyHistoryInfo(buyHistoryInfos);
			}
			// refreshFinish(0) is used on both success paths; the failure branch passes 1.
			pullToRefreshLayout.refreshFinish(0);
			break;
		case MSG_GET_MORE_DATA_SUCCEED:// 加载更多
			ArrayList<BuyHistoryInfo> buyHistoryInfo2 = (ArrayList<BuyHistoryInfo>) msg.obj;
			// On load more, an empty page only shows a toast and keeps the current rows, but null
			// switches to the no-data view.
			if (buyHistoryInfo2 == null) {
				setNoData(pullToRefreshLayout, "没有数据");
			} else if (buyHistoryInfo2.size() == 0) {
				showToast("没有更多数据了");
			} else {
				setHasData(pullToRefreshLayout);
				// Rows are appended. For example, 10 shown plus 10 fetched gives 20 rows, and the
				// next page key comes from row 20.
				buyHistoryInfos.addAll(buyHistoryInfo2);
				adapter.setBuyHistoryInfo(buyHistoryInfos);
			}
			pullToRefreshLayout.refreshFinish(0);
			break;
		case MSG_GET_DATA_FAILED:// 获取数据失败
			pullToRefreshLayout.refreshFinish(1);
			// Without network, the no-data view shows the network message, and tapping it retries
			// through onNoDataViewClick. With network, only a toast appears and the current rows
			// stay.
			if (!GeneralUtil.isNetworkAvailable()) {
				setNoData(pullToRefreshLayout, "网络异常，请保持网络通畅！");
			} else {
				showToast("获取数据失败!");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		super.onRefresh(pullToRefreshLayout);
		getDataFromServer(true);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		super.onLoadMore(pullToRefreshLayout);
		getDataFromServer(false);
	}

	/**
	 * 刷新
	 */
	@Override
	protected void onNoDataViewClick(View v) {
		super.onNoDataViewClick(v);
		setHasData(pullToRefreshLayout);
		pullToRefreshLayout.manualRefresh();
	}

	/**
	 * This adapter keeps whatever list reference setBuyHistoryInfo receives, not a copy, and
	 * redraws on each set.
	 */
	class BuyHistoryListAdapter extends BaseAdapter {

		private ArrayList<BuyHistoryInfo> buyHistoryInfo = new ArrayList<BuyHistoryInfo>();

		public void setBuyHistoryInfo(ArrayList<BuyHistoryInfo> buyHistoryInfo) {
			this.buyHistoryInfo = buyHistoryInfo;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return buyHistoryInfo.size();
		}

		@Override
		public BuyHistoryInfo getItem(int position) {
			// Returns the typed record; getDataFromServer also reads the last one for the paging
			// key.
			return buyHistoryInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and ViewHolder.get looks up the child views on the reused row.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_my_service_history, null);
			}
			TextView tvCardName = ViewHolder.get(convertView, R.id.tvCardName);
			TextView tvShopName = ViewHolder.get(convertView, R.id.tvShopName);
			TextView tvConsumeTime = ViewHolder.get(convertView, R.id.tvConsumeTime);

			BuyHistoryInfo info = getItem(position);
			// A null record leaves a recycled row showing its previous texts.
			if (info != null) {
				tvCardName.setText(info.ServiceName);
				tvShopName.setText(info.MerchantName);
				// ConsumeTime is parsed and then reformatted by DateUtil for display.
				tvConsumeTime.setText(DateUtil.getDate_STANDARD(DateUtil.parseDate(info.ConsumeTime)));
			}
			return convertView;
		}

	}

}
