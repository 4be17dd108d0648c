/*
 * Collects a recharge amount and starts payment through whichever channel the previous screen
 * stored under "RechargeType" in CommonData: Alipay or a UnionPay channel. Both channels first
 * send the user id and the amount in fen to a socket service through SocketUtil. Its replies
 * arrive on a per-channel Handler as what codes 0 (show the wait dialog), 1 (JSON reply) and 2
 * (error). For Alipay the returned DataMessage goes to MobileSecurePayer, whose result comes back
 * on mAlipayHandler. For UnionPay a transaction number is cut from DataMessage and posted to this
 * activity's own handleMessage, which launches UPPayAssistEx, and the outcome returns through
 * onActivityResult.
 */
package com.zendeza.ccbad.pi.wallet.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.alipay.BaseHelper;
import com.zendeza.ccbad.alipay.MobileSecurePayHelper;
import com.zendeza.ccbad.alipay.MobileSecurePayer;
import com.zendeza.ccbad.alipay.ResultChecker;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.pi.wallet.MyWalletActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 帐号余额充值-操作详情
 * 
 */
public class AccountRechargeDetailActivity extends BaseGenActivity implements
		TextWatcher, Handler.Callback {

	/**
	 * Kept as fields so the anonymous handlers and listeners can reach the activity as a Context
	 * or an Activity without a qualified this.
	 */
	private final Context mContext = this;
	private final Activity mActivity = this;

	/**
	 * Created lazily by the what-0 message of either socket handler and closed on reply or error;
	 * both channels share this one instance.
	 */
	private SocketWaitingDlg waitDlg = null;
	/**
	 * Replaced on every request; the newest instance is handed to the wait dialog when it opens.
	 */
	private SocketUtil socketUtil = null;

	private LinearLayout lnlyMain = null;

	private Button btnRechargeOk = null;
	private TextView tvRechargeType = null;
	private TextView tvTips = null;
	private EditText etRechargeMoney = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView adds content, because Android rejects window features
		// requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_recharge_detail);
		super.onCreate(savedInstanceState);

		findViews();
		loadUserDada();

		// Pressing the keyboard's Done action starts the recharge whether or not the button is
		// enabled; returning false lets the default editor handling run too.
		etRechargeMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					gotoRecharge();
				}
				return false;
			}
		});

		// 延时弹出键盘
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread after a 100 ms delay rather than directly inside
				// onCreate.
				GeneralUtil.showKeyboard(mActivity, etRechargeMoney);
			}
		}, 100);
	}

	@Override
	protected void onTopLeftClick() {
		// Hides the soft keyboard before the base class handles the top-left action, so it does
		// not stay open after leaving.
		GeneralUtil.hideKeyboard(mActivity);
		super.onTopLeftClick();
	}

	private void findViews() {
		lnlyMain = (LinearLayout) findViewById(R.id.lnlyMain);
		tvRechargeType = (TextView) findViewById(R.id.tvRechargeType);
		etRechargeMoney = (EditText) findViewById(R.id.etRechargeMoney);
		tvTips = (TextView) findViewById(R.id.tvTips);
		btnRechargeOk = (Button) findViewById(R.id.btnRechargeOk);

		lnlyMain.setOnClickListener(this);
		btnRechargeOk.setOnClickListener(this);
		etRechargeMoney.addTextChangedListener(this);
	}

	/**
	 * Labels the channel chosen on the previous screen; a missing or unrecognised value leaves
	 * only the label prefix. The tips text is cleared.
	 */
	private void loadUserDada() {
		String rechargeType = CommonData.getString("RechargeType");

		String strRechargeType = "充值方式：";

		if (rechargeType != null && rechargeType.equals("RechargeType_Alipay")) {
			strRechargeType += "支付宝";
		} else if (rechargeType != null
				&& rechargeType.equals("RechargeType_GdUnitpay")) {
			strRechargeType += "广东银联";
		}
		tvRechargeType.setText(strRechargeType);

		tvTips.setText("");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lnlyMain:
			GeneralUtil.hideKeyboard(mActivity);
			break;
		case R.id.btnRechargeOk:
			gotoRecharge();
			break;
		default:
			break;
		}
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	// 输入框监听相关方法 begin

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button is enabled only for whole amounts from 10 to 2000 inclusive, as parsed by
		// StringUtil.toInt; for example "9" disables it and "10" enables it.
		String inputMoney = etRechargeMoney.getText().toString().trim();
		int money = StringUtil.toInt(inputMoney);
		if (money >= 10 && money <= 2000) {
			btnRechargeOk.setEnabled(true);
		} else {
			btnRechargeOk.setEnabled(false);
		}

	}

	// 输入框监听相关方法 end

	/** 按钮“充值”点击 */
	private void gotoRecharge() {
		// Dispatches on the same CommonData value as loadUserDada; with no recognised type nothing
		// happens.
		String rechargeMoney = etRechargeMoney.getText().toString().trim();
		String rechargeType = CommonData.getString("RechargeType");
		if (rechargeType != null && rechargeType.equals("RechargeType_Alipay")) {
			goRechargeByAlipay(rechargeMoney);
		} else if (rechargeType != null
				&& rechargeType.equals("RechargeType_GdUnitpay")) {
			goRechargeByGDUnionpay(rechargeMoney);
		}

	}

	/**
	 * Receives SocketUtil progress for the Alipay request: 0 opens the shared wait dialog, 1
	 * carries the JSON reply and 2 reports a failure. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private final Handler rechargeByAlipayHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						if (waitDlg == null) {
							waitDlg = new SocketWaitingDlg();
						}
						waitDlg.showWaitDialog(mContext, "请稍候...", socketUtil);
						break;
					case 1: {
						waitDlg.closeWaitDialog();
						JSONObject jsResp = (JSONObject) msg.obj;
						processRespRechargeByAlipay(jsResp);
						break;
					}
					case 2:
						waitDlg.closeWaitDialog();
						GeneralUtil.showMyAlert(mContext, "提示", "支付宝充值出错");
						break;
					}
					return false;
				}
			});

	// 跳转到支付宝充值
	private void goRechargeByAlipay(String money) {
		try {
			String userId = CommonData.getString(Vars.UserId.name());
			// The amount is entered in yuan and the service takes fen, so "25" becomes 2500 and is
			// sent as the string "2500".
			int rechargeFen = StringUtil.toInt(money) * 100;
			String reqSerCode = "1008";

			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			jsParams.put("Amount", rechargeFen + "");

			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams, rechargeByAlipayHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 处理返回的支付宝信息
	protected void processRespRechargeByAlipay(JSONObject jsResp) {
		// An empty or missing reply is dropped without any message.
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		// Only "0000" counts as success; any other code is turned into user text by
		// StateCode.getState.
		if (stateCode.equalsIgnoreCase("0000")) {
			String dataMessage = jsResp.optString("DataMessage");
			submitAliPay(dataMessage);

		} else {
			waitDlg.closeWaitDialog();
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}

	/**
	 * 向阿里支付传递订单信息
	 * 
	 * @param alipayInfo
	 */
	private void submitAliPay(String alipayInfo) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
		// If the secure pay component is not detected, payment stops here and the wait dialog is
		// closed.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();

		if (!isMobile_spExist) {
			waitDlg.closeWaitDialog();
			return;
		}

		try {
			MobileSecurePayer msp = new MobileSecurePayer();
			// The pay result is delivered to mAlipayHandler with what 1; a false return means no
			// request was started, so the dialog is closed here.
			boolean bRet = msp.pay(alipayInfo, mAlipayHandler,
					1, mActivity);
			if (!bRet) {
				waitDlg.closeWaitDialog();
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "Failure calling remote service",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * the handler for receiving pay result from Alipay platform
	 * 
	 */
	private final Handler mAlipayHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					waitDlg.closeWaitDialog();
					// The result string is split into fields on ';'. resultStatus and memo then
					// each lose their first and last character, so "x9000x" becomes "9000".
					JSONObject objContent = BaseHelper.string2JSON(strRet, ";");
					String resultStatus = objContent.getString("resultStatus");
					resultStatus = resultStatus.substring(1,
							resultStatus.length() - 1);
					String memo = objContent.getString("memo");
					memo = memo.substring(1, memo.length() - 1);

					ResultChecker resultChecker = new ResultChecker(strRet);
					// A checkSign result of 1 shows the order-tampered alert and skips all status
					// handling.
					int retVal = resultChecker.checkSign();
					if (retVal == 1) {
						GeneralUtil.showMyAlert(mContext, "提示",
								"您的订单信息已被非法篡改。");
						break;
					}

					// 9000 is only logged. 4000, 4003 and 6000 show fixed alerts, 6001 shows
					// nothing, and any other status shows the returned memo.
					if (resultStatus.equals("9000")) {

						Log.i("", "成功");

					} else {
						if (resultStatus.equals("4000")) {

							BaseHelper.showDialog(mActivity, "提示", "支付宝支付失败。",
									android.R.drawable.ic_dialog_alert);

						} else if (resultStatus.equals("4003")) {

							BaseHelper.showDialog(mActivity, "提示",
									"用户绑定的支付宝账户被冻结或不允许支付。",
									android.R.drawable.ic_dialog_alert);

						} else if (resultStatus.equals("6000")) {

							BaseHelper.showDialog(mActivity, "提示", "支付服务正在进行升级操作。",
									android.R.drawable.ic_dialog_alert);

						} else if (resultStatus.equals("6001")) {
						} else {

							BaseHelper.showDialog(mActivity, "提示", memo,
									R.drawable.infoicon);
						}
					}
					break;
				}
				default:
					break;
				}

			} catch (Exception e) {
				// Any failure here, such as a missing key or a non-string obj, is only printed, so
				// the user sees no alert.
				e.printStackTrace();
			}
			return false;
		}
	});

	// =================== 广东银联 =====================
	private final Handler rechargeByGDUnionpayHandler = new Handler(new Handler.Callback() {

		// Same message contract as the Alipay socket handler, but a reply is passed to
		// processRespRechargeByGDUnionpay.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "请稍候...", socketUtil);
				break;
			case 1: {
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespRechargeByGDUnionpay(jsResp);
				break;
			}
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "广东银联充值出错");
				break;
			}
			return false;
		}
	});

	// 跳转到广东银联充值
	private void goRechargeByGDUnionpay(String money) {
		try {
			int rechargeFen = StringUtil.toInt(money) * 100;

			// Bounds are checked again here in fen, 1000 to 200000 (10 to 2000 yuan), because the
			// Done key can reach this method while the button is disabled.
			if (rechargeFen < 1000) {
				// 不能低于10元整
				com.zendeza.ccbad.api.Log.e("error", "广东银联充值，忽略当前操作，金额为："+rechargeFen+" 分");
				showToast("充值金额不能低于10元整！");
			} else if (rechargeFen > 200000) {
				// 不能高于2000元整
				com.zendeza.ccbad.api.Log.e("error", "广东银联充值，忽略当前操作，金额为："+rechargeFen+" 分");
				showToast("充值金额不能高于2000元整！");
			} else {
				String userId = CommonData.getString(Vars.UserId.name());
				String reqSerCode = "1068";

				JSONObject jsParams = new JSONObject();
				jsParams.put(Vars.UserId.name(), userId);
				// Unlike the Alipay request, Amount is sent as a number rather than a string.
				jsParams.put("Amount", rechargeFen);

				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, rechargeByGDUnionpayHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 处理返回的广东银联充值
	protected void processRespRechargeByGDUnionpay(JSONObject jsResp) {
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			String dataMessage = jsResp.optString("DataMessage");

			// The full order string is kept in CommonData under "OrderInfo".
			CommonData.putString("OrderInfo", dataMessage);
			
			mHandler = new Handler(AccountRechargeDetailActivity.this);
			
			Log.e("", "-->dataMessage:" + dataMessage);
			// The transaction number is the text between "tn=" and "&signMethod"; for example
			// "a=1&tn=ABC&signMethod=x" gives "ABC".
			String tn = dataMessage.substring(dataMessage.indexOf("tn=") + 3, dataMessage.indexOf("&signMethod"));
			Log.e("", "--->tn:" + tn);

			Message msg = new Message();
			msg.obj = tn;
			// The message is queued on the same looper, so handleMessage runs only after this
			// method returns, by which point mLoadingDialog below has been assigned.
			mHandler.sendMessage(msg);

			mLoadingDialog = ProgressDialog.show(mContext, "", "请稍候...", true);

		} else {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}

	/**
	 * Return codes of UPPayAssistEx.startPay that this class treats as the UnionPay plugin being
	 * absent or needing an upgrade.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * Created anew for each successful UnionPay reply and bound to this activity's handleMessage.
	 */
	private Handler mHandler = null;
	private ProgressDialog mLoadingDialog = null;

	@Override
	public boolean handleMessage(Message msg) {

		Log.e("", " " + msg.obj);

		// The loading dialog opened after posting the tn is closed first, whatever the outcome.
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

		// A null or empty tn is reported as a network failure instead of starting payment.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AccountRechargeDetailActivity.this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			String tn = (String) msg.obj;

			String serverMode = "00"; // 正式阶段使用 "00"
			// The payment result is read later in onActivityResult from the pay_result extra.
			int ret = UPPayAssistEx.startPay(this, null, null, tn, serverMode);

			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				Log.e("", " plugin not found or need upgrade!!!");
				// 显示对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(AccountRechargeDetailActivity.this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				// The negative button, labelled OK, starts the plugin install; the positive one,
				// labelled Cancel, only closes the dialog.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(mContext);
						dialog.dismiss();
					}
				});

				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

			Log.e("", "" + ret);
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result with no data shows nothing.
		if (data == null) {
			return;
		}
		String msg = "";
        // pay_result is compared case-insensitively with success, fail and cancel; any other value
        // leaves the message empty, but the dialog still appears.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
        	msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
        	msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
        	msg = "用户取消了支付";
        }
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Only a success result moves on to the wallet, and only after the user closes the
				// dialog.
				if (str.equalsIgnoreCase("success")) {
				// 返回主界面的钱包模块
					onOperateSucceed();
                }
				
			}
		});
		builder.create().show();

	}
	
	private void onOperateSucceed() {
	Intent intent = new Intent(mActivity, MyWalletActivity.class);
	// With CLEAR_TOP, screens above an existing wallet screen in the task, such as this one, are
	// closed instead of a new copy being stacked on top.
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
