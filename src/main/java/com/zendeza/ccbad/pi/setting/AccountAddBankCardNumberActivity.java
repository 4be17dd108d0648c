/*
 * Collects a bank card number typed into a single field and hands it on to
 * AccountAddBankCardDetailActivity together with the holder's ID number and real name. A
 * TextWatcher regroups the digits into blocks of four as the user types, and it caps input at 19
 * digits. When the user confirms, gotoAddBankNext checks the length. If the ID number or name did
 * not arrive in the intent, it first sends request "1038" through SocketUtil and waits for the
 * reply on queryUserRealInfoHandler. It then starts the detail screen and finishes itself.
 */
package com.zendeza.ccbad.pi.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import org.json.JSONObject;

public class AccountAddBankCardNumberActivity extends BaseGenActivity {
	private final Context mContext = this;
	private final Activity mActivity = this;

	private LinearLayout lnlyMain;
	private EditText etBankcardNo;
	private Button btnOk;
	private RelativeLayout rlAdd;

	/**
	 * Holds the digits-only card number; gotoAddBankNext sets it before any query, and
	 * processRespQueryUserRealInfo reads it later when the reply arrives.
	 */
	private String strBankCardNo;
	/**
	 * Filled from the intent extras or from the "1038" reply; if it or mRealName is empty at
	 * confirm time, the server is queried first.
	 */
	private String mIdCardNumber;
	private String mRealName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_addbankcardnumber);
		super.onCreate(savedInstanceState);

		findViews();

		GeneralUtil.showKeyboard(this, etBankcardNo);
		// Pressing the keyboard's Done key confirms the same way as the OK button.
		etBankcardNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					gotoAddBankNext();
					break;
				}
				// Returning false lets the editor still run its default Done handling.
				return false;
			}
		});

		// If the intent has no extras, getExtras() returns null and the NullPointerException is
		// caught here, so all three fields stay null and a later confirm triggers the server
		// query.
		try {
			mIdCardNumber = getIntent().getExtras()
					.getString("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseIdNumber");
			mRealName = getIntent().getExtras()
					.getString("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseName");

			strBankCardNo = getIntent().getExtras()
					.getString("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.BankCardNumber");
			// Prefilling the field fires the TextWatcher, which regroups the passed number; the
			// cursor is then moved to the end.
			if (TextUtils.isEmpty(strBankCardNo) == false) {
				etBankcardNo.setText(strBankCardNo);
				Editable etable = etBankcardNo.getText();
				Selection.setSelection(etable, etable.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		lnlyMain = (LinearLayout) findViewById(R.id.lnlyMain);
		etBankcardNo = (EditText) findViewById(R.id.etBankcardNo);
		btnOk = (Button) findViewById(R.id.btnOk);
		rlAdd = (RelativeLayout) findViewById(R.id.rlAdd);

		// 默认隐藏进入按钮
		btnOk.setVisibility(View.GONE);

		lnlyMain.setOnClickListener(this);
		rlAdd.setOnClickListener(this);

		// Regroups the digits into blocks of four separated by spaces and keeps the cursor next to
		// the digit the user just touched.
		etBankcardNo.addTextChangedListener(new TextWatcher() {

			private char[] tempChar;
			private final StringBuffer buffer = new StringBuffer();
			// Counts the spaces before the edit, so afterTextChanged can tell how many spaces its
			// regrouping added.
			int konggeNumberB = 0;
			String beforeTextString = "";
			int selectionStart = Integer.MIN_VALUE;
			int beforeTextLength = 0, onTextLength = 0;
			// Set when a real edit needs regrouping; the setText inside afterTextChanged re-enters
			// onTextChanged, which sees it set, clears it and returns, so the watcher does not
			// loop.
			boolean isChanged = false;
			int location = 0;

			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				if (etBankcardNo.getText().toString().equals("")) {
					btnOk.setEnabled(false);
				} else {
					onTextLength = cs.length();
					buffer.append(cs.toString());
					// Skips regrouping when the length did not change, when the text has 3
					// characters or fewer (no space needed yet), or when this call is the
					// watcher's own re-entry.
					if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
						isChanged = false;
						return;
					}
					isChanged = true;
					btnOk.setEnabled(true);
				}
			}

			// Snapshots the text, cursor and space count before each edit, and empties the buffer
			// so onTextChanged can refill it with the new text.
			public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
				beforeTextString = cs.toString().trim();
				selectionStart = etBankcardNo.getSelectionStart();
				beforeTextLength = cs.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < cs.length(); i++) {
					if (cs.charAt(i) == ' ')
						konggeNumberB++;
				}

			}

			public void afterTextChanged(Editable edt) {
				String temp = edt.toString().trim().replace(" ", "").trim();
				// More than 19 digits puts the previous text back, undoing the keystroke.
				if (temp == null || temp.length() > 19) {
					String strText = new String(beforeTextString.trim());
					int spaceGap = temp.length() - strText.length();
					etBankcardNo.setText(strText);
					int spacePosition = selectionStart - spaceGap;
					// Puts the cursor at the end of the text when the computed position falls
					// outside it.
					if (spacePosition <= 0 || spacePosition >= strText.length())
						spacePosition = strText.length();
					etBankcardNo.setSelection(spacePosition);
				} else {
					if (isChanged) {
						location = etBankcardNo.getSelectionEnd();
						int index = 0;
						int konggeNumberC = 0;
						// Removes every space from the buffer first so grouping starts from bare
						// digits.
						while (index < buffer.length()) {
							if (buffer.charAt(index) == ' ') {
								buffer.deleteCharAt(index);
							} else {
								index++;
							}
						}
						index = 0;
						// Inserting at 4, 9, 14 and 19 as the index walks forward gives groups of
						// four, e.g. "1234567890" becomes "1234 5678 90".
						while (index < buffer.length()) {
							// 4 9 14 19是银行卡号要添加空格的位置
							if (index == 4 || index == 9 || index == 14 || index == 19) {
								buffer.insert(index, ' ');
								konggeNumberC++;
							}
							index++;
						}
						// Moves the cursor past any newly added space; typing the fifth digit of
						// "1234" leaves cursor 5, and with one space added it becomes 6.
						if (konggeNumberC > konggeNumberB) {
							location += (konggeNumberC - konggeNumberB);
						}
						tempChar = new char[buffer.length()];
						buffer.getChars(0, buffer.length(), tempChar, 0);
						String str = buffer.toString();
						if (location > str.length()) {
							location = str.length();
						} else if (location < 0) {
							location = 0;
						}

						// This setText re-enters the watcher, and isChanged being true makes that
						// pass a no-op.
						etBankcardNo.setText(str);
						Editable etable = etBankcardNo.getText();
						Selection.setSelection(etable, location);
						isChanged = false;
					}
				}

			}
		});

		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// A tap on the background only hides the keyboard; the OK button and the add row both hide
		// it and confirm.
		switch (v.getId()) {
		case R.id.lnlyMain:
			GeneralUtil.hideKeyboard(mActivity);
			break;
		case R.id.btnOk:
			GeneralUtil.hideKeyboard(mActivity);
			gotoAddBankNext();
			break;
		case R.id.rlAdd:
			GeneralUtil.hideKeyboard(mActivity);
			gotoAddBankNext();
			break;
		}
	}

	@Override
	public void onSildingFinish() {
		GeneralUtil.hideKeyboard(mActivity);
		super.onSildingFinish();
	}

	@Override
	protected void onTopLeftClick() {
		GeneralUtil.hideKeyboard(mActivity);
		super.onTopLeftClick();
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	private void gotoAddBankNext() {
		strBankCardNo = etBankcardNo.getText().toString().trim().replace(" ", "");
		// Spaces are stripped first, so only 10 to 19 digits pass.
		if (strBankCardNo.length() < 10 || strBankCardNo.length() > 19) {
			GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的银行卡号");
			return;
		}
		// 如果没有接收到对应的查询用户的实名信息，则需要查询一下
		if (TextUtils.isEmpty(mIdCardNumber) || TextUtils.isEmpty(mRealName)) {
			gotoQueryUserRealInfo();
		} else {
			gotoAddBankCardActivity(strBankCardNo, mIdCardNumber, mRealName);
		}
	}

	private SocketWaitingDlg waitDlg = null;

	// 查询用户的姓名及身份证号
	private SocketUtil socketUtil = null;

	private void gotoQueryUserRealInfo() {
		try {
			// Sends request "1038" with the stored UserId; the reply arrives on
			// queryUserRealInfoHandler.
			String userId = CommonData.getString("UserId");

			String reqSerCode = "1038";

			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);

			socketUtil = new SocketUtil();

			socketUtil.sendAndBack(reqSerCode, jsParams, queryUserRealInfoHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SocketUtil reports through msg.what: 0 when the request starts, 1 with the JSONObject reply,
	 * 2 on failure.
	 */
	private final Handler queryUserRealInfoHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(mContext, "正在查询用户信息...", socketUtil);
				break;
			case 1:
				// waitDlg is only created by message 0, so this assumes a 0 arrived before any 1
				// or 2.
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespQueryUserRealInfo(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "查询用户信息失败");
				break;
			}
			return false;
		}
	});

	protected void processRespQueryUserRealInfo(JSONObject jsResp) {
		// An empty or null reply closes the wait dialog but shows no alert and does not move on.
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		// Only state "0000" counts as success; any other code is shown through StateCode.getState.
		if (stateCode.equalsIgnoreCase("0000")) {
			mIdCardNumber = jsResp.optString("IdCardNo");
			mRealName = jsResp.optString("RealName");

			gotoAddBankCardActivity(strBankCardNo, mIdCardNumber, mRealName);
		} else {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}

	private void gotoAddBankCardActivity(String strBankCardNo, String idCardNo, String realName) {
		Intent intent = new Intent(mContext, AccountAddBankCardDetailActivity.class);
		intent.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.BankCardNumber", strBankCardNo);
		intent.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseIdNumber", idCardNo);
		intent.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseName", realName);

		startActivity(intent);

		// Finishing removes this screen from the back stack, and the zero transitions disable the
		// switch animation.
		finish();

		overridePendingTransition(0, 0);
	}
}
