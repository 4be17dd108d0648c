/*
 * Shows a status dialog that cannot be cancelled, with a loading spinner, a message, an optional
 * sub-message and an OK button. The constructor places the window at 0,0 with a size of 300 by 200
 * before setting the content. setParams can later replace those attributes, and it also lets
 * touches outside the dialog reach the windows behind it. OK dismisses the dialog and then calls
 * the listener given to setPositiveButton. Because back and outside touch cannot cancel, this
 * class closes the dialog only through OK or close.
 */
package com.zendeza.ccbad.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendeza.ccbad.R;

public class MyFirstLinkDialog {
    private LayoutInflater inflater;
    private Dialog mDialog;
    private ProgressBar pbDialogLoading;
    private TextView tvMessge,tvSubMessge;

    private Button btnOK;
    private View.OnClickListener onclPositiveBtn;

    public MyFirstLinkDialog(Context context) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_dialog_bt_first_in,
                null);
        pbDialogLoading = view.findViewById(R.id.pbDialogLoading);
        tvMessge = view.findViewById(R.id.tvMessge);
        tvSubMessge = view.findViewById(R.id.tvSubMessge);
        // The sub-message stays hidden until setSubMessge supplies one.
        tvSubMessge.setVisibility(View.GONE);
        btnOK = view.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
                if (onclPositiveBtn != null) {
                    onclPositiveBtn.onClick(btnOK);
                }
            }
        });
        mDialog = new Dialog(context, R.style.bt_loading_dialog);

        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.x = 0;//这两句设置了对话框的位置
        wl.y = 0;

        // These sizes are raw pixels, so the physical size of the dialog depends on screen
        // density.
        wl.height = 200;//这两句设置了对话框的大小
        wl.width = 300;
        mDialog.getWindow().setAttributes(wl);
        mDialog.setContentView(view);
        mDialog.getWindow().setWindowAnimations(0);
        // The back key and outside touches do not dismiss, so no cancel listener is registered.
        mDialog.setCancelable(false);
    }

    /**
     * 设置弹框内显示信息
     *
     * @param msg
     */
    public void setMessage(String msg) {
        tvMessge.setText(msg);
    }

    public void setSubMessge(String subMsg){
        tvSubMessge.setVisibility(View.VISIBLE);
        tvSubMessge.setText(subMsg);
    }

    public void setParams(WindowManager.LayoutParams wl){
        // Replaces the window attributes, switches animations off again and makes the window
        // non-touch-modal.
        mDialog.getWindow().setAttributes(wl);
        mDialog.getWindow().setWindowAnimations(0);
        setBackGroundEnble();
    }

    public void setBackGroundEnble(){
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog's bounds to the windows behind
        // it, so the screen underneath stays usable while the dialog shows.
        mDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * 设置进度条显示
     *
     * @param visibility
     */
    public void setProgrssBarVisibility(boolean visibility) {
        // false uses GONE, so the spinner also gives up its layout space.
        if (visibility) {
            pbDialogLoading.setVisibility(View.VISIBLE);
        } else {
            pbDialogLoading.setVisibility(View.GONE);
        }


    }

    /**
     * 设置确认按钮要显示的字符串及按钮点击要进行的事件
     *
     * @param text
     * @param oncl
     */
    public void setPositiveButton(String text, View.OnClickListener oncl) {
        btnOK.setText(text);
        btnOK.setVisibility(View.VISIBLE);
        onclPositiveBtn = oncl;
    }

    public void setPositiveButtonTextSize(int size){
        btnOK.setTextSize(size);
    }

    public void setPositiveButtonTextColorGrey(Context context){
        btnOK.setTextColor(Color.parseColor("#8a8a8a"));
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
        try {
            // Dismisses only when a window exists and the dialog is showing; other exceptions are
            // printed and swallowed, so close can be called repeatedly.
            if(mDialog.getWindow()!=null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A listener that returns true for a key stops the dialog's default handling of that key.
     */
    public void setOnkeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mDialog.setOnKeyListener(onKeyListener);
    }
}
