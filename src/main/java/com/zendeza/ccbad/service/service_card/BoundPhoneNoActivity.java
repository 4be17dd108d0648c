/*
 * Screen where the user types a mobile number to bind: the title and hint come from intent extras
 * when present, and the top-right "完成" action checks the trimmed number with
 * GeneralUtil.isMobilePhoneNo, then either shows a toast and stays, or returns it under
 * PHONE_NO_KEY with RESULT_OK and finishes.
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

public class BoundPhoneNoActivity extends BaseGenActivity {

    /**
     * The keys are prefixed with the class name so they do not clash with other extras in the same
     * Intent.
     */
    public static final String KEY_TITLE = BoundPhoneNoActivity.class.getName() + "_KEY_TITLE";
    public static final String KEY_HINT = BoundPhoneNoActivity.class.getName() + "_KEY_HINT";

    public static final String PHONE_NO_KEY = BoundPhoneNoActivity.class.getName() + ".phone_no";

    private EditText etPhoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_buy_service_bound_phone_no);
        super.onCreate(savedInstanceState);

        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        String title = "绑定手机", hint = "请输入要绑定的手机号";
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // When any extras exist, both defaults are replaced; a missing key gives null.
                title = bundle.getString(KEY_TITLE);
                hint = bundle.getString(KEY_HINT);
            }
        }
        etPhoneNo.setHint(hint);

        setMiddleTitle(title);
        setLineVisibility(View.GONE);
        setRightText("完成");
    }

    @Override
    protected void onTopRightClick() {
        super.onTopRightClick();
        // The number is trimmed before validation, so spaces pasted around it are dropped from
        // both the check and the result.
        String phoneNo = etPhoneNo.getText().toString().trim();
        if (!GeneralUtil.isMobilePhoneNo(phoneNo))
            showToast("请输入正确的手机号码");
        else {
            Intent intent = new Intent();
            intent.putExtra(PHONE_NO_KEY, phoneNo);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
