/*
 * Edits the remark for one expense entry and returns it to the caller when the user leaves. The
 * launching intent may supply the current remark, the category name and the cost; the cost line
 * and its note are shown only when a cost is given. A TextWatcher rolls back any edit that
 * StringUtil rejects, and both the title-bar back action and the hardware back key return the
 * trimmed remark with result code 1.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

//备注
public class RemarkActivity extends BaseHandAccountActivity {

    public static final String REMARK = "remark";
    public static final String COST = "Cost";
    public static final String NAME = "Name";

    private EditText edRemark;
    private TextView tvCostName;
    private TextView tvCost;
    private TextView tvShowNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view already exists while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_hand_count_remark);

        super.onCreate(savedInstanceState);

        edRemark = (EditText) findViewById(R.id.edRemark);
        tvCostName = (TextView) findViewById(R.id.tvCostName);
        tvCost = (TextView) findViewById(R.id.tvCost);
        tvShowNote = (TextView) findViewById(R.id.tvShowNote);
        //监听输入框内容改变，防止输入非法字符
        edRemark.addTextChangedListener(new TextWatcher() {
            String beforeTextString = "";
            // Records the text and cursor just before each edit, so a rejected edit can be rolled
            // back.
            int selectionStart = Integer.MIN_VALUE;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextString = s.toString().trim();
                selectionStart = edRemark.getSelectionStart();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String afterString = s.toString().trim();
                if (!StringUtil.checkIsLegalInputToServer(afterString)) {
                    String userInputString = new String(beforeTextString.trim());
                    // Example: "abc" with the cursor at 3, then an illegal character is typed;
                    // afterString has length 4, the offset is 1, and the cursor goes back to 3 − 1
                    // = 2. A result at or below 0, or at or past the end, moves the cursor to the
                    // end.
                    int lenghtOffset = afterString.length() - userInputString.length();//由于非法字符输入，长度偏移量
                    // The stored text was trimmed, so leading and trailing spaces are dropped from
                    // the restored remark.
                    edRemark.setText(userInputString);
                    int selectPosition = selectionStart - lenghtOffset;//原光标位置偏移相同量
                    if (selectPosition <= 0
                            || selectPosition >= userInputString.length()) {
                        selectPosition = userInputString.length();
                    }
                    edRemark.setSelection(selectPosition);
                    Toast.makeText(RemarkActivity.this, "输入的文字不合法！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setLineVisibility(View.GONE);

        Intent intent = this.getIntent();
        if (intent != null) {
            String remark = intent.getStringExtra(REMARK);

            String cost = intent.getStringExtra(COST);
            String name = intent.getStringExtra(NAME);

            if (!TextUtils.isEmpty(remark)) {
                edRemark.setText(remark);
                // The cursor is placed after a prefilled remark so typing continues at the end.
                edRemark.setSelection(remark.length());
            }

            if (!TextUtils.isEmpty(name)) {
                tvCostName.setText(name);
            }

            if (!TextUtils.isEmpty(cost)) {
                tvCost.setText("￥" + cost);
                tvShowNote.setVisibility(View.VISIBLE);
            } else {
                tvShowNote.setVisibility(View.GONE);
            }
        }

        // The keyboard is requested 100 ms later, from the Timer's own thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                GeneralUtil.showKeyboard(RemarkActivity.this, edRemark);
            }
        };
        timer.schedule(task, 100);
    }

    //点击顶部返回键保存备注
    @Override
    protected void onTopLeftClick() {
        // The result must be set before super finishes the activity; the intent only carries the
        // remark extra back to the caller.
        Intent intent = new Intent(RemarkActivity.this, ChargeActivity.class);
        intent.putExtra(REMARK, edRemark.getText().toString().trim());
        setResult(1, intent);

        super.onTopLeftClick();
    }

    //点击硬件返回键保存备注
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(RemarkActivity.this, ChargeActivity.class);
        intent.putExtra(REMARK, edRemark.getText().toString().trim());
        setResult(1, intent);

        super.onBackPressed();
    }

}
