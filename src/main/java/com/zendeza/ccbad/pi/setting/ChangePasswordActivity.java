/*
 * Changes the account password. onTopRightClick, attached to the top-right item labelled in
 * onCreate, validates the three fields and then runs SC1122ChangePassword.exec on a worker thread
 * with MD5 hashes of the old and new passwords. The worker posts message codes that the handler
 * turns into the waiting dialog, a success toast followed by finishing, or a status alert. A field
 * is trimmed only when it loses focus.
 */
package com.zendeza.ccbad.pi.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.server.cmd.SC1122ChangePassword;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.Md5Util;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

public class ChangePasswordActivity extends BaseGenActivity implements View.OnFocusChangeListener {
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etConfirmNewPassword;
	private SocketWaitingDlg waitingDlg;
	
	private static final int BEGIN_SAVE = 1;
	private static final int SAVE_SUCCESS = 2;
	private static final int SAVE_FAILD = 3;
	
	/**
	 * Created on the main thread. On success the handler closes the dialog, shows a toast and
	 * finishes; on failure the screen stays open with the entered values.
	 */
	Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case BEGIN_SAVE:
                	waitingDlg.showWaitDialog(ChangePasswordActivity.this, "正在保存...", null);
                	break;
                case SAVE_SUCCESS:
                	waitingDlg.closeWaitDialog();
					Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					ChangePasswordActivity.this.finish();
                	break;
                case SAVE_FAILD:
                	waitingDlg.closeWaitDialog();
                	// A null status code falls back to a generic alert.
                	if (msg.obj != null) {
                		StateCode.showStateAlert(ChangePasswordActivity.this, (String)msg.obj);
                	} else {
                		GeneralUtil.showMyAlert(ChangePasswordActivity.this, "提示", "未知错误");
                	}
                	break;
                }
            }
            return false;
        }
    });

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_change_password);
		super.onCreate(savedInstanceState);
		
		etOldPassword = (EditText)findViewById(R.id.etOldPassword);
		etNewPassword = (EditText)findViewById(R.id.etNewPassword);
		etConfirmNewPassword = (EditText)findViewById(R.id.etConfirmNewPassword);
		
		etOldPassword.setOnFocusChangeListener(this);
		etNewPassword.setOnFocusChangeListener(this);
		etConfirmNewPassword.setOnFocusChangeListener(this);
		
		waitingDlg = new SocketWaitingDlg();
		waitingDlg.setCancelable(false);
		waitingDlg.setClosable(false);
		
		setMiddleTitle("修改密码");
		setRightText("保存");
	}
	
	@Override
	protected void onTopRightClick() {
		String oldPwd = etOldPassword.getText().toString();
		String newPwd = etNewPassword.getText().toString();
		String confirmNewPwd = etConfirmNewPassword.getText().toString();

		// The length bounds apply to the new password only: 5 or 17 characters are rejected, and 6
		// through 16 pass. Lengths are taken on the raw text, so any spaces not yet trimmed are
		// counted.
		int minLen = 6;
		int maxLen = 16;
		
		// The checks run in order and stop at the first failure, each with its own toast.
		if (oldPwd.length() <= 0) {
			Toast.makeText(ChangePasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
		} else if (newPwd.length() <= 0) {
			Toast.makeText(ChangePasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (newPwd.length() < minLen || newPwd.length() > maxLen) {
			Toast.makeText(ChangePasswordActivity.this, "新密码长度为" + minLen + "~" + maxLen + "个字符", Toast.LENGTH_SHORT).show();
		} else if (confirmNewPwd.length() <= 0) {
			Toast.makeText(ChangePasswordActivity.this, "请确认新密码", Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(confirmNewPwd)) {
			Toast.makeText(ChangePasswordActivity.this, "新密码输入不一致", Toast.LENGTH_SHORT).show();
		} else {
			handler.obtainMessage(BEGIN_SAVE).sendToTarget();
			new Thread() {
				@Override
				public void run() {
					// Both passwords are hashed with Md5Util on the worker thread before the
					// server call.
					String md5OldPwd = Md5Util.getMd5(oldPwd);
					String md5NewPwd = Md5Util.getMd5(newPwd);
					String scode = SC1122ChangePassword.exec(CommonData.getString(Vars.UserId.name()), md5OldPwd, md5NewPwd);
					// On "0000" the new hash is also stored in CommonData under Vars.MTestData.
					// This happens after the success message is posted, so it may finish after the
					// screen has closed.
					if ("0000".equals(scode)) {
						handler.obtainMessage(SAVE_SUCCESS).sendToTarget();
						CommonData.putString(Vars.MTestData.name(), md5NewPwd);
					} else {
						handler.obtainMessage(SAVE_FAILD, scode).sendToTarget();
					}
				}
			}.start();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When a field loses focus, its text is replaced by the trimmed form. A field that still
		// has focus when save is tapped keeps any surrounding spaces.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.etOldPassword:
				etOldPassword.setText(etOldPassword.getText().toString().trim());
				break;
			case R.id.etNewPassword:
				etNewPassword.setText(etNewPassword.getText().toString().trim());
				break;
			case R.id.etConfirmNewPassword:
				etConfirmNewPassword.setText(etConfirmNewPassword.getText().toString().trim());
				break;
			}
		}
	}
}
