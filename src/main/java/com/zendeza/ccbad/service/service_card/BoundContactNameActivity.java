/*
 * Screen where the user types a contact name: the title and hint come from intent extras when
 * present, and the top-right "完成" action checks the trimmed input with
 * GeneralUtil.isChineseNameValid, then either shows a toast and stays, or returns the name under
 * CONTACT_NAME_KEY with RESULT_OK and finishes.
 */
package com.zendeza.ccbad.service.service_card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

public class BoundContactNameActivity extends BaseGenActivity {

    /**
     * The keys are prefixed with the class name so they do not clash with other extras in the same
     * Intent.
     */
    public static final String CONTACT_NAME_KEY = BoundContactNameActivity.class.getName() + ".contact_name";

    public static final String KEY_TITLE = BoundContactNameActivity.class.getName() + "_KEY_TITLE";
    public static final String KEY_HINT = BoundContactNameActivity.class.getName() + "_KEY_HINT";

    private EditText etContactName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_buy_service_bound_contact_name);
        super.onCreate(savedInstanceState);

        etContactName = (EditText) findViewById(R.id.etContactName);
        String title = "输入联系人", hint = "请输入联系人姓名";
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // When any extras exist, both defaults are replaced; Bundle.getString returns null
                // for a key that is missing.
                title = bundle.getString(KEY_TITLE);
                hint = bundle.getString(KEY_HINT);
            }
        }
        etContactName.setHint(hint);

        setMiddleTitle(title);
        setLineVisibility(View.GONE);
        setRightText("完成");
    }

    @Override
    protected void onTopRightClick() {
        super.onTopRightClick();
        // The input is trimmed before validation, so surrounding spaces neither fail the check nor
        // reach the caller.
        String contactName = etContactName.getText().toString().trim();
        if (!GeneralUtil.isChineseNameValid(contactName))
            showToast("请输入正确的联系人");
        else {
            Intent intent = new Intent();
            intent.putExtra(CONTACT_NAME_KEY, contactName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
