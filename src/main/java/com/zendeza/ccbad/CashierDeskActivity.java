/*
 * Runs the checkout screen for an order: it shows the amount due and the user's balance, lets the
 * user pay from the balance, from the balance plus UnionPay, or by UnionPay alone, and reports the
 * result. Intent extras seed the amount, balance and order details, a background balance query
 * refreshes the balance, and refreshView() turns amount versus balance into payTypeIndex,
 * useBalance and the visible controls. The pay button sends a request through SocketUtil whose
 * replies arrive in payByAliHandler. On success, a balance payment finishes at once, while the
 * other types hand DataMessage to the Alipay or UnionPay SDK. Success then logs an analytics event
 * and navigates by serviceType.
 */
package com.zendeza.ccbad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.zendeza.ccbad.alipay.BaseHelper;
import com.zendeza.ccbad.alipay.MobileSecurePayHelper;
import com.zendeza.ccbad.alipay.MobileSecurePayer;
import com.zendeza.ccbad.alipay.ResultChecker;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.pi.myorder.QryMyOrderActivity;
import com.zendeza.ccbad.server.cmd.SC1146GetBalance;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.Md5Util;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import org.json.JSONObject;

public class CashierDeskActivity extends BaseGenActivity implements Handler.Callback
{
	private final Context mContext = this;
	private final Activity mActivity = this;
	SocketWaitingDlg waitDlg = null;
	SocketUtil socketUtil = null;

	/**
	 * Keys for the Intent extras that initData() reads; the caller must put the amount, balance
	 * and post fee as integer strings, because refreshView() parses the amount and balance with
	 * Integer.parseInt.
	 */
	public static final String AMOUNT_KEY = "CashierDeskPayAmount";
	public static final String BALANCE_KEY = "CashierDeskBalance";
	public static final String POST_FEE_KEY = "Cost";
	public static final String SERVICE_TYPE_KEY = "ServiceType";
	public static final String ORDER_NO_AMOUNT_KEY = "CashierDeskListOrderNoAmount";
	public static final String ORDER_DESC_KEY = "OrderDesc";

	private String strPayAmount = "";
	private String strBalance = "";
	private String strPostCost = "";
	private String orderDesc = "";
	private int payAmount = 0;
	private int balance = 0;
	private int diffBalance = 0;

	private TextView tvPayMoney, tvBalance;
	private LinearLayout lnlyUserBalance;
	private LinearLayout lnlyUserBalanceShow;
	private TextView tvUserBalance;
	private TextView tvGDUnionpayAmount;
	private LinearLayout lnlyGDUnionpayShow;
	private CheckBox cbUserBalance;
	private EditText etPassword;
	private RadioGroup radioGroup1;
	private RadioButton rdGDUnionpay, rbtnAliPay;
	private Button btnPay;
	/**
	 * Selected payment route used by gotoPay() and processRespPayByAli(): 0 is balance only, 1 is
	 * Alipay, 2 is UnionPay, possibly combined with part of the balance.
	 */
	private int payTypeIndex = 0;
	/**
	 * Mode argument passed unchanged to UPPayAssistEx.startPay.
	 */
	private final String mMode = "00";
	private LinearLayout lnlyPasswordConfirm;
	/**
	 * Sent as the UseBalance request field: "1" when part of the balance covers the order and
	 * UnionPay pays diffBalance, "0" otherwise.
	 */
	private String useBalance = "0";
	/**
	 * Mirrors the balance checkbox in the partial-balance case so that a tap on the row can toggle
	 * it.
	 */
	private boolean isChooseBalance = false;
	/**
	 * Label for the payment type, shown in the waiting dialog; each gotoPayBy method sets it
	 * before sending.
	 */
	private String PAY_TYPE = "";

	/**
	 * The waiting dialog is created before getBalance() starts its thread, because
	 * getBalanceHandler shows it when the first message arrives; initView() also runs first, so
	 * refreshView() finds its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_cashier_desk);
		super.onCreate(savedInstanceState);

		getBalanceWaitingDlg = new SocketWaitingDlg();

		initView();
		initData();
		getBalance();
	}

	private SocketWaitingDlg getBalanceWaitingDlg;
	private final static int BEGIN_GET_BALANCE = 100;
	private final static int GET_BALANCE_FINISHED = 101;

	/**
	 * Built during construction on the main thread, so its callback runs on the UI thread and can
	 * touch views posted from the worker thread in getBalance().
	 */
	private Handler getBalanceHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg != null)
			{

				switch (msg.what)
				{

				case BEGIN_GET_BALANCE:
					getBalanceWaitingDlg.showWaitDialog(context, "正在加载...", null);
					break;

				case GET_BALANCE_FINISHED:
					getBalanceWaitingDlg.closeWaitDialog();
					// Only a reply whose Scode is "0000" replaces the balance from the Intent and
					// redraws the screen; any other reply or a null result just closes the dialog.
					if (msg.obj != null)
					{
						SC1146GetBalance.SC1146Result result = (SC1146GetBalance.SC1146Result) msg.obj;
						if (result.Scode.equals("0000"))
						{
							strBalance = result.Balance;
							refreshView();
						}

					}
					break;
				}
			}
			return false;
		}
	});

	/**
	 * A missing string extra gives null, which onResume() turns into "0" for the amount and
	 * balance; a missing TYPE_KEY gives 0, which analyticSucceedPay() ignores.
	 */
	private void initData()
	{

		strPayAmount = getIntent().getExtras().getString(AMOUNT_KEY);
		strBalance = getIntent().getExtras().getString(BALANCE_KEY);
		strPostCost = getIntent().getExtras().getString(POST_FEE_KEY);
		orderDesc = getIntent().getExtras().getString(ORDER_DESC_KEY);
		serviceType = getIntent().getExtras().getString(SERVICE_TYPE_KEY);
		listOrderNoAmount = getIntent().getExtras().getString(ORDER_NO_AMOUNT_KEY);
		Log.e("", "strPayAmount:" + strPayAmount + ",strBalance:" + strBalance + ",strPostCost:" + strPostCost + ",listOrderNoAmount:" + listOrderNoAmount);
		typeVar = getIntent().getExtras().getInt(TYPE_KEY);
	}

	/**
	 * 获取余额
	 */
	private void getBalance()
	{

		// Runs the blocking SC1146GetBalance call off the UI thread, bracketing it with a start
		// message and a finish message that carries the result.
		new Thread()
		{

			@Override
			public void run()
			{
				getBalanceHandler.sendEmptyMessage(BEGIN_GET_BALANCE);
				SC1146GetBalance.SC1146Result result = SC1146GetBalance.exec(CommonData.getString(Vars.UserId.name()));
				Message msg = getBalanceHandler.obtainMessage(GET_BALANCE_FINISHED, result);
				msg.sendToTarget();
			}
		}.start();

	}

	/**
	 * Receives the UnionPay plugin's result; a reply with no data is ignored, and any pay_result
	 * other than the three known words leaves the dialog message empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data == null)
		{
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		final String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success"))
		{
			msg = "支付成功！";
			// The success event is logged as soon as the result arrives, while navigation waits
			// for the user to confirm the dialog.
			analyticSucceedPay();
		}
		else if (str.equalsIgnoreCase("fail"))
		{
			msg = "支付失败！";
		}
		else if (str.equalsIgnoreCase("cancel"))
		{
			msg = "用户取消了支付";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if (str.equalsIgnoreCase("success"))
				{
					onPaySucceed();
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e("", "strPostCost:" + strPostCost);
		// Must run before refreshView(), which calls Integer.parseInt on both strings and cannot
		// parse null or "".
		if ("".equals(strPayAmount) || strPayAmount == null)
		{
			strPayAmount = "0";
		}
		if ("".equals(strBalance) || strBalance == null)
		{
			strBalance = "0";
		}
		refreshView();
	}

	/**
	 * Chooses one of three layouts from the amount and balance. For example, an amount of 5000
	 * with a balance of 2000 takes the middle branch with diffBalance 3000, so 2000 comes from the
	 * balance and 3000 goes to UnionPay.
	 */
	private void refreshView()
	{
		tvPayMoney.setText(GeneralUtil.cent2Yuan(strPayAmount) + "元");
		tvBalance.setText(GeneralUtil.cent2Yuan(strBalance) + "元");
		payAmount = Integer.parseInt(strPayAmount);
		balance = Integer.parseInt(strBalance);
		diffBalance = payAmount - balance;

		Log.e("wlf", "余额：" + balance + ",payAmount:" + payAmount);
		// No usable balance: the balance controls are disabled and stripped of listeners, and the
		// full amount goes to UnionPay with useBalance "0".
		if (balance <= 0)
		{
			lnlyUserBalance.setEnabled(false);
			lnlyUserBalance.setClickable(false);
			lnlyUserBalance.setOnClickListener(null);
			cbUserBalance.setEnabled(false);
			cbUserBalance.setOnCheckedChangeListener(null);
			lnlyUserBalanceShow.setVisibility(View.GONE);
			lnlyPasswordConfirm.setVisibility(View.GONE);
			etPassword.setText(null);
			radioGroup1.setVisibility(View.VISIBLE);
			rdGDUnionpay.setChecked(true);
			lnlyGDUnionpayShow.setVisibility(View.INVISIBLE);
			tvGDUnionpayAmount.setText(GeneralUtil.cent2Yuan(payAmount) + "元");
			payTypeIndex = 2;
			useBalance = "0";
		}
		else if (balance < payAmount)
		{
			// Partial balance: the row and the checkbox both toggle the split, and checking the
			// box shows the balance part and the remaining diffBalance for UnionPay.
			lnlyUserBalance.setEnabled(true);
			lnlyUserBalance.setClickable(true);
			lnlyUserBalance.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					isChooseBalance = !isChooseBalance;
					cbUserBalance.setChecked(isChooseBalance);
					Log.i("", "cbUserBalance:" + cbUserBalance);
					if (isChooseBalance)
					{
						useBalance = "1";
						lnlyPasswordConfirm.setVisibility(View.VISIBLE);
						etPassword.requestFocus();
					}
					else
					{
						useBalance = "0";
						lnlyPasswordConfirm.setVisibility(View.GONE);
						etPassword.setText(null);
					}
					Log.i("", "useBalance:" + useBalance);
				}
			});
			cbUserBalance.setEnabled(true);
			cbUserBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						isChooseBalance = true;
						useBalance = "1";
						lnlyPasswordConfirm.setVisibility(View.VISIBLE);
						etPassword.requestFocus();
						lnlyGDUnionpayShow.setVisibility(View.VISIBLE);
						lnlyUserBalanceShow.setVisibility(View.VISIBLE);
						tvUserBalance.setText(GeneralUtil.cent2Yuan(balance) + "元");
						tvGDUnionpayAmount.setText(GeneralUtil.cent2Yuan(diffBalance) + "元");
					}
					else
					{
						isChooseBalance = false;
						useBalance = "0";
						lnlyPasswordConfirm.setVisibility(View.GONE);
						etPassword.setText(null);
						lnlyGDUnionpayShow.setVisibility(View.INVISIBLE);
						lnlyUserBalanceShow.setVisibility(View.GONE);
						tvGDUnionpayAmount.setText(GeneralUtil.cent2Yuan(payAmount) + "元");
					}
					Log.i("", "useBalance:" + useBalance);
				}
			});
			// Checking the box after its listener is attached lets that listener set useBalance to
			// "1" and show the password row when the box was previously unchecked.
			cbUserBalance.setChecked(true);
			radioGroup1.setVisibility(View.VISIBLE);
			rdGDUnionpay.setChecked(true);
			lnlyUserBalanceShow.setVisibility(View.VISIBLE);
			lnlyGDUnionpayShow.setVisibility(View.VISIBLE);
			payTypeIndex = 2;
		}
		else if (balance >= payAmount)
		{
			// Balance covers the whole amount: payment defaults to balance only, so the
			// payment-method radios are hidden.
			lnlyPasswordConfirm.setVisibility(View.VISIBLE);
			etPassword.requestFocus();
			cbUserBalance.setEnabled(true);
			// Checked before the new listener is attached, so this call does not run that
			// listener; unchecking later switches to UnionPay for the full amount.
			cbUserBalance.setChecked(true);
			cbUserBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						radioGroup1.setVisibility(View.GONE);
						payTypeIndex = 0;
						lnlyGDUnionpayShow.setVisibility(View.INVISIBLE);
						lnlyPasswordConfirm.setVisibility(View.VISIBLE);
						etPassword.requestFocus();
					}
					else
					{
						radioGroup1.setVisibility(View.VISIBLE);
						rdGDUnionpay.setChecked(true);
						lnlyGDUnionpayShow.setVisibility(View.INVISIBLE);
						payTypeIndex = 2;
						lnlyPasswordConfirm.setVisibility(View.GONE);
						etPassword.setText(null);
					}
				}
			});
			lnlyUserBalanceShow.setVisibility(View.GONE);
			lnlyGDUnionpayShow.setVisibility(View.INVISIBLE);
			radioGroup1.setVisibility(View.GONE);
			// Balance-only payment sends no UseBalance field, and useBalance must stay "0" so that
			// a switch to UnionPay does not request a split.
			useBalance = "0";
			payTypeIndex = 0;
		}
	}

	private void initView()
	{

		tvPayMoney = (TextView) findViewById(R.id.tvPayMoney);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		lnlyUserBalance = (LinearLayout) findViewById(R.id.lnlyUserBalance);
		lnlyUserBalanceShow = (LinearLayout) findViewById(R.id.lnlyUserBalanceShow);
		tvUserBalance = (TextView) findViewById(R.id.tvUserBalance);
		tvGDUnionpayAmount = (TextView) findViewById(R.id.tvGDUnionpayAmount);
		cbUserBalance = (CheckBox) findViewById(R.id.cbUserBalance);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		rdGDUnionpay = (RadioButton) findViewById(R.id.rdGDUnionpay);
		rbtnAliPay = (RadioButton) findViewById(R.id.rdAlipay);
		lnlyGDUnionpayShow = (LinearLayout) findViewById(R.id.lnlyGDUnionpayShow);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(this);

		lnlyPasswordConfirm = (LinearLayout) findViewById(R.id.lnlyPasswordConfirm);
		etPassword = (EditText) findViewById(R.id.etPassword);

		// Only this listener sets payTypeIndex to 1; with the Alipay button hidden, the user
		// cannot select that route from this screen.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.rdAlipay)
				{
					payTypeIndex = 1;
				}
				else if (checkedId == R.id.rdGDUnionpay)
				{
					payTypeIndex = 2;
				}
			}
		});

		// 隐藏支付宝支付
		rbtnAliPay.setVisibility(View.GONE);

		setMiddleTitle("收银台");

		setLineVisibility(View.GONE);
	}

	@Override
	protected void gotoHome(String showAction)
	{

		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	/**
	 * btnPay is registered with this activity as its listener; other clicks are left to the base
	 * class.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v == btnPay)
		{
			gotoPay();

		}
	}

	/**
	 * Any payTypeIndex other than 0, 1 or 2 makes the pay button do nothing.
	 */
	private void gotoPay()
	{

		switch (payTypeIndex)
		{
		case 0:
			gotoPayByBalance();
			break;

		case 1:
			gotoPayByAli();
			break;

		case 2:
			gotoPayByUnionPay();
			break;

		default:
			break;
		}
	}

	/**
	 * Pays entirely from the balance, which needs a login and a password; like the other routes,
	 * it reports through payByAliHandler.
	 */
	@SuppressLint("HandlerLeak")
	protected void gotoPayByBalance()
	{

		PAY_TYPE = "余额";
		final String serCode = "1051";
		// An empty UserId means the user is not logged in, so the method alerts, opens the main
		// activity and sends nothing.
		String userId = CommonData.getString("UserId");
		if ("".equals(userId))
		{
			GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
			GeneralUtil.startMainActivity(mContext);
			return;
		}
		else
		{
			String password = etPassword.getText().toString();
			if (TextUtils.isEmpty(password))
			{
				showToast("请输入登录密码！");
				return;
			}
		}
		try
		{
			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);
			jsParams.put("Amount", strPayAmount);
			jsParams.put("ListOrderNoAmount", listOrderNoAmount);
			jsParams.put("PostFee", strPostCost);
			jsParams.put("AuthType", "1");
			// The password is sent only as its MD5 digest, together with AuthType "1".
			jsParams.put("Password", Md5Util.getMd5(etPassword.getText().toString()));

			// Kept in a field so that payByAliHandler can pass the same SocketUtil to the waiting
			// dialog.
			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(serCode, jsParams, payByAliHandler);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requests Alipay order data, sending DiffBalance only when part of the balance is used.
	 */
	@SuppressLint("HandlerLeak")
	protected void gotoPayByAli()
	{
		PAY_TYPE = "支付宝";
		final String serCode = "1023";
		String userId = CommonData.getString("UserId");
		if ("".equals(userId))
		{
			GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
			GeneralUtil.startMainActivity(mContext);
			return;
		}
		try
		{
			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);
			jsParams.put("Amount", strPayAmount);
			Log.e("", "diffBalance:" + diffBalance);
			// diffBalance is sent only for a split payment; otherwise the server receives just
			// Amount with UseBalance "0".
			if ("1".equals(useBalance))
			{
				jsParams.put("DiffBalance", new StringBuilder(String.valueOf(diffBalance)).toString());
			}
			jsParams.put("UseBalance", useBalance);
			jsParams.put("ListOrderNoAmount", listOrderNoAmount);
			jsParams.put("PostFee", strPostCost);

			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(serCode, jsParams, payByAliHandler);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requests a UnionPay order; a password is required and sent only when useBalance is "1", so a
	 * UnionPay-only payment needs no password.
	 */
	private synchronized void gotoPayByUnionPay()
	{
		PAY_TYPE = "广东银联";
		final String serCode = "1067";
		String userId = CommonData.getString("UserId");
		if ("".equals(userId))
		{
			GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
			GeneralUtil.startMainActivity(mContext);
			return;
		}
		else
		{
			String password = etPassword.getText().toString();
			if (useBalance.equals("1"))
			{
				if (TextUtils.isEmpty(password))
				{
					showToast("请输入登录密码");
					return;
				}
			}
		}
		try
		{
			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);
			jsParams.put("Amount", strPayAmount);
			Log.e("", "diffBalance:" + diffBalance);
			if ("1".equals(useBalance))
			{
				jsParams.put("DiffBalance", new StringBuilder(String.valueOf(diffBalance)).toString());
			}
			jsParams.put("UseBalance", useBalance);
			jsParams.put("ListOrderNoAmount", listOrderNoAmount);
			jsParams.put("PostFee", strPostCost);
			jsParams.put("OrderDesc", orderDesc);
			// The same useBalance test adds the password, so a split request always carries both
			// DiffBalance and the password digest.
			if (useBalance.equals("1"))
			{
				jsParams.put("AuthType", "1");
				jsParams.put("Password", Md5Util.getMd5(etPassword.getText().toString()));
			}

			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(serCode, jsParams, payByAliHandler);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shared by all three pay requests: message 0 marks the start of a request, 1 carries the JSON
	 * reply and 2 reports a network failure.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler payByAliHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// The waiting dialog is created here on first use, so messages 1 and 2 rely on a
			// message 0 arriving first.
			case 0:
				if (waitDlg == null)
				{
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "开始支付" + PAY_TYPE + "...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespPayByAli(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "网络错误");
				break;
			}

			return false;
		}

	});

	/**
	 * Branches on payTypeIndex as it is when the reply arrives; a non-success StateCode is shown
	 * as the text that StateCode.getState gives.
	 */
	protected void processRespPayByAli(JSONObject jsResp)
	{
		if (null != jsResp)
		{
			String stateCode = jsResp.optString("StateCode");
			Log.i("", "StateCode: " + stateCode);

			if (stateCode.equalsIgnoreCase("0000"))
			{
				// A balance payment is complete on the server reply, while Alipay and UnionPay
				// still need the SDK step that uses DataMessage.
				if (payTypeIndex == 0)
				{
					showAlert("提示", "支付成功", activedClkPositiveBtn);
					analyticSucceedPay();
				}
				else if (payTypeIndex == 1)
				{
					String dataMessage = jsResp.optString("DataMessage");
					Log.i("", "DataMessage: " + dataMessage);
					submitAliPay(dataMessage);
				}
				else if (payTypeIndex == 2)
				{
					String dataMessage = jsResp.optString("DataMessage");
					Log.i("", "DataMessage: " + dataMessage);
					submitUnionpay(dataMessage);
				}
			}
			else
			{
				GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
			}
		}
	}

	/**
	 * Shows a single-button dialog; pressing back while it is open also opens the main activity,
	 * and returning false keeps the default back handling.
	 */
	private void showAlert(String title, String message, View.OnClickListener positiveBtnClicked)
	{
		MyDialog mydlg = new MyDialog(mContext);
		mydlg.setTitle(title);
		mydlg.setMessage(message);
		mydlg.setPositiveButton("确定", positiveBtnClicked);
		mydlg.setOnkeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					GeneralUtil.startMainActivity(mContext);
				}
				return false;
			}
		});
		mydlg.show();
	}

	/**
	 * Positive button of the balance-success dialog, which leads to the same navigation as a
	 * UnionPay success.
	 */
	private final View.OnClickListener activedClkPositiveBtn = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onPaySucceed();
		}
	};

	/**
	 * A null serviceType returns to the order list, clearing activities above it; a serviceType
	 * that matches neither constant leaves the user on this screen.
	 */
	private void onPaySucceed()
	{
		if (serviceType == null)
		{
			Intent intent = new Intent(mActivity, QryMyOrderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
		{
			if (serviceType.equals(TYPE_OWNERS_PAY))
			{
				GeneralUtil.startMainActivityFromTab(context, "OwnerPay");
			}
			else if (serviceType.equals(TYPE_PREFEREANTIAL_SERVICE))
			{
				GeneralUtil.startMainActivityFromTab(context, "Services");
			}
		}
	}

	/**
	 * Receives the Alipay SDK result as a semicolon-separated string; only what == 1, the code
	 * that submitAliPay() passes, is parsed.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	private final Handler mAlipayHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			try
			{
				String strRet = (String) msg.obj;
				Log.e("", "strRet:" + strRet);
				// Closes the dialog opened by payByAliHandler for every result, before any parsing
				// that might throw.
				waitDlg.closeWaitDialog();
				switch (msg.what)
				{
				case 1:
				{
					JSONObject objContent = BaseHelper.string2JSON(strRet, ";");
					String resultStatus = objContent.getString("resultStatus");
					// resultStatus and memo each arrive with one wrapping character at each end,
					// which is stripped before comparison.
					resultStatus = resultStatus.substring(1, resultStatus.length() - 1);
					String memo = objContent.getString("memo");
					memo = memo.substring(1, memo.length() - 1);
					Log.e("", "resultStatus:" + resultStatus);
					ResultChecker resultChecker = new ResultChecker(strRet);
					// A checkSign() result of 1 is treated as a tampered order and takes priority
					// over resultStatus.
					int retVal = resultChecker.checkSign();
					if (retVal == 1)
					{
						GeneralUtil.showMyAlert(mContext, "提示", "您的订单信息已被非法篡改。");
					}
					else
					{
						if (resultStatus.equals("9000"))
						{
							Log.i("", "成功");
							analyticSucceedPay();
						}
						else if (resultStatus.equals("4000"))
						{
							BaseHelper.showDialog(mActivity, "提示", "支付宝支付失败。", android.R.drawable.ic_dialog_alert);
						}
						else if (resultStatus.equals("4003"))
						{
							BaseHelper.showDialog(mActivity, "提示", "用户绑定的支付宝帐户被冻结或不允许支付。", android.R.drawable.ic_dialog_alert);
						}
						else if (resultStatus.equals("6000"))
						{
							BaseHelper.showDialog(mActivity, "提示", "支付服务正在进行升级操作。", android.R.drawable.ic_dialog_alert);
						}
						else if (resultStatus.equals("6001"))
						{
							// payment cancelled: nothing is shown
						}
						else
						{
							// Any status not listed above shows the memo text returned by the SDK.
							BaseHelper.showDialog(mActivity, "提示", memo, R.drawable.infoicon);
						}
					}
					break;
				}
				default:
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	});

	/**
	 * Starts the Alipay SDK only when detectMobile_sp() reports it available; otherwise this
	 * method does nothing further.
	 */
	private void submitAliPay(String alipayInfo)
	{
		// start the pay.
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist)
		{
			try
			{
				MobileSecurePayer msp = new MobileSecurePayer();
				// The 1 here is the message code that mAlipayHandler handles.
				msp.pay(alipayInfo, mAlipayHandler, 1, this);
			}
			catch (Exception e)
			{
				Toast.makeText(mContext, "Failure calling remote service", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts the UnionPay step from the server's DataMessage; handleMessage() does the actual
	 * launch.
	 */
	private void submitUnionpay(String unionpayInfo)
	{
		// Takes the text between "tn=" and "&signMethod"; for "a=1&tn=ABC&signMethod=x" the result
		// is "ABC".
		String tn = unionpayInfo.substring(unionpayInfo.indexOf("tn=") + 3, unionpayInfo.indexOf("&signMethod"));

		Message msg = new Message();
		msg.obj = tn;
		// The message is queued to this activity's handleMessage(), so the ProgressDialog below
		// already exists when it is handled.
		mHandler = new Handler(this);
		mHandler.sendMessage(msg);
		mLoadingDialog = ProgressDialog.show(mContext, "", "请稍候...", true);
	}

	/**
	 * startPay return values that mean the UnionPay plugin is missing or must be upgraded.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	private ProgressDialog mLoadingDialog = null;
	private Handler mHandler = null;

	/**
	 * Back closes this screen outright; the base class still receives the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CashierDeskActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Launches the UnionPay plugin with the transaction number from submitUnionpay(); its result
	 * comes back through onActivityResult().
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		Log.e("", " " + msg.obj);
		if (mLoadingDialog.isShowing())
		{
			mLoadingDialog.dismiss();
		}
		// An empty transaction number is reported as a network failure and the plugin is not
		// started.
		if (msg.obj == null || ((String) msg.obj).length() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		else
		{
			final String tn = (String) msg.obj;
			int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);

			// When the plugin is missing or outdated, the user is offered an install.
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED)
			{
				Log.e("", " plugin not found or need upgrade!!!");

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

				// Here the negative button is the confirm button that installs the plugin, and the
				// positive button cancels.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						UPPayAssistEx.installUPPayPlugin(mContext);
						dialog.dismiss();
					}
				});

				builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			Log.e("", "" + ret);
		}
		return false;
	}

	/**
	 * Business type from the Intent, used only to pick the success analytics event.
	 */
	private int typeVar;
	public static final String TYPE_KEY = "typeVar";

	/**
	 * Logs one success event per business type; types 1 to 3 have events, and any other value logs
	 * nothing.
	 */
	private void analyticSucceedPay()
	{
		switch (typeVar)
		{

		case TYPE_VALUE_VT:
			EventFactory.getInstance().produceEvent("agency_carboat_succespaynumber");
			break;
		case TYPE_VALUE_TP:
			EventFactory.getInstance().produceEvent("agency_break_succespaynumber");
			break;
		case TYPE_VALUE_AT:
			EventFactory.getInstance().produceEvent("agency_year_succespaynumber");
			break;

		default:
			break;
		}
	}

	public static final int TYPE_VALUE_VT = 1;// 车船代缴
	public static final int TYPE_VALUE_TP = 2;// 违章代缴
	public static final int TYPE_VALUE_AT = 3;

	/**
	 * Values compared with serviceType in onPaySucceed() to choose the tab the main activity
	 * opens.
	 */
	public static final String TYPE_OWNERS_PAY = "owners pay";
	public static final String TYPE_PREFEREANTIAL_SERVICE = "preferential service";
	/**
	 * Order details passed from the Intent; listOrderNoAmount goes into every pay request as it
	 * is.
	 */
	private String serviceType;
	private String listOrderNoAmount;

}
