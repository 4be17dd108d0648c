/*
 * Lets the user buy a chosen service card. It reads the card from the launching intent as JSON and
 * shows its image, name, vehicle type and unit price. The user sets a purchase count with the
 * minus and plus buttons, which stay within 1 to 99, or by typing, where values below 1 are reset
 * to 1. Each count change runs through refreshValidityAndSum, which recomputes the total and the
 * shown validity. Submitting places the order on a worker thread, and handleMsg gets the result on
 * the UI thread: it either shows a state-code alert or opens the cashier desk with the order
 * number and amount.
 */
package com.zendeza.ccbad.service.service_card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.BaseGenAsyncActivity;
import com.zendeza.ccbad.CashierDeskActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.ServiceCardInfo;
import com.zendeza.ccbad.server.cmd.SC1141PlaceAnServerCardOrder;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.VolleyWrap;

import java.io.File;

public class BuyServiceActivity extends BaseGenAsyncActivity {
	/**
	 * Intent extra key for the service card serialized as JSON; CarwashMainActivity's buy button
	 * fills it and initData parses it.
	 */
	public static final String SERVICE_INFO_KEY = "com.zendeza.ccbad.service.service_card.BuyServiceActivity.INFO";
	private ImageView ivCardImage;
	private TextView tvCardName;
	private TextView tvValidity;
	private TextView tvPrice;
	private Button btnSubNum;
	private EditText etBuyNum;
	private Button btnAddNum;
	private TextView tvSum;
	private Button btnSubmitOrder;
	private ServiceCardInfo serviceCardInfo;
	private TextView tvVehicleType;
	/**
	 * Unit price in cents as parsed from ServiceCardInfo.Price; cent2Yuan converts it for display.
	 */
	private long price;
	/**
	 * Total in cents, recomputed as count times price on every count change.
	 */
	private long sum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// this content view in place.
		setContentView(R.layout.activity_service_buy_service);
		super.onCreate(savedInstanceState);
		ivCardImage = (ImageView) findViewById(R.id.ivCardImage);
		tvCardName = (TextView) findViewById(R.id.tvCardName);
		tvValidity = (TextView) findViewById(R.id.tvValidity);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		etBuyNum = (EditText) findViewById(R.id.etBuyNum);
		btnSubNum = (Button) findViewById(R.id.btnSubNum);
		btnAddNum = (Button) findViewById(R.id.btnAddNum);
		btnAddNum.setBackgroundResource(R.drawable.btn_add_selector);
		tvSum = (TextView) findViewById(R.id.tvSum);
		btnSubmitOrder = (Button) findViewById(R.id.btnSubmitOrder);
		tvVehicleType = (TextView) findViewById(R.id.tvVehicleType);

		btnSubNum.setOnClickListener(this);
		btnAddNum.setOnClickListener(this);
		btnSubmitOrder.setOnClickListener(this);
		etBuyNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String numString = etBuyNum.getText().toString();
				// An empty field is left as is, so the user can clear it while typing. Any other
				// value that parses below 1 is replaced with "1" and the cursor is moved past it.
				if (!TextUtils.isEmpty(numString)) {
					int num = NumberUtil.toInt(numString);
					if (num < 1) {
						// setText fires afterTextChanged again, but the second pass reads 1 and
						// stops there, so it never loops.
						etBuyNum.setText("1");
						etBuyNum.setSelection(1);
					}
				}
				refreshValidityAndSum();
			}
		});

		setMiddleTitle("服务购买");
		setLineVisibility(View.INVISIBLE);
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, serviceCardInfo stays null and none of the card fields are filled.
		if (bundle != null) {
			String info = bundle.getString(SERVICE_INFO_KEY);
			if (info != null) {
				serviceCardInfo = GsonTool
						.fromJson(info, ServiceCardInfo.class);
			}
			if (serviceCardInfo == null) {
				serviceCardInfo = new ServiceCardInfo();
			}

			// The Volley loader shows R.drawable.icon while the card image loads and also if
			// loading fails.
			VolleyWrap volleyWrap = new VolleyWrap(this, new File(
					"/ccbad/imageCache"));
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivCardImage,
					R.drawable.icon, R.drawable.icon);
			volleyWrap.getmImageLoader().get(serviceCardInfo.ImageUrl, listener);

			tvCardName.setText(serviceCardInfo.ServiceCardName);
			int valid = NumberUtil.toInt(serviceCardInfo.Validity);
			// A missing or non-positive validity is shown as at least one month.
			if (valid < 1) {
				valid = 1;
			}
			tvValidity.setText(valid + "个月");
			if (NumberUtil.toLong(serviceCardInfo.CountAll) < 0) {
			}
			price = NumberUtil.toLong(serviceCardInfo.Price);
			tvPrice.setText("￥" + GeneralUtil.cent2Yuan(price));
		}
		tvVehicleType.setText(serviceCardInfo.getVehicleTypeString());
		// Runs once so the total and the validity line reflect the initial count before any user
		// input.
		refreshValidityAndSum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubNum: {
			int num = NumberUtil.toInt(etBuyNum.getText().toString());
			// The minus button stops at 1, so a count of 1 stays 1.
			if (num > 1) {
				etBuyNum.setText((num - 1) + "");
				etBuyNum.setSelection(etBuyNum.getText().length());
				refreshValidityAndSum();
			}
		}
			break;
		case R.id.btnAddNum: {
			int num = NumberUtil.toInt(etBuyNum.getText().toString());
			// The plus button stops at 99: 98 becomes 99, and further presses do nothing.
			if (num < 99) {
				etBuyNum.setText((num + 1) + "");
				etBuyNum.setSelection(etBuyNum.getText().length());
				refreshValidityAndSum();
			}
		}
			break;
		case R.id.btnSubmitOrder:
			submitOrder();
			break;
		default:
			break;
		}
		// The base handler runs for every click, after the cases handled here.
		super.onClick(v);
	}

	private void submitOrder() {
		int num = NumberUtil.toInt(etBuyNum.getText().toString());
		// Guards against a cleared or non-numeric field reaching the order call.
		if (num <= 0) {
			Toast.makeText(context, "购买数量不正确", Toast.LENGTH_SHORT).show();
		} else {
			gotoPay(num + "");
		}
	}

	private void gotoPay(final String buyCount) {
		// The order call runs off the UI thread. Its result is handed back through sendMsg, so
		// handleMsg touches the views only on the UI thread.
		new Thread() {
			@Override
			public void run() {
				sendOperationMsgStart("正在提交订单，请稍后...");
				SC1141PlaceAnServerCardOrder.SC1141Result result = SC1141PlaceAnServerCardOrder.exec(
						CommonData.getString(Vars.UserId.name()),
						serviceCardInfo.ServiceId, buyCount);
				sendOperationMsgEnd();
				sendMsg(SEND_ORDER_FINISHED, result);
			}
		}.start();
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case SEND_ORDER_FINISHED:// 下单后的结果
			if (msg.obj != null) {
				SC1141PlaceAnServerCardOrder.SC1141Result result = (SC1141PlaceAnServerCardOrder.SC1141Result) msg.obj;
				// "0000" is the success code. Any other code is passed to StateCode to pick the
				// alert.
				if (!result.Scode.equals("0000")) {
					StateCode.showStateAlert(context, result.Scode);
				} else {
					Intent intent = new Intent(context,
							CashierDeskActivity.class);
					if (serviceCardInfo != null) {
						intent.putExtra("OrderDesc",
								serviceCardInfo.ServiceCardName);
					}
					intent.putExtra("ServiceType", "preferential service");
					// The cashier desk gets the order number and amount joined by a comma, e.g.
					// "SN123,4500".
					intent.putExtra("CashierDeskListOrderNoAmount",
							result.OrderNo + "," + result.Amount);
					intent.putExtra("CashierDeskPayAmount", result.Amount);
					intent.putExtra("Cost", "0");
					startActivity(intent);
					// 订单提交成功跳到收银台
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Message code linking gotoPay's worker thread to handleMsg.
	 */
	private static final int SEND_ORDER_FINISHED = 0x3;

	/**
	 * 刷新有效期和合计
	 */
	private void refreshValidityAndSum() {
		int num = NumberUtil.toInt(etBuyNum.getText().toString());
		// The int count is multiplied by the long price in long arithmetic, e.g. 3 × 1500 cents =
		// 4500, which cent2Yuan formats as yuan.
		sum = num * price;
		tvSum.setText(GeneralUtil.cent2Yuan(sum) + "元");
		if (serviceCardInfo != null) {
			// Validity grows with the count, e.g. 2 cards of 3 months give 6.
			num *= NumberUtil.toInt(serviceCardInfo.Validity);
		}
		// The shown validity is capped at six months, so 3 cards of 3 months still show 6.
		if (num > 6) {
			tvValidity.setText("6个月");
		} else {
			tvValidity.setText(num + "个月");
		}
	}

}
