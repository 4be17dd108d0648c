/*
 * Edits the user's nickname and returns it to the calling screen; this activity does not save it
 * itself. onCreate fills in the field from the NICK_KEY extra when present. Tapping the top-right
 * save button trims the text and, if anything is left, returns it under the same key with
 * RESULT_OK.
 */
package com.zendeza.ccbad.pi.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;

public class ModifyNickActivity extends BaseGenActivity {

	public static final String NICK_KEY = "com.zendeza.ccbad.pi.setting.ModifyNickActivity.nick";
	private EditText etNick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_nick);
		super.onCreate(savedInstanceState);
		etNick = (EditText) findViewById(R.id.etNick);
		setMiddleTitle("昵称");
		setRightText("保存");

		if (getIntent().getExtras() != null) {
			String nick = getIntent().getExtras().getString(NICK_KEY);
			if (nick != null) {
				etNick.setText(nick);
			}
		}
	}

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		etNick.setText(etNick.getText().toString().trim());
		String nick = etNick.getText().toString();
		// Input made only of spaces is empty after the trim above, so it is rejected with a toast
		// and the activity stays open.
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(ModifyNickActivity.this, "请先输入昵称", 0).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra(NICK_KEY, nick);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
