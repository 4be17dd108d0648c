/*
 * Shows a user's wallet income and expense records in a pull-to-refresh list, with a dropdown
 * popup that filters by income, expense or all. Every fetch goes through SocketUtil.sendAndBack
 * with service code "1046" and initDataHandler, whose success message hands the JSON reply to
 * processRespInitDataHandler. That method rebuilds walletIERecordsList and calls initailView,
 * which binds OrderAdapter to the list and only then registers this activity as the refresh
 * listener. Pull-down resets the requested count to 10 and pull-up grows it by 10, both through
 * pullDownGetData.
 */
package com.zendeza.ccbad.pi.myorder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.myview.PullRefreshListView;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收支明细
 */
public class IncomeExpendDetailActivity extends BaseGenActivity implements PullRefreshListView.OnRefreshListener{
	private static final String TAG = "IncomeExpendDetailActivity";
	private final Context mContext = this;
	private View menuView = null;
	private PopupWindow menuPop = null;
	private LinearLayout lnlyMainTitle;
	private LinearLayout lnlyIncome;
	private CheckBox cbIncome;
	private LinearLayout lnlyExpend;
	private CheckBox cbExpend;
	private LinearLayout lnlyAll;
	private CheckBox cbAll;
	private LinearLayout lnlyTitle;
	private PullRefreshListView mRefreshListView;
	private OrderAdapter adapter;
	private LinearLayout lnlyNoOrder;
	
	/**
	 * Shared backing list for OrderAdapter; it is final, so the adapter always reads this same
	 * instance and responses refill it in place.
	 */
	private final List<WalletIERecords> walletIERecordsList = new ArrayList<WalletIERecords>();
	
	private SocketUtil socketUtil;
	private SocketWaitingDlg waitDlg;
	/**
	 * Number of records asked for in NeedCount on pulls; grown by pull-up, reset by pull-down and
	 * lowered to RealCount when the server has fewer.
	 */
	private int pageSize = 10;
	private final int UP_FRESH = 1;				//加载
	private final int DOWN_FRESH = 2;			//刷新
	/**
	 * Set by the pull callbacks to UP_FRESH or DOWN_FRESH so pullDownGetData knows whether to grow
	 * or reset pageSize; 0 until the first pull.
	 */
	private int FLESH_TYPE = 0;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_income_expend_detail);
		super.onCreate(savedInstanceState);
		
		lnlyMainTitle = (LinearLayout) findViewById(R.id.lnlyMainTitle);
		menuView = getLayoutInflater().inflate(R.layout.activity_income_expend_detail_pop,	null);
		menuPop = new PopupWindow(menuView, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		lnlyIncome = (LinearLayout) menuView.findViewById(R.id.lnlyIncome);
		cbIncome = (CheckBox) menuView.findViewById(R.id.cbIncome);
		lnlyExpend = (LinearLayout) menuView.findViewById(R.id.lnlyExpend);
		cbExpend = (CheckBox) menuView.findViewById(R.id.cbExpend);
		lnlyAll = (LinearLayout) menuView.findViewById(R.id.lnlyAll);
		cbAll = (CheckBox) menuView.findViewById(R.id.cbAll);
		lnlyTitle = (LinearLayout) findViewById(R.id.lnlyTitle);
		lnlyNoOrder = (LinearLayout) findViewById(R.id.lnlyNoOrder);
		mRefreshListView = (PullRefreshListView) findViewById(R.id.income_order_list);
	
		lnlyTitle.setOnClickListener(this);

		lnlyIncome.setOnClickListener(this);
		lnlyExpend.setOnClickListener(this);
		lnlyAll.setOnClickListener(this);

		// The list is a freshly built, empty field when onCreate runs, so the first request for
		// all records is sent here.
		if(walletIERecordsList.size() > 0){
			initailView();
		}else{
			getIncomeExpendDetail("");
		}
		// Marks "all" as the active filter to match the empty IEFlag just requested.
		cbAll.setChecked(true);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...请稍候");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
    }
	/**请求收支明细*/
	public void getIncomeExpendDetail(String type){
		
		String userId = CommonData.getString("UserId");

		// Without a stored user id no request is sent; the user is alerted and sent to the main
		// activity.
		if("".equals(userId)){
			GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
			GeneralUtil.startMainActivity(mContext);
			return;
		}
		String reqSerCode = "1046";
		JSONObject jsParams = new JSONObject();
		try {
			jsParams.put("UserId", userId);
			// IEFlag is "I" for income, "E" for expense, or "" for all, as passed from onClick.
			jsParams.put("IEFlag", type);
			jsParams.put("NeedCount", "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		socketUtil = new SocketUtil();
		socketUtil.sendAndBack(reqSerCode, jsParams,initDataHandler);
	}
	@Override
	public void onPullDownRefresh() {
		Log.i("", "onPullDownRefresh");
		FLESH_TYPE = DOWN_FRESH;
		// Pulls send an empty IEFlag, the same flag the "all" menu entry uses.
		pullDownGetData("");
	}
	@Override
	public void onPullUpRefresh() {
		Log.i("", "onPullUpRefresh");
		FLESH_TYPE = UP_FRESH;
		pullDownGetData("");
	}
	/**上拉加载或下拉刷新数据*/
	public void pullDownGetData(String type){
		
		String userId = CommonData.getString("UserId");

		if("".equals(userId)){
			GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
			GeneralUtil.startMainActivity(mContext);
			return;
		}
		String reqSerCode = "1046";
		JSONObject jsParams = new JSONObject();
		try {
			Log.i("", "FLESH_TYPE:" + FLESH_TYPE);
			// Example: pageSize 10 and a pull-up gives 20, sent as NeedCount "20"; a pull-down
			// sets it back to 10.
			pageSize = FLESH_TYPE == UP_FRESH ? pageSize + 10 : 10;

			jsParams.put("UserId", userId);
			jsParams.put("IEFlag", type);
			jsParams.put("NeedCount", String.valueOf(pageSize));
			
			Log.i(TAG, String.valueOf(pageSize));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		// 显示加载框
		showDialog(0);

		// 刷新消费记录列表
		runOnUiThread(new Runnable() {
			public void run() {
				// 关闭加载框
				removeDialog(0);
				adapter.notifyDataSetChanged();
			}
		});
		
		
		
		socketUtil = new SocketUtil();
		socketUtil.sendAndBack(reqSerCode, jsParams,initDataHandler);
	}
	
	/**
	 * Receives SocketUtil's progress: 0 when the request starts, 1 with the JSON reply, 2 on
	 * failure. Cases 1 and 2 use waitDlg, which only case 0 creates, so 0 must arrive first.
	 */
	private final Handler initDataHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
	    			if(waitDlg == null){
	    				waitDlg = new SocketWaitingDlg();
	    			}
	    			// The SocketUtil is handed to the waiting dialog along with the message.
	    			waitDlg.showWaitDialog(mContext,"正在获取收支明细订单列表...",socketUtil);
					break;
				case 1:
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					processRespInitDataHandler(jsResp);
					break;
				case 2:
					waitDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(mContext, "提示", "查询订单列表失败");
					break;
			}
			// Returning false lets the Handler's own handleMessage run too.
			return false;
		}
	});
	
	
	/**
	 * Null or empty replies only reveal the no-records view; any StateCode other than "0000" is
	 * shown through StateCode.getState.
	 */
	protected void processRespInitDataHandler(JSONObject jsResp) {
        if(jsResp == null || jsResp.length() == 0){
            lnlyNoOrder.setVisibility(View.VISIBLE);
        }else{
            String stateCode = jsResp.optString("StateCode");
            if(stateCode.equalsIgnoreCase("0000")){
            	int realCount = jsResp.optInt("RealCount");
        		if(realCount == 0){
        			lnlyNoOrder.setVisibility(View.VISIBLE);
        		}
        		// Example: pageSize 20 and RealCount 13 gives pageSize 13, so the next pull-up
        		// requests 23.
        		if(realCount < pageSize ){
        			pageSize = realCount;
        		}
        		Log.i(TAG, "RealCount=" + realCount + " pageSize" + pageSize);
                JSONArray walletIERecords = jsResp.optJSONArray("WalletIERecords");
                // The old records are cleared only when the reply carries at least one record; an
                // empty array leaves the current list on screen.
                if(walletIERecords.length() != 0){
                	walletIERecordsList.clear();
                }
                for(int i = 0 ;i < walletIERecords.length();i++){
                	JSONObject oneWalletIERecord = walletIERecords.optJSONObject(i);
                	
                	WalletIERecords mWalletIERecords = new WalletIERecords();
                	// optString yields "" for a missing key, so absent fields become empty
                	// strings.
                	mWalletIERecords.ieflag = oneWalletIERecord.optString("IEFlag");
                	mWalletIERecords.amount = oneWalletIERecord.optString("Amount");
                	mWalletIERecords.type = oneWalletIERecord.optString("Type");
                	mWalletIERecords._id = oneWalletIERecord.optString("Id");
                	mWalletIERecords.createDate = oneWalletIERecord.optString("CreateDate");
                	mWalletIERecords.balance = oneWalletIERecord.optString("Balance");
                	mWalletIERecords.desc = oneWalletIERecord.optString("Desc");
                	walletIERecordsList.add(mWalletIERecords);
                }
                initailView();
            }else{
                GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
            }
        }
	}

	/**
	 * Reuses the adapter across responses, attaches the refresh listener, and ends the pull
	 * indicator with onRefreshComplete.
	 */
	private void initailView() {

		if(adapter == null){
			adapter = new OrderAdapter();
		}
		mRefreshListView.setAdapter(adapter);
		
		if (walletIERecordsList != null) {
			adapter.notifyDataSetChanged();
		}
		mRefreshListView.setonRefreshListener(this);
		mRefreshListView.onRefreshComplete();
		// Scrolls to ten rows before the list's count; for example a count of 20 selects position
		// 10.
		mRefreshListView.setSelection(mRefreshListView.getCount() - 10);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.lnlyTitle:
			showPop();
			break;
		// Each filter entry updates the title, keeps exactly one checkbox ticked, closes the popup
		// and requests with its IEFlag.
		case R.id.lnlyIncome:
			tvTitle.setText("收入");
			cbIncome.setChecked(true);
			cbExpend.setChecked(false);
			cbAll.setChecked(false);
			menuPop.dismiss();
			getIncomeExpendDetail("I");
			break;
		case R.id.lnlyExpend:
			tvTitle.setText("支出");
			cbIncome.setChecked(false);
			cbExpend.setChecked(true);
			cbAll.setChecked(false);
			menuPop.dismiss();
			getIncomeExpendDetail("E");
			break;
		case R.id.lnlyAll:
			tvTitle.setText("全部收支");
			cbIncome.setChecked(false);
			cbExpend.setChecked(false);
			cbAll.setChecked(true);
			menuPop.dismiss();
			getIncomeExpendDetail("");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onTopRightClick() {
		startActivity(new Intent(mContext, QryMyOrderActivity.class));
		// finish removes this screen so back does not return to it from the order query screen.
		finish();
	}

	private void showPop() {
		if (menuPop.isShowing()) {
			menuPop.dismiss();
		} else {
			menuPop.showAsDropDown(lnlyMainTitle);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// While the popup is showing, back only dismisses it and the key is consumed by returning
		// true.
		if (keyCode == KeyEvent.KEYCODE_BACK && menuPop.isShowing()) {
			menuPop.dismiss();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return walletIERecordsList.size();
		}

		@Override
		public Object getItem(int position) {
			return walletIERecordsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null && convertView.getId() == R.id.lyOrder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_income_expend_detail_item, null);
				holder = new ViewHolder();
				holder.lnlyDetailItem = (LinearLayout) convertView.findViewById(R.id.lnlyDetailItem);
				holder.tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvBalance = (TextView) convertView.findViewById(R.id.tvBalance);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);

				convertView.setTag(holder);
				if (walletIERecordsList != null && !walletIERecordsList.equals("")){
					WalletIERecords mWalletIERecords = (WalletIERecords) walletIERecordsList.get(position);
					
					String ieflag = mWalletIERecords.ieflag;
					String ieflagType = "";
					
					String desc = mWalletIERecords.desc;
					
					// An empty description falls back to the default "个人账户消费" label.
					if("".equals(desc) || desc == null){
						holder.tvBankName.setText("个人账户消费");
					}else{
						holder.tvBankName.setText(desc);
					}
					Date dateTime = DateUtil.parseDate(mWalletIERecords.createDate);
					String dateString = DateUtil.getDate_STANDARD_DATE(dateTime);
					holder.tvDate.setText(dateString);
					// Balance and amount strings are converted with GeneralUtil.cent2Yuan before
					// display.
					holder.tvBalance.setText(GeneralUtil.cent2Yuan(mWalletIERecords.balance));
					
					// "I" prefixes "+", "E" prefixes "-", each with its own text color; any other
					// flag gets no sign and leaves the color unchanged.
					if(ieflag.equals("I")){
						ieflagType = "+";
						holder.tvMoney.setTextColor(Color.parseColor("#5893B0"));
					}else if(ieflag.equals("E")){
						ieflagType = "-";
						holder.tvMoney.setTextColor(Color.parseColor("#FC7306"));
					}
					
					// Example: flag "I" shows "+" plus the converted amount plus "元".
					holder.tvMoney.setText(ieflagType + GeneralUtil.cent2Yuan(mWalletIERecords.amount) + "元");
					// Even positions get the gray background and odd positions the white one,
					// alternating the rows.
					if (position % 2 == 0) {
						holder.lnlyDetailItem.setBackgroundResource(R.drawable.bg_income_expend_detail__gray_press);
					} else {
						holder.lnlyDetailItem.setBackgroundResource(R.drawable.bg_income_expend_detail__white_press);
					}
				}
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's views in its tag so a reused row needs no findViewById calls.
	 */
	public static class ViewHolder {
		LinearLayout lnlyDetailItem;
		TextView tvBankName;
		TextView tvDate;
		TextView tvBalance;
		TextView tvMoney;
	}
}
