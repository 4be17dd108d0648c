package com.zendeza.ccbad.pi.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeza.ccbad.InputCheckBaseActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Locale;

/**
 * 输入发动机号码。进入时显示 CommonData 中 "CarEngineNo" 的值；完成时把号码（字母转大写）存回 "CarEngineNo"，
 * 并以 RESULT_OK 带同名 extra 返回：结果页读 extra，年审和违章提醒页在 onResume 读 CommonData。
 */
public class CarManagerEngineNoActivity extends InputCheckBaseActivity {
	private static final String KEY = "CarEngineNo";

	private EditText etEngineNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_car_manager_engine_no);
		super.onCreate(savedInstanceState);
		setMiddleTitle("发动机号码");
		setRightText("完成");

		etEngineNo = (EditText) findViewById(R.id.etEngineNo);
		String no = CommonData.getString(KEY);
		if (no != null) {
			etEngineNo.setText(no);
			etEngineNo.setSelection(etEngineNo.length());
		}
		// 只允许字母和数字，其他输入被撤回并提示
		setEditTextFormat(etEngineNo, "发动机号码只能包含字母和数字");
		etEngineNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onTopRightClick();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected boolean check(String string, EditText editText) {
		return StringUtil.checkIsLegalNumAndCharacter(string);
	}

	@Override
	protected void onTopLeftClick() {
		GeneralUtil.hideKeyboard(this);
		super.onTopLeftClick();
	}

	@Override
	protected void onTopRightClick() {
		String no = etEngineNo.getText().toString().trim().toUpperCase(Locale.getDefault());
		if (no.length() == 0) {
			GeneralUtil.showMyAlert(this, "提示", "请输入发动机号码！");
			return;
		}
		CommonData.putString(KEY, no);
		Intent intent = new Intent();
		intent.putExtra(KEY, no);
		setResult(RESULT_OK, intent);
		GeneralUtil.hideKeyboard(this);
		finish();
	}
}
