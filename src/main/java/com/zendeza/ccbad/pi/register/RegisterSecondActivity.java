/*
 * Second step of registration or password recovery: it shows the phone number stored by the
 * earlier step, runs a resend countdown and verifies the six-digit code the user enters. Commit
 * and resend both go through goGetAuthCode, which builds a JSON request and sends it with
 * SocketUtil. Replies come back on getAuthCodeHandler and are routed to
 * processRespGetAuthCodeHandler. The shared ACT_TYPE field remembers whether the last request sent
 * a code ("S") or verified one ("V"), and that decides what a success reply does. A background
 * thread driven by isCountDownRun ticks once a second and posts button updates to the main thread.
 */
package com.zendeza.ccbad.pi.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import org.json.JSONObject;

public class RegisterSecondActivity extends BaseGenActivity implements
		TextWatcher {
	private final Context mContext = this;
	private final Activity mActivity = this;

	// main UI components
	private LinearLayout lnlyRegisterSecond;
	private TextView tvPhoneNo;
	private EditText etAuthCode;
	private Button btnCommitAuthCode;
	private Button btnResendAuthCode;

	// temp UI components
	SocketWaitingDlg waitDlg = null;

	// socket utility
	SocketUtil socketUtil = null;

	// global variables
	private long countDownSec = 60;
	/**
	 * Controls the countdown loop. It is set true before each thread start and cleared when the
	 * displayed seconds reach zero or the activity is destroyed.
	 */
	private boolean isCountDownRun = false;
	/**
	 * Serializes the decrement-and-read of countDownSec inside the countdown thread.
	 */
	private final Object countDownLock = new Object();
	/**
	 * Holds the act of the most recent request, so the reply handler knows whether it answers a
	 * verify or a resend.
	 */
	private String ACT_TYPE = "";
	private String isRegister = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_second);

		super.onCreate(savedInstanceState);

		initView();
		// 显示键盘
		GeneralUtil.showKeyboard(this, etAuthCode);
		// The IME Done key bypasses the commit button, so it calls goCommitAuthCode directly,
		// which repeats the length check; returning false lets the default Done handling go on.
		etAuthCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					goCommitAuthCode();
				}
				return false;
			}
		});
	}

	private void initView() {
		// UI component bindings
		lnlyRegisterSecond = (LinearLayout) findViewById(R.id.lnlyRegisterSecond);
		tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
		etAuthCode = (EditText) findViewById(R.id.etAuthCode);
		btnCommitAuthCode = (Button) findViewById(R.id.btnCommitAuthCode);
		btnResendAuthCode = (Button) findViewById(R.id.btnResendAuthCode);

		// components events bindings
		btnCommitAuthCode.setOnClickListener(this);
		btnResendAuthCode.setOnClickListener(this);

		// 标题
		isRegister = CommonData.getString("IsRegister");
		// Only the exact string "false" selects the password-recovery title; a missing or any
		// other value shows the registration title.
		if ("false".equals(isRegister)) {
			tvTitle.setText("找回密码");
		} else {
			tvTitle.setText("会员注册");
		}
		lnlyAdd.setVisibility(View.INVISIBLE);

		// components initialization
		btnResendAuthCode.setEnabled(false);

		// components data initialization
		String phoneNo = CommonData.getString("RegisterPhoneNo");
		tvPhoneNo.setText(phoneNo);

		// A stored CountDownSec replaces the default 60 only when it is non-empty and all digits,
		// e.g. "90" starts at 90 while "-5" or "1a" keeps 60.
		String countDownSecStr = CommonData.getString("CountDownSec");
		if (!TextUtils.isEmpty(countDownSecStr)
				&& TextUtils.isDigitsOnly(countDownSecStr)) {
			countDownSec = Long.parseLong(countDownSecStr);
		}
		// The flag must be true before the thread starts, or its while loop exits at once.
		isCountDownRun = true;
		new Thread(countDownRun).start();
		etAuthCode.addTextChangedListener(this);
		lnlyRegisterSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneralUtil.hideKeyboard(mActivity);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown loop at its next check, which may come up to one second later
		// because of the sleep.
		isCountDownRun = false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btnCommitAuthCode:
			goCommitAuthCode();
			break;
		case R.id.btnResendAuthCode:
			goGetAuthCode("S");
			break;
		}
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	private void goCommitAuthCode() {
		String authCode = etAuthCode.getText().toString().trim();
		// Rejects anything that is not exactly six characters after trimming, e.g. "12345" or
		// "1234567", before any request is made.
		if (authCode.length() != 6) {
			GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的验证码");
			return;
		}
		goGetAuthCode("V");
	}

	// 发送验证码
	protected void goGetAuthCode(String act) {
		try {
			// Recorded before sending so the reply can be interpreted; a second request made
			// before the first reply overwrites it.
			ACT_TYPE = act;
			String phoneNo = tvPhoneNo.getText().toString().trim();
			boolean isPhoneNo = GeneralUtil.isMobilePhoneNo(phoneNo);

			// The number checked is the one shown, taken from RegisterPhoneNo; an invalid one
			// stops the request with an alert.
			if (!isPhoneNo) {
				GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的手机号码！");
			} else {
				// 找回密码请求 1052 接口，注册请求 1005 接口
				String reqSerCode;
				if (isRegister.equals("false")) {
					reqSerCode = "1052";
				} else {
					reqSerCode = "1005";
				}
				JSONObject jsParams = new JSONObject();
				jsParams.put("PhoneNo", phoneNo);
				jsParams.put("Act", act);
				jsParams.put("Sid", CommonData.SID);
				if (act.equals("V")) {
					jsParams.put("Vcode", etAuthCode.getText().toString());
				}

				// start socket request
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, getAuthCodeHandler);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// handle response of socket request
	protected void processRespGetAuthCodeHandler(JSONObject jsResp) {
		// 错误判断
		if (jsResp == null || jsResp.length() == 0) {
			// A null or empty reply is ignored with no message; the wait dialog was already closed
			// by the handler.
			return;
		}
		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			if (ACT_TYPE.equals("V")) {
				// A verified code and its phone number are stored for the next screen, which sends
				// RegisterAuthCode with the new password.
				String registerPhoneNo = tvPhoneNo.getText().toString().trim();
				CommonData.putString("RegisterPhoneNo", registerPhoneNo);
				CommonData.putString("RegisterAuthCode", etAuthCode.getText()
						.toString().trim());
				startActivity(new Intent(mContext, RegisterThridActivity.class));
			} else {
				GeneralUtil.showMyAlert(mContext, "验证码",
						"验证码已发送，请注意查收，1分钟后未收到请重试");
				// A successful resend resets the countdown to 60 and disables the resend button
				// until it reaches zero again.
				isCountDownRun = true;
				countDownSec = 60;
				btnResendAuthCode.setEnabled(false);
				new Thread(countDownRun).start();
			}
		} else {
			// A non-"0000" state code is turned into a user message by StateCode.getState.
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 设置键盘监听事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/* ============================= TextWatcher function begin ================================= */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String inputAuthCode = etAuthCode.getText().toString().trim();
		// Keeps the commit button enabled only while the trimmed input is exactly six characters.
		if (inputAuthCode.length() == 6) {
			btnCommitAuthCode.setEnabled(true);
		} else {
			btnCommitAuthCode.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/* ============================= TextWatcher function end ================================== */

	/* ============================= count down thread begin ================================== */
	private final Runnable countDownRun = new Runnable() {
		@Override
		public void run() {
			// Each tick decrements countDownSec under the lock, clamped at 0, then posts a UI
			// update and sleeps one second.
			while (isCountDownRun) {
				long temp;
				synchronized (countDownLock) {
					countDownSec = countDownSec - 1;
					if (countDownSec < 0) {
						countDownSec = 0;
					}
					temp = countDownSec;
				}
				// The button shows the remainder modulo 60, and the loop stops on the first tick
				// where that remainder is 0: from the default 60 the ticks show 59, 58 … 01, and
				// the 60th tick gives 0 and re-enables the button.
				final long sec = temp % 60;

				// Views may only be touched on the UI thread, so the update is posted through a
				// Handler on the main looper.
				Handler handler = new Handler(mActivity.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 在ＵＩ线程中更新控件
						Log.i("sec", sec + " countDownSec:" + countDownSec);
						if (sec == 0L) {
							btnResendAuthCode.setEnabled(true);
							// Clearing the flag here on the UI thread ends the loop at its next
							// check.
							isCountDownRun = false;
							btnResendAuthCode.setText("重发验证码");
						} else {
							btnResendAuthCode.setText("重发验证码("
									+ String.format("%02d", sec) + "')");
						}
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/* ============================= count down thread end ================================== */

	/* ============================= handler call associate code begin ================================= */
	// *** for socket waiting ***
	private final Handler getAuthCodeHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Message 0 opens the wait dialog, 1 carries the JSONObject reply and 2
					// signals failure; 1 and 2 close the dialog created by 0, so 0 must arrive
					// first.
					switch (msg.what) {
					case 0:
						waitDlg = new SocketWaitingDlg();
						waitDlg.showWaitDialog(mContext, "正在获取验证码...",
								socketUtil);
						break;
					case 1:
						waitDlg.closeWaitDialog();
						JSONObject jsResp = (JSONObject) msg.obj;

						processRespGetAuthCodeHandler(jsResp);
						break;
					case 2:
						waitDlg.closeWaitDialog();
						GeneralUtil.showMyAlert(mContext, "提示", "获取验证码失败");
						break;
					}
					return false;
				}
			});

	/* ============================= handler call associate code end ==================================== */

}
