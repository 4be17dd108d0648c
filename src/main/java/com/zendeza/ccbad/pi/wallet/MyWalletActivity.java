/*
 * Shows the user's wallet balance and sends taps on to payment details, recharge or withdrawal.
 * The balance arrives as a string extra in cents and is displayed through cent2Yuan. Withdrawal
 * runs a chain of server requests. The user's bank cards are fetched first: if any exist, the
 * withdraw screen opens with them; otherwise the user's real name and ID number are queried. When
 * both come back, the add-bank-card screen opens directly. When either is missing, the
 * personal-info screen is started for a result, and the name and ID number it returns lead to the
 * same add-card screen. Each request reports through its own Handler, which shows and closes the
 * shared waiting dialog.
 */
package com.zendeza.ccbad.pi.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.pi.setting.AccountAddBankCardNumberActivity;
import com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity;
import com.zendeza.ccbad.pi.wallet.recharge.AccountRechargeMainActivity;
import com.zendeza.ccbad.pi.wallet.withdraw.WithdrawAccountAcitvity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWalletActivity extends BaseGenActivity {

	/**
	 * Extra key used both to read the balance this screen is started with and to pass the balance
	 * on to the withdraw screen.
	 */
	public static final String BALANCE_KEY = "com.zendeza.ccbad.pi.wallet.MyWalletActivity.balance";

	private TextView tvBalance;
	private Button btnPayment;
	private RelativeLayout rlRecharge,rlWithdraw;
	/**
	 * Balance in cents, parsed once in onCreate; it stays 0 when the activity is started without
	 * extras.
	 */
	private long balance;
	private SocketWaitingDlg waitDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_wallet);
		super.onCreate(savedInstanceState);

		tvBalance = (TextView) findViewById(R.id.tvBalance);
		btnPayment = (Button) findViewById(R.id.btnPayment);
		rlRecharge = (RelativeLayout) findViewById(R.id.rlRecharge);
		rlWithdraw = (RelativeLayout) findViewById(R.id.rlWithdraw);

		btnPayment.setOnClickListener(this);
		rlRecharge.setOnClickListener(this);
		rlWithdraw.setOnClickListener(this);

		// Built once here, and the user can neither cancel nor close it. The bank-card handler
		// reuses this instance, while the real-info handler swaps in a fresh one when its request
		// starts.
		waitDlg = new SocketWaitingDlg();
		waitDlg.setCancelable(false);
		waitDlg.setClosable(false);

		setLineVisibility(View.INVISIBLE);
		setMiddleTitle("我的钱包");
		if (getIntent().getExtras() != null) {
			String balance = getIntent().getExtras().getString(BALANCE_KEY);

			// The extra is a string of cents, so for example "12345" becomes 12345 here before
			// cent2Yuan formats it for display.
			this.balance = NumberUtil.toLong(balance);
			tvBalance.setText("余额:￥"+GeneralUtil.cent2Yuan(this.balance));
		}
	}
	
	/**
	 * Request code for the personal-info screen started from processRespQueryUserRealInfo;
	 * onActivityResult matches on it.
	 */
	private static final int REQUEST_IMPROVE_ID_INFO = 101;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the personal-info screen continues the flow, and a cancel
		// ends it silently. Both name and ID number must come back non-empty before the add-card
		// screen opens.
		if(resultCode == RESULT_OK && requestCode == REQUEST_IMPROVE_ID_INFO){
			if(data != null && data.getExtras() != null){
				String realName = data.getExtras()
						.getString("com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.realname");
				String idCardNo = data.getExtras()
						.getString("com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.idcardno");
				if(!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCardNo)){
					gotoAddBankCardNumber(realName,idCardNo);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Withdraw does not open a screen directly; it starts the bank-card lookup, whose reply
		// decides where to go. Recharge also logs a "my_pay" event after opening its screen.
		switch (v.getId()) {
		case R.id.btnPayment:
			startActivity(new Intent(context, PaymentDetailActivity.class));
			break;
		case R.id.rlRecharge:
			startActivity(new Intent(this, AccountRechargeMainActivity.class));
			EventProducer.getInstance().produceEvent("my_pay");
			break;
		case R.id.rlWithdraw:
			gotoGetBankCardInfos();
			break;
		default:
			break;
		}
	}

	/************************************* 获取银行卡信息start ************************************/
	@SuppressLint("HandlerLeak")
	private final Handler getBankInfosHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message codes from the socket request: 0 when it starts, 1 with the JSON reply in
			// obj, 2 on failure. Returning false lets the Handler's own handleMessage run too.
			switch (msg.what) {
			case 0:
				waitDlg.showWaitDialog(context, "正在获取银行卡信息...", null);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespGetBankInfos(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(context, "提示", "查询银行信息失败");
				break;
			}
			return false;
		}
	});

	/**
	 * 获取用户银行卡列表
	 */
	private void gotoGetBankCardInfos() {
		try {
			String userId = CommonData.getString(Vars.UserId.name());
			// Sends service code 1039 with only the stored user id; the reply arrives in
			// getBankInfosHandler.
			String reqSerCode = "1039";
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			new SocketUtil().sendAndBack(reqSerCode, jsParams,
					getBankInfosHandler);
		} catch (Exception e) {
			// A failure while building or sending the request is only printed, so the tap shows
			// neither dialog nor alert.
			e.printStackTrace();
		}
	}

	protected void processRespGetBankInfos(JSONObject jsResp) {
		// A missing or empty reply is dropped without any alert.
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}
		String stateCode = jsResp.optString("StateCode");
		// Only "0000" counts as success; any other state code goes to StateCode's alert.
		if (stateCode.equalsIgnoreCase("0000")) {
			// 数据解析成功..
			
			JSONArray banksInfos = jsResp.optJSONArray("BanksInfos");
			int bankInfoCount = banksInfos.length();
			// With at least one card, the balance and the card array as a JSON string go to the
			// withdraw screen; with none, the real-info query starts.
			if(bankInfoCount > 0){
				// 用户已设置银行卡号,跳转到提现页面
				Intent intent = new Intent(context, WithdrawAccountAcitvity.class);
				intent.putExtra(BALANCE_KEY, balance);
				intent.putExtra("JsBanksInfos", banksInfos.toString());
				startActivity(intent);
			}else{
				// 用户没有设置银行卡号,查询用户真实信息(姓名,身份证号等)
				gotoQueryUserRealInfo();
			}
		} else {
			StateCode.showStateAlert(context, stateCode);
		}
	}
	/************************************* 获取银行卡信息end ************************************/

	/************************************* 查询用户真实信息start ************************************/
	
	@SuppressLint("HandlerLeak")
	private final Handler queryUserRealInfoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Replaces the shared dialog field with a new instance, so the closes in cases 1
				// and 2 act on this one.
				waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(context, "正在查询用户信息...", null);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespQueryUserRealInfo(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(context, "提示", "查询用户信息失败");
				break;
			}
			return false;
		}
	});
	
	/**
	 * 查询用户真实信息
	 */
	private void gotoQueryUserRealInfo(){
		try {
			String userId = CommonData.getString(Vars.UserId.name());
			// Same request shape as the bank-card lookup, but with service code 1038, answered
			// through queryUserRealInfoHandler.
			String reqSerCode = "1038";
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			new SocketUtil().sendAndBack(reqSerCode, jsParams,
					queryUserRealInfoHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询用户真实信息
	 * @param jsResp
	 */
	protected void processRespQueryUserRealInfo(JSONObject jsResp) {
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}
		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			// 数据解析成功..
			String mIdCardNumber = jsResp.optString("IdCardNo");
			String mRealName = jsResp.optString("RealName");
			
			// Both values must be non-empty to skip the personal-info screen. Otherwise whatever
			// came back, possibly empty, is passed to that screen, and its result returns through
			// onActivityResult.
			if(!TextUtils.isEmpty(mIdCardNumber) && !TextUtils.isEmpty(mRealName)){
				// 跳转到银行卡号设置页面..
				gotoAddBankCardNumber(mRealName,mIdCardNumber);
			}else{
				// 跳转到完善身份证信息页面
				Intent idIntent = new Intent(context,ImprovePersonalInfoActivity.class);
				idIntent.putExtra("com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.realname", mRealName);
				idIntent.putExtra("com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.idcardno", mIdCardNumber);
				startActivityForResult(idIntent, REQUEST_IMPROVE_ID_INFO);
			}
		} else {
			// Unlike the bank-card step, a failure state here is shown as StateCode.getState text
			// in a plain alert.
			GeneralUtil.showMyAlert(context, "提示", StateCode.getState(stateCode));
		}
	}
	
	/**
	 * 跳转到银行卡号设置页面
	 */
	private void gotoAddBankCardNumber(String realName,String idCardNumber){
		// The ID number and name travel under these exact keys, so any reader must use the same
		// strings.
		Intent inten = new Intent(context, AccountAddBankCardNumberActivity.class);
		inten.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseIdNumber", idCardNumber);
		inten.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseName", realName);
		startActivity(inten);
	}
	/************************************* 查询用户真实信息end ************************************/
}
