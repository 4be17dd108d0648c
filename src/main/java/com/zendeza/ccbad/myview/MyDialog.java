/*
 * Builds a general alert dialog from one inflated layout, with an optional title, message, text
 * input, custom content area and up to two buttons. The constructor hides every optional part, and
 * each setter reveals only what it configures. The two button setters each check the other
 * button's visibility to decide whether the divider between them shows, so the result does not
 * depend on call order. OK can be told to stay open after a click through positiveDismissable.
 * Cancel, back and outside-touch all reach the negative listener, which is passed btnCancel.
 */
package com.zendeza.ccbad.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

/**
 * 自定义弹框
 */

public class MyDialog {
    private final LayoutInflater inflater;
    private final Dialog mDialog;
    private final TextView tvTitle;
    private final TextView tvMessge;
    private final EditText etInput;
    private final LinearLayout layoutBtn;
    private final Button btnOK;
    private final ImageView imvBtnDivide;
    private final LinearLayout contentView;
    private final Button btnCancel;

    private View.OnClickListener onclPositiveBtn;
    private View.OnClickListener onclNegativeBtn;
    /**
     * Whether a click on OK dismisses the dialog; it starts true and is changed only by
     * setDismissableOnClickPositiveButton.
     */
    private boolean positiveDismissable;

    public MyDialog(Context context) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_myalertdialog,
                null);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvMessge = view.findViewById(R.id.tvMessge);
        etInput = view.findViewById(R.id.etInput);
        layoutBtn = view.findViewById(R.id.layoutBtn);
        btnOK = view.findViewById(R.id.btnOK);
        imvBtnDivide = view.findViewById(R.id.imvBtnDivide);
        contentView = view.findViewById(R.id.llContent);
        btnCancel = view.findViewById(R.id.btnCancel);
        tvTitle.setVisibility(View.GONE);
        etInput.setVisibility(View.GONE);
        layoutBtn.setVisibility(View.GONE);
        btnOK.setVisibility(View.GONE);
        imvBtnDivide.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        positiveDismissable = true;

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When false, the dialog stays up, so the callback can read getInputData and call
                // close itself once the input is accepted.
                if (positiveDismissable) {
                    close();
                }
                if (onclPositiveBtn != null) {
                    onclPositiveBtn.onClick(btnOK);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel dismisses without firing the cancel listener, so the negative callback
                // runs once per press.
                close();
                if (onclNegativeBtn != null) {
                    onclNegativeBtn.onClick(btnCancel);
                }
            }
        });
        mDialog = new Dialog(context, R.style.mydialog);
        mDialog.setContentView(view);
        mDialog.getWindow().setWindowAnimations(0);
        // A cancel by back key or outside touch reaches the same negative callback, which receives
        // btnCancel as its view.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (onclNegativeBtn != null) {
                    onclNegativeBtn.onClick(btnCancel);
                }
            }
        });
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(listener);
        }
    }

    /**
     * 设置输入框内输入信息
     *
     * @param text
     */
    public void setEditText(String text) {
        // Null text is ignored and leaves the input unchanged; this method does not make the input
        // visible.
        if (etInput != null && text != null) {
            etInput.setText(text);
            //获取输入框文字内容
            Spannable spanText = etInput.getText();

            // 把光标设置到文字的最后
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 设置最大输入长度
     *
     * @param num
     */
    public void setInputLength(int num) {
        // Makes the input visible and replaces all of its input filters with one length limit;
        // with num 6, typing stops at six characters and longer set text is cut to six.
        etInput.setVisibility(View.VISIBLE);
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num)});
    }

    /**
     * 设置弹框标题
     *
     * @param title
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 设置弹框内显示信息
     *
     * @param msg
     */
    public void setMessage(String msg) {
        // An empty or null message hides the message line instead of leaving a blank row.
        if (TextUtils.isEmpty(msg)) {
            tvMessge.setVisibility(View.GONE);
        } else {
            tvMessge.setText(msg);
            tvMessge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示并加入自定义内容视图
     *
     * @param content
     */

    public void setContentView(View content) {
        // Each call adds another child, so calling twice shows both views; nothing here removes
        // earlier ones.
        contentView.setVisibility(View.VISIBLE);
        contentView.addView(content);
    }

    /**
     * 设置确认按钮要显示的字符串及按钮点击要进行的事件
     *
     * @param text
     * @param oncl
     */
    public void setPositiveButton(String text, View.OnClickListener oncl) {
        layoutBtn.setVisibility(View.VISIBLE);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setText(text);
        // The divider shows only when both buttons are visible; if Cancel was set first, setting
        // OK here turns the divider on, and the matching check in setNegativeButton covers the
        // other order.
        if (btnCancel.getVisibility() == View.VISIBLE) {
            imvBtnDivide.setVisibility(View.VISIBLE);
        } else {
            imvBtnDivide.setVisibility(View.GONE);
        }
        onclPositiveBtn = oncl;
    }

    /**
     * 设置取消按钮要显示的字符串及按钮点击要进行的事件
     *
     * @param text
     * @param oncl
     */
    public void setNegativeButton(String text, View.OnClickListener oncl) {
        btnCancel.setText(text);
        layoutBtn.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        if (btnOK.getVisibility() == View.VISIBLE) {
            imvBtnDivide.setVisibility(View.VISIBLE);
        } else {
            imvBtnDivide.setVisibility(View.GONE);
        }
        onclNegativeBtn = oncl;
    }

    /**
     * 设置输入框输入的内容类型及相应的提示字符串
     *
     * @param type
     * @param hint
     */
    public void setInput(int type, String hint) {
        // type takes android.text.InputType values, and calling this also reveals the input.
        etInput.setVisibility(View.VISIBLE);
        etInput.setInputType(type);
        etInput.setHint(hint);
    }


    /**
     * 设置弹框是否可以通过点击返回键和屏幕外取消显示
     *
     * @param flag
     */
    public void setCancelable(boolean flag) {
        // With false, back and outside touch no longer cancel, so they no longer reach the
        // negative callback either.
        mDialog.setCancelable(flag);
    }

    /**
     * 得到输入框内的值
     *
     * @return
     */
    public String getInputData() {
        // Reads the input even while it is hidden, returning whatever text it holds, which may be
        // empty.
        return etInput.getText().toString();
    }

    /**
     * 显示自定义弹框
     */
    public void show() {
        // Nothing is shown when the dialog has no context or no window.
        if (mDialog != null && mDialog.getContext() != null && mDialog.getWindow() != null) {
            mDialog.show();
        }
    }

    /**
     * 隐藏自定义弹框
     */
    public void close() {
        // Any exception from dismiss is printed and swallowed, so close can be called whether or
        // not the dialog is showing.
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setOnkeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mDialog.setOnKeyListener(onKeyListener);
    }

    /**
     * Pass false to keep the dialog open after OK, which leaves closing to the positive callback.
     */
    public void setDismissableOnClickPositiveButton(boolean dismissable) {
        positiveDismissable = dismissable;
    }
}
