/*
 * Second step of binding a phone number: the screen shows the number passed from step one, accepts
 * a 6-character code and submits it with SC1130VerifyPhoneNo.commitVcode on a worker thread. The
 * user can request a fresh code once a 60-second countdown ends. Worker threads post message codes
 * to the handler, which drives the waiting dialog and alerts on the main thread. On success, a
 * non-cancelable dialog returns RESULT_OK with the number under
 * BoundPhoneNoFirstActivity.PHONE_NO_KEY, and step one forwards that result to its own caller. The
 * countdown thread, its posted updates and onDestroy share isCountDownRun to end the loop.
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
import android.widget.TextView;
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

public class BoundPhoneNoSecondActivity extends BaseGenActivity implements TextWatcher {

	/**
	 * Loop flag of the countdown thread. It is set true in onCreate and cleared when the countdown
	 * reaches zero or the activity is destroyed.
	 */
	private boolean isCountDownRun = false;
	private EditText etVcode;
	private Button btnCommitVcode;
	private Button btnRegetVcode;
	private TextView tvPhoneNo;
	private SocketWaitingDlg waitingDlg;
	/**
	 * Number taken from the launching intent. Both the submit and the resend paths use it and
	 * check it with isMobilePhoneNo first.
	 */
	private String phoneNo;
	
	private static final int BEGIN_GETVCODE = 1;
	private static final int GETVCODE_SUCCESS = 2;
	private static final int GETVCODE_FAILD = 3;
	private static final int BEGIN_COMMITTVCODE = 4;
	private static final int COMMITVCODE_SUCCESS = 5;
	private static final int COMMITVCODE_FAILD = 6;
	
	/**
	 * Created on the main thread, so result messages from worker threads run on the UI thread. The
	 * request and submit failures share one branch because both carry the server status code in
	 * obj.
	 */
	Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case GETVCODE_SUCCESS:
                	waitingDlg.closeWaitDialog();
                	GeneralUtil.showMyAlert(BoundPhoneNoSecondActivity.this, "提示", "验证码已经发送到您手机，请查收。");
                	break;
                case GETVCODE_FAILD:
                case COMMITVCODE_FAILD:
                	waitingDlg.closeWaitDialog();
                	if (msg.obj != null) {
                		StateCode.showStateAlert(BoundPhoneNoSecondActivity.this, (String)msg.obj);
                	} else {
                		GeneralUtil.showMyAlert(BoundPhoneNoSecondActivity.this, "提示", "未知错误");
                	}
                	break;
                case BEGIN_GETVCODE:
                	waitingDlg.showWaitDialog(BoundPhoneNoSecondActivity.this, "正在获取验证码...", null);
                	break;
                case BEGIN_COMMITTVCODE:
                	waitingDlg.showWaitDialog(BoundPhoneNoSecondActivity.this, "正在提交验证码...", null);
                	break;
                case COMMITVCODE_SUCCESS:
                	waitingDlg.closeWaitDialog();
                	MyDialog mydlg = new MyDialog(BoundPhoneNoSecondActivity.this);
                	mydlg.setTitle("提示");
    				mydlg.setMessage("成功绑定手机");
    				mydlg.setCancelable(false);
    				mydlg.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The result carries the bound number back; step one passes this
							// intent on unchanged and finishes.
							Intent intent = new Intent();
							intent.putExtra(BoundPhoneNoFirstActivity.PHONE_NO_KEY, phoneNo);
							setResult(Activity.RESULT_OK, intent);
							BoundPhoneNoSecondActivity.this.finish();
						}
    				});
    				mydlg.show();
                	break;
                }
            }
            return false;
        }
    });
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bound_phoneno_verify);
		super.onCreate(savedInstanceState);
		
		tvPhoneNo = (TextView)findViewById(R.id.tvPhoneNo);
		etVcode = (EditText)findViewById(R.id.etVcode);
		btnCommitVcode = (Button)findViewById(R.id.btnCommitVcode);
		btnRegetVcode = (Button)findViewById(R.id.btnRegetVcode);
		// Resend stays disabled until the countdown started below reaches zero.
		btnRegetVcode.setEnabled(false);
		
		etVcode.addTextChangedListener(this);
		
		btnCommitVcode.setOnClickListener(this);
		btnRegetVcode.setOnClickListener(this);
		
		waitingDlg = new SocketWaitingDlg();
		waitingDlg.setCancelable(false);
		waitingDlg.setClosable(false);
		
		// Set before the thread starts; otherwise the loop would read false and exit at once.
		isCountDownRun = true;
		
		/* 启动倒计时 */
		new Thread(countDownRunnable).start();
		
		setLineVisibility(View.INVISIBLE);
		
		if (getIntent().getExtras() != null) {
			phoneNo = getIntent().getExtras().getString(BoundPhoneNoFirstActivity.PHONE_NO_KEY);
			if (!TextUtils.isEmpty(phoneNo)) {
				tvPhoneNo.setText(phoneNo);
			}
		}
		
		setMiddleTitle("绑定手机");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop checks the flag after each sleep, so it stops without posting further label
		// updates to this destroyed screen.
		isCountDownRun = false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnCommitVcode:
			commitVcode();
			break;
		case R.id.btnRegetVcode:
			getVcode();
			break;
		}
	}
	
	/**
	 * 提交验证码
	 */
	private void commitVcode() {
		// The stored number and the code length are both checked before the waiting dialog
		// appears; a failed check only shows a toast.
		if (!GeneralUtil.isMobilePhoneNo(phoneNo)) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		} else {
			final String vcode = etVcode.getText().toString();
			// The length is taken untrimmed here, while onTextChanged enables the button on the
			// trimmed length. For example, "123456 " enables the button at 6 trimmed characters
			// but is rejected here at 7.
			if (vcode.length() != 6) {
				Toast.makeText(this, "请输入正确的6位验证码", Toast.LENGTH_SHORT).show();
			} else {
				handler.obtainMessage(BEGIN_COMMITTVCODE).sendToTarget();
				new Thread() {
					@Override
					public void run() {
						String scode = SC1130VerifyPhoneNo.commitVcode(CommonData.getString(Vars.UserId.name()), phoneNo, vcode);
						// Same status convention as the request: "0000" means success, and
						// anything else goes to COMMITVCODE_FAILD with the code as obj.
						if ("0000".equals(scode)) {
							handler.obtainMessage(COMMITVCODE_SUCCESS).sendToTarget();
						} else {
							handler.obtainMessage(COMMITVCODE_FAILD, scode).sendToTarget();
						}
					}
				}.start();
			}
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getVcode() {
		// Resend path: it repeats step one's request for the stored number but does not restart
		// the countdown, so the resend button stays enabled afterwards.
		if (!GeneralUtil.isMobilePhoneNo(phoneNo)) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		} else {
			handler.obtainMessage(BEGIN_GETVCODE).sendToTarget();
			new Thread() {
				@Override
				public void run() {
					String scode = SC1130VerifyPhoneNo.getVcode(CommonData.getString(Vars.UserId.name()), phoneNo);
					if ("0000".equals(scode)) {
						handler.obtainMessage(GETVCODE_SUCCESS).sendToTarget();
					} else {
						handler.obtainMessage(GETVCODE_FAILD, scode).sendToTarget();
					}
				}
			}.start();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String inputAuthCode = etVcode.getText().toString().trim();
		// Submit is enabled only at exactly 6 trimmed characters.
		if (inputAuthCode.length() == 6) {
			btnCommitVcode.setEnabled(true);
		} else {
			btnCommitVcode.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/** 倒计时Runnable */
	private final Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Starts at 60 and is decremented before the first display, so the label shows 59
			// first and reaches 0 after 59 ticks about one second apart.
			int countDownSec = 60;
			while(isCountDownRun) {
				// A tick can run again before the posted zero update clears the flag; the clamp
				// keeps that extra tick at 0 instead of going negative.
				if (--countDownSec < 0) { // 小于0时置为0
					countDownSec = 0;
				}
				// Copied into a final local so that the posted runnable sees this tick's value.
				final long sec = countDownSec % 60;
				// Button changes must happen on the main looper, so each tick posts a new Runnable
				// there.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						
						// At zero the button is enabled and relabelled, and the flag is cleared on
						// the main thread so the loop ends after its current sleep.
						if (sec == 0) {
							btnRegetVcode.setEnabled(true);
							isCountDownRun = false;
							btnRegetVcode.setText("重发验证码");
						} else {
							// Seconds are shown as two digits, so 5 appears as 05 inside the
							// resend label.
							btnRegetVcode.setText("重发验证码("
									+ String.format("%02d", sec) + "')");
						}
					}
				});
				try {
					Thread.sleep(1000); // sleep 1000ms
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
