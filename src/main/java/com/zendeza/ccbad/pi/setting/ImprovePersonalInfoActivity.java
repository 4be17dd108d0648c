/*
 * Collects a real name and an ID card number, checks them, uploads them to the server on a
 * background thread, and hands the saved values back to the calling screen as its result. onCreate
 * fills in and locks any values passed as extras that already pass validation. onTopRightClick
 * trims and validates both fields, posts BEGIN_SAVE and starts a worker thread that calls
 * SC1037UploadPersonIdInfo.exec. The worker then posts SAVE_SUCCESS or SAVE_FAILD to the handler,
 * which runs on the UI thread and drives the waiting dialog and the result dialogs.
 */
package com.zendeza.ccbad.pi.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zendeza.ccbad.InputCheckBaseActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.server.cmd.SC1037UploadPersonIdInfo;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

public class ImprovePersonalInfoActivity extends
		InputCheckBaseActivity {

	/**
	 * These keys are used both to read initial values from the launching intent and to return the
	 * saved values in the result intent.
	 */
	public static final String REAL_NAME_KEY = "com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.realname";
	public static final String ID_CARD_NUMBER = "com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.idcardno";

	/**
	 * Shown on BEGIN_SAVE and closed on SAVE_SUCCESS or SAVE_FAILD; it is made non-cancelable and
	 * non-closable so it stays up until the upload reports back.
	 */
	private SocketWaitingDlg waitingDlg;
	private EditText etRealName;
	private EditText etIdCardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_real_info);
		super.onCreate(savedInstanceState);
		etRealName = (EditText) findViewById(R.id.etRealName);
		etIdCardNo = (EditText) findViewById(R.id.etIdCardNo);

		// Extras are optional; without them both fields start empty and editable, and a value that
		// fails its validator is not shown at all.
		if (getIntent().getExtras() != null) {
			String realName = getIntent().getExtras().getString(REAL_NAME_KEY);
			String idCardNo = getIntent().getExtras().getString(ID_CARD_NUMBER);

			// Values that are already valid are shown read-only
			if (GeneralUtil.isChineseNameValid(realName)) {
				etRealName.setText(realName);
				etRealName.setEnabled(false);
			}

			if (GeneralUtil.isChineseIdCardNo(idCardNo)) {
				etIdCardNo.setText(idCardNo);
				etIdCardNo.setEnabled(false);
			}
		}
		waitingDlg = new SocketWaitingDlg();
		waitingDlg.setCancelable(false);
		waitingDlg.setClosable(false);

		setMiddleTitle("完善资料");
		setRightText("保存");
		setEditTextFormat(etRealName, null);
		setEditTextFormat(etIdCardNo, null);
	}

	/**
	 * Picks the validator by view id, so any field other than the two known ids counts as legal;
	 * these rules come from StringUtil, while the save path below uses the GeneralUtil validators.
	 */
	@Override
	protected boolean check(String editTextValue, EditText mEidtText) {
		boolean isLegal = true;
		switch (mEidtText.getId()) {
		case R.id.etRealName:
			isLegal = StringUtil.isChineseNameValid(editTextValue);
			break;
		case R.id.etIdCardNo:
			isLegal = StringUtil.checkIsLegalIdCardNum(editTextValue);
			break;
		}
		return isLegal;
	}

	/**
	 * Message codes passed from the save path and the upload thread to the handler.
	 */
	private static final int BEGIN_SAVE = 0x01;
	private static final int SAVE_SUCCESS = 0x02;
	private static final int SAVE_FAILD = 0x03;
	/**
	 * Created along with the activity, so it runs its callback on the UI thread and lets the
	 * worker thread touch dialogs; returning false also lets Handler's own handleMessage run.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			if (arg0 != null) {
				switch (arg0.what) {
				case BEGIN_SAVE:
					waitingDlg
							.showWaitDialog(ImprovePersonalInfoActivity.this, "正在保存...", null);
					break;
				case SAVE_SUCCESS:
					waitingDlg.closeWaitDialog();
					MyDialog dialog = new MyDialog(
							ImprovePersonalInfoActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("保存成功。");
					dialog.setCancelable(false);
					// On confirm, the field text (already trimmed on save) is returned with
					// RESULT_OK under the same keys read at launch, and the activity closes.
					dialog.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra(REAL_NAME_KEY, etRealName.getText()
									.toString());
							intent.putExtra(ID_CARD_NUMBER, etIdCardNo
									.getText().toString());
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
					dialog.show();
					break;
				case SAVE_FAILD:
					waitingDlg.closeWaitDialog();
					// obj holds the status string returned by the upload, which is passed to
					// StateCode.showStateAlert; without it a generic failure alert is shown.
					if (arg0.obj != null) {
						StateCode.showStateAlert(
								ImprovePersonalInfoActivity.this,
								(String) arg0.obj);
					} else {
						GeneralUtil.showMyAlert(
								ImprovePersonalInfoActivity.this, "提示",
								"保存失败，未知错误");
					}
					break;
				}
			}
			return false;
		}
	});

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		// The trimmed text is written back into the fields so validation, upload and the returned
		// result all see the same value, e.g. " 张三 " becomes "张三".
		etRealName.setText(etRealName.getText().toString().trim());
		etIdCardNo.setText(etIdCardNo.getText().toString().trim());

		final String realName = etRealName.getText().toString();
		final String idCardNo = etIdCardNo.getText().toString();
		// The name is checked first, so only the first invalid field gets a toast and nothing is
		// uploaded.
		if (!GeneralUtil.isChineseNameValid(realName)) {
			Toast.makeText(ImprovePersonalInfoActivity.this, "请输入正确的姓名", 0)
					.show();
		} else if (!GeneralUtil.isChineseIdCardNo(idCardNo)) {
			Toast.makeText(ImprovePersonalInfoActivity.this, "请输入正确的身份证号", 0)
					.show();
		} else {
			// BEGIN_SAVE is queued before the thread starts, so the waiting dialog is always
			// handled ahead of the result message.
			handler.obtainMessage(BEGIN_SAVE).sendToTarget();
			new Thread() {

				@Override
				public void run() {
					String scode = SC1037UploadPersonIdInfo.exec(
							CommonData.getString(Vars.UserId.name()), realName,
							idCardNo);
					// Only the exact status "0000" counts as success; any other code is attached
					// to SAVE_FAILD as its obj.
					if (scode
							.equals("0000")) {
						handler.obtainMessage(SAVE_SUCCESS).sendToTarget();
					} else {
						handler.obtainMessage(SAVE_FAILD, scode)
								.sendToTarget();
					}
				}

			}.start();
		}

	}

}
