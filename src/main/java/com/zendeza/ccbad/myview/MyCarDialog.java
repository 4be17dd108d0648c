/*
 * Wraps an Android Dialog around an inflated layout so callers can show a message with an optional
 * title and buttons. The constructor hides the title and the button bar, and setTitle,
 * setPositiveButton and setNegativeButton reveal them when called. The button callbacks are kept
 * in fields that are read only when a click happens, so they can be set before or after show. Each
 * button click dismisses the dialog first and then forwards to its stored listener. A back-press
 * or outside-touch cancel goes to the negative listener as if Cancel had been pressed.
 */
package com.zendeza.ccbad.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

/**
 * 自定义弹框
 */

public class MyCarDialog {
    private LayoutInflater inflater;
    private Dialog mDialog;
    private TextView tvTitle;
    private TextView tvMsg;
    private LinearLayout layoutBtn;
    private Button btnOK;
    private Button btnCancel;

    /**
     * Set by the two button setters; while null, a click only closes the dialog.
     */
    private View.OnClickListener onclPositiveBtn;
    private View.OnClickListener onclNegativeBtn;

    public MyCarDialog(Context context) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_my_car_dialog_none,
                null);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvMsg = view.findViewById(R.id.car_dialog_tvMsg);
        layoutBtn = view.findViewById(R.id.layoutBtn);
        btnOK = view.findViewById(R.id.btnOK);
        btnCancel = view.findViewById(R.id.btnCancel);
        tvTitle.setVisibility(View.GONE);
        layoutBtn.setVisibility(View.GONE);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback already sees
                // it closed.
                close();
                if (onclPositiveBtn != null) {
                    onclPositiveBtn.onClick(btnOK);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing goes through dismiss, not cancel, so the cancel listener below does not
                // fire and the negative callback runs once per press.
                close();
                if (onclNegativeBtn != null) {
                    onclNegativeBtn.onClick(btnCancel);
                }
            }
        });
        mDialog = new Dialog(context, R.style.mydialog);
        mDialog.setContentView(view);
        // Window animations are switched off, so the dialog appears and disappears without a
        // transition.
        mDialog.getWindow().setWindowAnimations(0);
        // The back key or an outside touch cancels the dialog, and the negative callback then
        // receives btnCancel, so callers see the same event as a Cancel press.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (onclNegativeBtn != null) {
                    onclNegativeBtn.onClick(btnCancel);
                }
            }
        });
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
     * Only enables or disables the OK button; its visibility stays as it was.
     */
    public void setButtonOKEnabled(boolean isVisible) {
        btnOK.setEnabled(isVisible);
    }

    /**
     * 设置弹框内显示信息
     *
     * @param msg
     */
    public void setMessage(String msg) {
        tvMsg.setText(msg);
    }

    /**
     * 设置确认按钮要显示的字符串及按钮点击要进行的事件
     *
     * @param text
     * @param oncl
     */
    public void setPositiveButton(String text, View.OnClickListener oncl) {
        btnOK.setText(text);
        layoutBtn.setVisibility(View.VISIBLE);
        btnOK.setVisibility(View.VISIBLE);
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
        onclNegativeBtn = oncl;
    }

    /**
     * 显示自定义弹框
     */
    public void show() {
        mDialog.show();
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

    /**
     * A listener that returns true for a key stops the dialog's default handling of it, such as
     * the back-key cancel.
     */
    public void setOnkeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mDialog.setOnKeyListener(onKeyListener);
    }

}
