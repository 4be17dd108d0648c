/*
 * First step of binding a phone number: the user types a number, taps the button, and a worker
 * thread asks the server through SC1130VerifyPhoneNo.getVcode to send a verification code. The
 * worker only posts message codes, and the handler shows or closes the waiting dialog and shows
 * alerts on the main thread. On success, a confirmation dialog opens BoundPhoneNoSecondActivity,
 * passing the number as an extra. An OK result from that screen is passed back to this screen's
 * caller, and this screen then finishes.
 */
package com.zendeza.ccbad.pi.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.server.cmd.SC1130VerifyPhoneNo;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

public class BoundPhoneNoFirstActivity extends BaseGenActivity implements TextWatcher {
	private static final int REQUEST_COMMIT_VCODE = 100; // 第二步验证码的请求码
	/**
	 * Intent extra key shared by both steps: a caller may prefill the number with it, step two
	 * reads the number from it, and step two's result carries the bound number back under the same
	 * key.
	 */
	public static final String PHONE_NO_KEY = "com.zendeza.ccbad.pi.setting.BoundPhoneNoFirstActivity.phoneno";
	private EditText etPhoneNo;
	private Button btnGetVcode;
	private SocketWaitingDlg waitingDlg;

	private static final int BEGIN_GETVCODE = 1;
	private static final int GETVCODE_SUCCESS = 2;
	private static final int GETVCODE_FAILD = 3;
	
	/**
	 * Built while the activity is constructed on the main thread, so messages posted from worker
	 * threads are handled on the UI thread. Returning false lets Handler's own handleMessage see
	 * the message too.
	 */
	Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case BEGIN_GETVCODE:
                	waitingDlg.showWaitDialog(BoundPhoneNoFirstActivity.this, "正在获取验证码...", null);
                	break;
                case GETVCODE_SUCCESS:
                	waitingDlg.closeWaitDialog();
                	MyDialog mydlg = new MyDialog(BoundPhoneNoFirstActivity.this);
                	mydlg.setTitle("提示");
    				mydlg.setMessage("验证码已经发送到您手机，请查收。");
    				mydlg.setCancelable(false);
    				mydlg.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转到第二步
							String phoneNo = etPhoneNo.getText().toString().trim();
							// The number is read from the field again when OK is pressed. The
							// dialog cannot be cancelled, so OK is the only way on from it.
							Intent intent = new Intent(BoundPhoneNoFirstActivity.this, BoundPhoneNoSecondActivity.class);
							intent.putExtra(PHONE_NO_KEY, phoneNo);
							startActivityForResult(intent, REQUEST_COMMIT_VCODE);
						}
    				});
    				mydlg.show();
                	break;
                case GETVCODE_FAILD:
                	waitingDlg.closeWaitDialog();
                	// obj holds the status code returned by the server call; a null code falls
                	// back to a generic alert.
                	if (msg.obj != null) {
                		StateCode.showStateAlert(BoundPhoneNoFirstActivity.this, (String)msg.obj);
                	} else {
                		GeneralUtil.showMyAlert(BoundPhoneNoFirstActivity.this, "提示", "未知错误");
                	}
                	break;
                }
            }
            return false;
        }
    });
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bound_phoneno);
		super.onCreate(savedInstanceState);
		
		etPhoneNo = (EditText)findViewById(R.id.etPhoneNo);
		btnGetVcode = (Button)findViewById(R.id.btnGetVcode);
		
		// Registered before the prefill below, so the setText there already triggers onTextChanged
		// and enables the button for a prefilled 11-character number.
		etPhoneNo.addTextChangedListener(this);
		btnGetVcode.setOnClickListener(this);
		
		waitingDlg = new SocketWaitingDlg();
		waitingDlg.setCancelable(false);
		waitingDlg.setClosable(false);
		
		setLineVisibility(View.INVISIBLE);
		
		if (getIntent().getExtras() != null) {
			String phoneNo = getIntent().getExtras().getString(PHONE_NO_KEY);
			if (!TextUtils.isEmpty(phoneNo)) {
				etPhoneNo.setText(phoneNo);
			}
		}
		
		setMiddleTitle("绑定手机");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful step two is acted on. Its data, holding the bound number under
		// PHONE_NO_KEY, is forwarded so that both screens close and the caller sees the result. If
		// step two is cancelled, this screen stays open.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_COMMIT_VCODE) {
			setResult(Activity.RESULT_OK, data);
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; only the get-code button is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnGetVcode:
			getVcode();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String inputPhoneNo = etPhoneNo.getText().toString().trim();
		// A length gate only: 11 characters after trimming enables the button, while 10 or 12
		// disables it. The format check is GeneralUtil.isMobilePhoneNo in getVcode.
		if (inputPhoneNo.length() == 11) {
			btnGetVcode.setEnabled(true);
		} else {
			btnGetVcode.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * 获取验证码
	 */
	private void getVcode() {
		final String phoneNo = etPhoneNo.getText().toString().trim();
		// Checked again here because the button state reflects only the length.
		if (!GeneralUtil.isMobilePhoneNo(phoneNo)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// The waiting dialog is requested through the handler before the thread starts, so it
			// is queued ahead of the result message.
			handler.obtainMessage(BEGIN_GETVCODE).sendToTarget();
			new Thread() {
				@Override
				public void run() {
					// Blocking server call kept off the main thread; the user id is read from
					// CommonData under Vars.UserId.
					String scode = SC1130VerifyPhoneNo.getVcode(CommonData.getString(Vars.UserId.name()), phoneNo);
					// Only "0000" counts as success. Any other code, including null, goes to
					// GETVCODE_FAILD with the code as obj.
					if ("0000".equals(scode)) {
						handler.obtainMessage(GETVCODE_SUCCESS).sendToTarget();
					} else {
						handler.obtainMessage(GETVCODE_FAILD, scode).sendToTarget();
					}
				}
			}.start();
		}
	}
}
