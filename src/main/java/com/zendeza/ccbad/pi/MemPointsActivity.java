/*
 * Shows the user's member points as an expandable timeline, where each group is a day with its
 * total and its children are that day's point records. Pull-down refresh starts a background
 * thread that calls SC1124GetUserPointsDetail with the stored user id and posts the outcome to
 * mHandler. On success the handler replaces the shared datas list, notifies the adapter and
 * expands every group. On failure it shows the state text for the returned code. A refresh starts
 * automatically once the layout is attached, and the top-right "规则" button opens the points rules
 * page.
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
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.UserPointDayDetail;
import com.zendeza.ccbad.myview.pullview.PullToRefreshLayout;
import com.zendeza.ccbad.myview.pullview.PullableExpandableListView;
import com.zendeza.ccbad.server.cmd.SC1124GetUserPointsDetail;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MemPointsActivity extends BaseGenActivity {

	private PullToRefreshLayout pullToRefreshLayout;

	private PullableExpandableListView listView;

	/**
	 * Same list object the adapter holds, so clearing and refilling it in mHandler changes what
	 * the adapter shows once notified.
	 */
	private List<UserPointDayDetail> datas = new ArrayList<UserPointDayDetail>();

	private PointExLvAdapter adapter;

	/**
	 * Visible only while there is at least one day of data; hidden with INVISIBLE when the list is
	 * empty.
	 */
	private View viewLine;

	/**
	 * 获取数据成功
	 */
	public static final int PULL_DOWN_REFRESH_SUCCESS = 0x008;
	/**
	 * 获取数据失败
	 */
	public static final int PULL_DOWN_REFRESH_FAIL = PULL_DOWN_REFRESH_SUCCESS + 1;
	/**
	 * 上拉加载更多成功
	 */
	public static final int PULL_UP_LOAD_SUCCESS = 0x010;
	/**
	 * 上拉加载更多失败
	 */
	public static final int PULL_UP_LOAD_FAIL = PULL_UP_LOAD_SUCCESS + 1;
	/**
	 * 页面提示
	 */
	public static final int SHOW_ERROR_MSG = 0x012;

	/**
	 * 刷新类型 下拉刷新
	 */
	public static final int TYPE_DOWN = 0x1;

	/**
	 * 刷新类型 上拉加载更多
	 */
	public static final int TYPE_UP = TYPE_DOWN + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView then uses tvTitle inherited from
		// the base class.
		setContentView(R.layout.activity_mem_points);
		super.onCreate(savedInstanceState);

		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		tvTitle.setText("我的会员积分");

		setRightText("规则");

		viewLine = findViewById(R.id.viewLine);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);

		listView = (PullableExpandableListView) findViewById(R.id.listView);

		// Only pull-down refresh is available, because load-more is switched off on the list.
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
		// Posting defers the first refresh until the layout has been attached, so data loads under
		// the refresh indicator when the page opens.
		pullToRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				pullToRefreshLayout.manualRefresh();
			}
		});
	}

	private void initExpandView() {
		listView.setDivider(null);
		listView.setChildDivider(null);
		listView.setGroupIndicator(null);
		adapter = new PointExLvAdapter(datas, this);
		listView.setAdapter(adapter);
		// Expands every group present when the adapter is set; datas is still empty at this point.
		for (int i = 0; i < listView.getCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * 线程处理加载数据
	 * 
	 * @param busiType
	 */
	private void doingBackGround(final int busiType) {

		new Thread() {
			@Override
			public void run() {
				getDataFromNet();
			}
		}.start();
	}

	/**
	 * A code of "0000" counts as success and sends the filled list. Any other code becomes the
	 * fail message's payload so the handler can show its state text. Both outcomes use the
	 * pull-down message codes.
	 */
	private boolean getDataFromNet() {

		List<UserPointDayDetail> pointDayDetailSum = new ArrayList<UserPointDayDetail>();

		String code = SC1124GetUserPointsDetail.exec(CommonData.getString(Vars.UserId.name()), pointDayDetailSum);

		if ("0000".equals(code)) {

			mHandler.obtainMessage(PULL_DOWN_REFRESH_SUCCESS, pointDayDetailSum).sendToTarget();

			return true;
		} else {
			mHandler.obtainMessage(PULL_DOWN_REFRESH_FAIL, code).sendToTarget();
			return false;
		}
	}

	/**
	 * 刷新适配器
	 */
	private void refreshListView() {
		// notifyDataSetChanged picks up the refilled datas, and groups are expanded again so each
		// day's records show without a tap.
		adapter.notifyDataSetChanged();
		for (int i = 0; i < listView.getCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Created during construction on the main thread, so fetch results are applied to views on
	 * that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case PULL_DOWN_REFRESH_SUCCESS: // 下拉刷新获取数据成功
				// A null payload skips the replace but still runs the empty check and ends the
				// refresh.
				if (msg.obj != null) {
					datas.clear();
					datas.addAll((List<UserPointDayDetail>) msg.obj);
					refreshListView();
				}
				if (datas.size() == 0) {
					showToast("没有数据");
					viewLine.setVisibility(View.INVISIBLE);
				} else {
					viewLine.setVisibility(View.VISIBLE);
				}
				// 0 ends the refresh on success here, and 1 on failure below.
				pullToRefreshLayout.refreshFinish(0);
				break;
			case PULL_DOWN_REFRESH_FAIL: // 下拉刷新获取数据失败
				if (msg.obj != null) {
					showToast(StateCode.getState((String) msg.obj));
				}
				pullToRefreshLayout.refreshFinish(1);
				break;
			case PULL_UP_LOAD_SUCCESS: // 上拉加载成功
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			case PULL_UP_LOAD_FAIL: // 上拉加载失败
				pullToRefreshLayout.loadmoreFinish(1);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback, as
			// Handler.Callback specifies.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		HandlerUtil.remove(mHandler);
		super.onDestroy();
	}

	@Override
	protected void onTopRightClick() {

		// Opens the rules page with the app's entry animation, then defers to the base class
		// handling.
		GeneralUtil.startActivityWithAnimIn(this, new Intent(this, PointsRuleActivity.class));

		super.onTopRightClick();
	}

	/**
	 * Maps each day to a group row and its Record list to child rows.
	 */
	private class PointExLvAdapter extends BaseExpandableListAdapter {

		private List<UserPointDayDetail> datas;

		private Context mContext;

		public PointExLvAdapter(List<UserPointDayDetail> datas, Context context) {
			this.datas = datas;
			this.mContext = context;
		}

		@Override
		public int getGroupCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 for a position past the end or a day whose Record is null; for example,
			// with 3 days, position 3 gives 0.
			return (groupPosition < datas.size() ? (datas.get(groupPosition).Record == null ? 0 : datas.get(groupPosition).Record.size())
					: 0);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return datas.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return (datas.get(groupPosition).Record.get(childPosition));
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.time_line_group_item, null);
			}

			TextView tvYear = ViewHolder.get(convertView, R.id.tvYear);
			TextView tvDate = ViewHolder.get(convertView, R.id.tvDate);
			TextView tvWeek = ViewHolder.get(convertView, R.id.tvWeek);
			TextView tvSum = ViewHolder.get(convertView, R.id.tvSum);

			UserPointDayDetail pointModel = (UserPointDayDetail) getGroup(groupPosition);

			tvYear.setText("  " + pointModel.getYear() + "年");
			tvDate.setText(pointModel.getMonAndDay());
			tvWeek.setText(pointModel.getWeekOfDate());
			tvSum.setText("累积：" + pointModel.SumPoint + "分");

			// tvColorStyle styles the total text according to SumPoint.
			pointModel.tvColorStyle(pointModel.SumPoint, tvSum);

			// A clickable group row takes the tap itself, so tapping a day does not collapse or
			// expand it.
			convertView.setClickable(true);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.time_line_child_item, null);
			}

			TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);
			TextView tvValue = ViewHolder.get(convertView, R.id.tvValue);

			UserPointDayDetail.Record record = (UserPointDayDetail.Record) getChild(groupPosition, childPosition);

			tvContent.setText(record.Text + "");
			tvValue.setText("获得" + record.Point + "积分");
			// The value text is styled from the record's points, the same way the day total is
			// styled.
			record.tvColorStyle(record.Point, tvValue);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows cannot be selected, so tapping a record does nothing.
			return false;
		}
	}
}
