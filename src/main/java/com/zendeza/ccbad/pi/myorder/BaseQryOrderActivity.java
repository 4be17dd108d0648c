/*
 * Loads and lists the lines of one order. onCreate fills the header from the intent extras and
 * sets LineAdapter over orderLines; queryOrderLines then sends request 1034 through SocketUtil.
 * Replies arrive on handler, which shows or closes a waiting dialog and passes a reply to
 * showOrderLines. That method parses the named array with Gson into orderLines and refreshes the
 * adapter, whose rows subclasses fill in bindLine.
 */
package com.zendeza.ccbad.pi.myorder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 订单明细页的共用部分。QryMyOrderActivity 传来 OrderMchId、OrderLicensePlateNo、OrderAggrOrderStatus 和
 * OrderCreateDateTime；页头显示车牌、状态和下单时间，再以 UserId、MchId、LicensePlateNo、CreateDateTime 请求
 * 1034，把回复中 listKey 数组的每一项（字段名与条目类的字段相同）列出来。
 */
abstract class BaseQryOrderActivity<T> extends BaseGenActivity {

	/**
	 * This field holds the activity itself, for use inside the anonymous handler and the adapter.
	 */
	private final Context mContext = this;
	private final List<T> orderLines = new ArrayList<T>();
	private LineAdapter adapter;
	private SocketUtil socketUtil;
	private SocketWaitingDlg waitDlg;

	/** 页面布局：含 tvLicensePlateNo、tvOrderStatus、tvCreateDateTime 和 listView */
	protected abstract int getLayoutId();

	protected abstract String getTitleText();

	/** 回复中条目数组的名字 */
	protected abstract String getListKey();

	/** 条目列表的类型，供 Gson 解析 */
	protected abstract Type getListType();

	protected abstract int getItemLayoutId();

	/** 把一条明细填进 getItemLayoutId() 的视图 */
	protected abstract void bindLine(View view, T line);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getLayoutId());
		super.onCreate(savedInstanceState);
		setMiddleTitle(getTitleText());

		String mchId = getIntent().getStringExtra("OrderMchId");
		String licensePlateNo = getIntent().getStringExtra("OrderLicensePlateNo");
		String status = getIntent().getStringExtra("OrderAggrOrderStatus");
		String createDateTime = getIntent().getStringExtra("OrderCreateDateTime");

		((TextView) findViewById(R.id.tvLicensePlateNo)).setText(licensePlateNo);
		((TextView) findViewById(R.id.tvOrderStatus)).setText(getStatusText(status));
		// 下单时间是 Date + Time（yyyyMMddHHmmss）；解析不了就原样显示
		Date date = DateUtil.parseDate(createDateTime);
		((TextView) findViewById(R.id.tvCreateDateTime)).setText(date != null ? DateUtil.getDate_STANDARD(date)
				: createDateTime);

		adapter = new LineAdapter();
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);

		queryOrderLines(mchId, licensePlateNo, createDateTime);
	}

	private void queryOrderLines(String mchId, String licensePlateNo, String createDateTime) {
		JSONObject jsParams = new JSONObject();
		try {
			jsParams.put("UserId", CommonData.getString("UserId"));
			jsParams.put("MchId", mchId);
			jsParams.put("LicensePlateNo", licensePlateNo);
			jsParams.put("CreateDateTime", createDateTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The SocketUtil is kept in a field so the waiting dialog can be given it and onDestroy
		// can stop its thread.
		socketUtil = new SocketUtil();
		socketUtil.sendAndBack("1034", jsParams, handler);
	}

	/** what 0 请求开始，1 带回复的 JSONObject，2 请求失败 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog is created on the first start message and reused after that.
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "正在查询订单明细...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				showOrderLines((JSONObject) msg.obj);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "查询订单明细失败");
				break;
			default:
				break;
			}
			// Returning false lets Handler.handleMessage run as well; this Handler does not
			// override it.
			return false;
		}
	});

	private void showOrderLines(JSONObject jsResp) {
		String stateCode = jsResp.optString("StateCode");
		// A failed state code only shows its message, and the list keeps whatever it held before.
		if (!StateCode.isSuccess(stateCode)) {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
			return;
		}
		JSONArray lines = jsResp.optJSONArray(getListKey());
		// The list is cleared before refilling, so a repeated reply replaces the lines instead of
		// adding to them; a missing array leaves the list empty.
		orderLines.clear();
		if (lines != null) {
			// getListType supplies the concrete element type because T is erased at run time, and
			// Gson needs that type to build T objects.
			List<T> parsed = new Gson().fromJson(lines.toString(), getListType());
			orderLines.addAll(parsed);
		}
		adapter.notifyDataSetChanged();
		if (orderLines.isEmpty()) {
			showToast("该订单没有明细");
		}
	}

	/** 与订单列表相同的状态码：A 等待付款，B 付款成功，C 交易完成，其他为空 */
	protected static String getStatusText(String status) {
		if ("A".equals(status)) {
			return "等待付款";
		} else if ("B".equals(status)) {
			return "付款成功";
		} else if ("C".equals(status)) {
			return "交易完成";
		}
		return "";
	}

	/** 金额以分为单位，显示为“x.xx元” */
	protected static String yuan(String cent) {
		return GeneralUtil.cent2Yuan(cent) + "元";
	}

	/**
	 * Helper for bindLine: sets the text of a TextView found by id inside a row view.
	 */
	protected static void setText(View view, int id, CharSequence text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	@Override
	protected void onDestroy() {
		// Stops the socket thread first, then closes any waiting dialog and passes handler to
		// HandlerUtil.remove, all before the base class's onDestroy.
		if (socketUtil != null) {
			socketUtil.stopSocketThread();
		}
		if (waitDlg != null) {
			waitDlg.closeWaitDialog();
		}
		HandlerUtil.remove(handler);
		super.onDestroy();
	}

	/**
	 * Rows are reused through convertView, so bindLine must set every field it shows each time.
	 */
	private class LineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderLines.size();
		}

		@Override
		public T getItem(int position) {
			return orderLines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, getItemLayoutId(), null);
			}
			bindLine(convertView, getItem(position));
			return convertView;
		}
	}
}
