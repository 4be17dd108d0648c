/*
 * One-field input screen. Each subclass fixes the key, layout, EditText id and display name in its
 * no-argument constructor, and onCreate prefills the stored value. Both the top-right button and
 * the keyboard's Done action run onTopRightClick, which checks the number, stores it and returns
 * it.
 */
package com.zendeza.ccbad.pi.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeza.ccbad.InputCheckBaseActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Locale;

/**
 * 输入车辆的一个号码（发动机号码、车架号）。进入时显示 CommonData 中 key 的值；完成时把号码（字母转大写）存回 key，
 * 并以 RESULT_OK 带同名 extra 返回：结果页读 extra，年审和违章提醒页在 onResume 读 CommonData。
 */
public abstract class CarManagerNumberActivity extends InputCheckBaseActivity {
	private final String key;
	private final int layoutId;
	private final int editTextId;
	private final String name;

	private EditText etNumber;

	/**
	 * @param key CommonData 和返回 extra 的键
	 * @param layoutId 布局
	 * @param editTextId 输入框
	 * @param name 号码的名称，用于标题和提示
	 */
	protected CarManagerNumberActivity(String key, int layoutId, int editTextId, String name) {
		this.key = key;
		this.layoutId = layoutId;
		this.editTextId = editTextId;
		this.name = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base activity's own onCreate already
		// runs with it in place.
		setContentView(layoutId);
		super.onCreate(savedInstanceState);
		setMiddleTitle(name);
		setRightText("完成");

		etNumber = (EditText) findViewById(editTextId);
		String no = CommonData.getString(key);
		if (no != null) {
			etNumber.setText(no);
			// The cursor is placed at the end of the prefilled text.
			etNumber.setSelection(etNumber.length());
		}
		// 只允许字母和数字，其他输入被撤回并提示
		setEditTextFormat(etNumber, name + "只能包含字母和数字");
		etNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done on the keyboard takes the same path as the 完成 button; returning true
					// consumes the action.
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
		// Example: "  ab12 " becomes "AB12". Input made only of spaces counts as empty, so the
		// alert appears and the screen stays open.
		String no = etNumber.getText().toString().trim().toUpperCase(Locale.getDefault());
		if (no.length() == 0) {
			GeneralUtil.showMyAlert(this, "提示", "请输入" + name + "！");
			return;
		}
		CommonData.putString(key, no);
		Intent intent = new Intent();
		intent.putExtra(key, no);
		setResult(RESULT_OK, intent);
		GeneralUtil.hideKeyboard(this);
		finish();
	}
}
