/*
 * Last step of registration or password reset: it takes the phone number and verification code
 * left in CommonData by the previous screen, asks for a password and submits them. goRegister
 * checks the agreement box and the password length, hashes the password with MD5 and sends the
 * request via SocketUtil. Replies arrive on registerHandler and go to processRespRegisterHandler.
 * On success the user id is stored and a dialog leads to MainActivity with the phone number as the
 * login name. isRegister is read once in initView and chooses both the texts and the service code.
 */
package com.zendeza.ccbad.pi.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.Md5Util;
import com.zendeza.ccbad.util.SharedPreferencesUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterThridActivity extends BaseGenActivity {
	private final Context mContext = this;

	// main UI components
	private TextView tvAdd;
	private TextView tvPhoneNo;
	private TextView tvRegisterBarTitle;
	private EditText etPassword;
	private CheckBox cbAgree;
	private TextView tvRegisterAgreement;

	// temp UI components
	SocketWaitingDlg waitDlg = null;

	// socket utility
	SocketUtil socketUtil = null;

	// global variables
	private String isRegister = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_third);

		super.onCreate(savedInstanceState);

		initView();

		// input filter to block spaces and limit length
		blockSpaceInput();
	}

	private void initView() {
		// UI component bindings
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
		tvRegisterBarTitle = (TextView) findViewById(R.id.tvRegisterBarTitle);
		etPassword = (EditText) findViewById(R.id.etPassword);
		cbAgree = (CheckBox) findViewById(R.id.cbAgree);
		tvRegisterAgreement = (TextView) findViewById(R.id.tvRegisterAgreement);

		isRegister = CommonData.getString("IsRegister");
		// As in the previous step, only the exact string "false" selects the password-change
		// texts.
		if ("false".equals(isRegister)) {
			tvTitle.setText("输入新密码");
			tvRegisterBarTitle.setText("请填写以下资料完成修改密码。");
		} else {
			tvTitle.setText("会员注册");
			tvRegisterBarTitle.setText("请填写以下资料完成注册。");
		}
		tvAdd.setText("完成");

		// components events bindings
		tvRegisterAgreement.setOnClickListener(this);

		// components data initialization
		String phoneNo = CommonData.getString("RegisterPhoneNo");
		tvPhoneNo.setText(phoneNo);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tvRegisterAgreement:
			startActivity(new Intent(mContext, RegisterAgreementActivity.class));
			break;
		}
	}

	@Override
	protected void onTopRightClick() {
		goRegister();
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	private void blockSpaceInput() {
		// Filters run in array order, so each inserted chunk is trimmed first and then the field
		// is capped at 16 characters. A typed space is a one-character chunk that trims to empty
		// and is dropped, while spaces inside a pasted chunk remain.
		etPassword.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end,
					Spanned dest, int dstart, int dend) {
				return src.toString().trim();
			}
		}, new InputFilter.LengthFilter(16) });
	}

	// check inputs and submit data to server
	protected void goRegister() {
		try {
			// The agreement check comes first, so no length alert appears until the box is ticked.
			if (!cbAgree.isChecked()) {
				GeneralUtil.showMyAlert(mContext, "提示", "请勾选《注册协议》");
				return;
			}

			String userName = tvPhoneNo.getText().toString().trim();
			String pasword = etPassword.getText().toString().trim();
			// This is the code verified on the previous screen.
			String vCode = CommonData.getString("RegisterAuthCode");

			// The trimmed length must be 6 to 16 inclusive, e.g. 5 characters is rejected and 16
			// is accepted.
			if (pasword.length() >= 6 && pasword.length() <= 16) {
				// 找回密码请求 1052 接口，注册请求 1005 接口
				String reqSerCode;
				if (isRegister.equals("false")) {
					reqSerCode = "1052";
				} else {
					reqSerCode = "1005";
				}
				JSONObject jsParams = new JSONObject();
				// Only the MD5 digest of the password goes into the request, with Act set to "R".
				jsParams.put("Password", Md5Util.getMd5(pasword));
				jsParams.put("Vcode", vCode);
				jsParams.put("Act", "R");
				jsParams.put("Sid", CommonData.SID);
				jsParams.put("PhoneNo", userName);
				// The user name and the plain password are stored before any reply arrives, so
				// they stay even if the request fails.
				SharedPreferencesUtil.putString(mContext, "PrefData",
						"Pref.UserName", userName);
				CommonData.putString("PassWord", pasword);

				// start socket request
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, registerHandler);
			} else {
				GeneralUtil.showMyAlert(mContext, "提示", "请输入6-16位的密码！");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// handle response of socket request
	protected void processRespRegisterHandler(JSONObject jsResp) {
		// 错误判断
		if (jsResp == null || jsResp.length() == 0) {
			// A null or empty reply is ignored with no message.
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			// optString yields an empty string if UserId is absent, and that value is stored as it
			// is.
			String userId = jsResp.optString("UserId");

			SharedPreferencesUtil.putString(mContext, "PrefData",
					"Pref.UserId", userId);
			CommonData.putString("UserId", userId);
			// 判断是否刷新
			CommonData.putString("RegAChange", "true");

			String str_msg;
			if (isRegister.equals("false")) {
				// 修改成功
				str_msg = "修改密码成功！";
			} else {
				// 注册成功
				str_msg = "注册成功！";
			}
			// Pressing the dialog's positive button runs activedClkPositiveBtn.
			showAlert("提示", str_msg, activedClkPositiveBtn);
		} else {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}

	// show response of socket request
	private void showAlert(String title, String message,
			View.OnClickListener positiveBtnClicked) {
		MyDialog mydlg = new MyDialog(mContext);
		mydlg.setTitle(title);
		mydlg.setMessage(message);
		mydlg.setPositiveButton("确定", positiveBtnClicked);
		mydlg.setOnkeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back on the result dialog starts MainActivity through GeneralUtil rather than
				// the positive-button path, so no login name extras are passed; returning false
				// leaves the key unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					GeneralUtil.startMainActivity(mContext);
				}
				return false;
			}
		});
		mydlg.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 设置键盘监听事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// *********************************** OnClickListener function begin
	// **************************************

	private final View.OnClickListener activedClkPositiveBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MainActivity.class);
			// If MainActivity is already in the task, CLEAR_TOP closes the activities above it,
			// such as these register screens; finish closes this one either way.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// 处理 注册完成后自动登录
			String userName = tvPhoneNo.getText().toString().trim();

			// The phone number is handed to MainActivity as LoginName, with type set to
			// "LoginName".
			intent.putExtra("LoginName", userName);
			intent.putExtra("type", "LoginName");
			startActivity(intent);
			finish();
		}
	};

	// *********************************** OnClickListener function end
	// ****************************************

	// *********************************** handler call associate code begin
	// ************************************

	/* ============================== for socket begin ================================ */
	private final Handler registerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 opens the wait dialog, 1 carries the JSONObject reply and 2 signals
			// failure; 1 and 2 close the dialog created by 0, so 0 must arrive first.
			switch (msg.what) {
			case 0:
				waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(mContext, "正在注册...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;

				processRespRegisterHandler(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "注册失败");
				break;
			}
			return false;
		}
	});

	/* ============================== for socket end ================================ */

	// handler call associate code end
}
