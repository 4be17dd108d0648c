/*
 * Loads one service order by the number passed under ORDER_NO and shows its details, with a pay
 * bar for unpaid orders. initData runs the SC1144QueryOrderDetails request on a worker thread,
 * stores the response in orderDetailsInfo and posts one of three message codes. handleMsg turns
 * that code into either filled-in fields or a no-data message. Tapping the no-data view repeats
 * the request, and the pay button opens CashierDeskActivity with values taken from the loaded
 * order.
 */
package com.zendeza.ccbad.service.my_service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BasePullToRefreshActivity;
import com.zendeza.ccbad.CashierDeskActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.OrderDetailsInfo;
import com.zendeza.ccbad.server.cmd.SC1144QueryOrderDetails;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;

public class ServiceOrderDetailsActivity extends BasePullToRefreshActivity {
	public static final String ORDER_NO = "orderNo";
	private String orderNo;
	private TextView tvStatus;
	private TextView tvOrderNo;
	private TextView tvServiceName;
	private TextView tvBeginDate;
	private TextView tvExpireDate;
	private TextView tvNum;
	private TextView tvAmount;
	private TextView tvCreateTime;
	private TextView tvPayTime;

	private View center;

	/**
	 * The three what codes initData posts and handleMsg switches on.
	 */
	public static final int MSG_GET_DATA_SUCCEED = 785;
	public static final int MSG_GET_DATA_NETWORK_FAIL = 786;
	public static final int MSG_GET_DATA_FAILED = 787;
	private OrderDetailsInfo orderDetailsInfo;
	private LinearLayout lnlyPayTime;
	private TextView allAmount;
	private Button btnPay;
	private LinearLayout lnlyExpireDate;
	private LinearLayout lnlyPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_order_details);
		super.onCreate(savedInstanceState);
		setMiddleTitle("订单详情");
		setLineVisibility(4);

		center = findViewById(R.id.center);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tvServiceName = (TextView) findViewById(R.id.tvServiceName);
		tvBeginDate = (TextView) findViewById(R.id.tvBeginDate);
		tvExpireDate = (TextView) findViewById(R.id.tvExpireDate);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
		tvPayTime = (TextView) findViewById(R.id.tvPayTime);
		lnlyPayTime = (LinearLayout) findViewById(R.id.lnlyPayTime);
		allAmount = (TextView)findViewById(R.id.allAmount);
		btnPay = (Button)findViewById(R.id.btnPay);
		lnlyExpireDate = (LinearLayout)findViewById(R.id.lnlyExpireDate);
		lnlyPay = (LinearLayout)findViewById(R.id.lnlyPay);
		// The pay bar and date row stay hidden until a successful response decides the order's
		// state.
		lnlyPay.setVisibility(View.GONE);
		
		btnPay.setOnClickListener(this);
		lnlyExpireDate.setVisibility(View.GONE);
		setHasData(center);
		orderNo = getIntent().getStringExtra(ORDER_NO);
		initData();

	}

	private void initData() {
		// Each call starts a new thread, so a retry can overlap a request still running.
		new Thread(new Runnable() {
			public void run() {
				sendOperationMsgStart("正在获取订单详情...");
				SC1144QueryOrderDetails.SC1144Result result = new SC1144QueryOrderDetails()
						.exec(CommonData.getString(Vars.UserId.name()),ServiceOrderDetailsActivity.this.orderNo);
				// Stored before any message is sent, so handleMsg reads the details from this
				// request.
				orderDetailsInfo = result.getOrderDetailsInfo();
				// "0000" counts as success and "3311" shows the network message; any other code,
				// including null or empty, shows the generic failure.
				if(!TextUtils.isEmpty(result.getScode()) && result.getScode().equals("0000")){
					sendMsg(MSG_GET_DATA_SUCCEED);
				}else if("3311".equals(result.getScode())){
					sendMsg(MSG_GET_DATA_NETWORK_FAIL);
				}else{
					sendMsg(MSG_GET_DATA_FAILED);
				}
				sendOperationMsgEnd();
			}
		}).start();
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case MSG_GET_DATA_SUCCEED:
			setHasData(center);
			lnlyPay.setVisibility(View.VISIBLE);
			tvOrderNo.setText(orderDetailsInfo.OrderNo);
			tvServiceName.setText(orderDetailsInfo.ServiceName);
			tvNum.setText(new StringBuilder().append(orderDetailsInfo.Num).append("张").toString());
			// Amount goes through GeneralUtil.cent2Yuan before the 元 suffix; the total line below
			// shows the same value after ￥.
			tvAmount.setText(new StringBuilder().append(GeneralUtil.cent2Yuan(orderDetailsInfo.Amount)).append("元").toString());
			tvCreateTime.setText(DateUtil.getDate_STANDARD(DateUtil.parseDate(orderDetailsInfo.CreateTime)));
			tvPayTime.setText(DateUtil.getDate_STANDARD(DateUtil.parseDate(orderDetailsInfo.PayTime)));
			allAmount.setText(new StringBuilder("￥").append(GeneralUtil.cent2Yuan(orderDetailsInfo.Amount)).toString());
			// Only status "0" is shown as completed, with pay time and validity dates. Any other
			// status, null included, is shown as awaiting payment with the pay bar visible.
			if(orderDetailsInfo.Status != null && orderDetailsInfo.Status.equals("0")){
				tvStatus.setText("已完成");
				lnlyPayTime.setVisibility(View.VISIBLE);
				lnlyPay.setVisibility(View.GONE);
				tvStatus.setTextColor(getResources().getColor(R.color.my_service_payed_color));
				lnlyExpireDate.setVisibility(View.VISIBLE);
				tvBeginDate.setText(DateUtil.getDate_STANDARD_DATE(DateUtil.parseDate(orderDetailsInfo.BeginDate)));
				tvExpireDate.setText(DateUtil.getDate_STANDARD_DATE(DateUtil.parseDate(orderDetailsInfo.ExpireDate)));
			}else{
				tvStatus.setText("待付款");
				lnlyPayTime.setVisibility(View.GONE);
				lnlyPay.setVisibility(View.VISIBLE);
				tvStatus.setTextColor(getResources().getColor(R.color.my_service_not_pay_color));
				lnlyExpireDate.setVisibility(View.GONE);
			}
			break;
		case MSG_GET_DATA_FAILED:
			setNoData(center, "获取数据失败");
			break;
		case MSG_GET_DATA_NETWORK_FAIL:
			setNoData(center, "网络异常,请保持网络畅通！");
			break;
		default:
			break;
		}
	}
	@Override
	protected void onNoDataViewClick(View v) {
		super.onNoDataViewClick(v);
		initData();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.btnPay:
				//显示收银台
				Intent intent = new Intent(context, CashierDeskActivity.class);
				if(orderDetailsInfo != null){
					intent.putExtra("OrderDesc", orderDetailsInfo.ServiceName);
				}
				intent.putExtra("ServiceType", "preferential service");
				// Order number and amount are joined by a comma, so order "A1" with amount 500
				// gives "A1,500".
				intent.putExtra("CashierDeskListOrderNoAmount", new StringBuilder(String.valueOf(orderDetailsInfo.OrderNo)).append(",").append(orderDetailsInfo.Amount).toString());
				// Amount is passed unconverted here, unlike the on-screen text, which goes through
				// cent2Yuan.
				intent.putExtra("CashierDeskPayAmount", orderDetailsInfo.Amount);
				intent.putExtra("Cost", "0");
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
