/*
 * Shows a loading dialog with a spinner, a message and an optional close icon with a divider. The
 * icon and divider start hidden and appear through setCloseButton or setClosable. Tapping the icon
 * dismisses the dialog and then calls the stored close listener, and a cancel by back key or
 * outside touch calls the same listener. show always dismisses any current display before showing
 * again, and close dismisses only a dialog that has a window and is showing.
 */
package com.zendeza.ccbad.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendeza.ccbad.R;

/**
 * ClassName:MyProgressDialog.java Description:自定义进度条
 */

public class MyProgressDialog {
    private LayoutInflater inflater;
    private Dialog mDialog;
    private ProgressBar pbLoading;
    private TextView tvMsg;
    private View vDivide;
    private ImageView imvClose;

    /**
     * While null, the close icon or a cancel only dismisses the dialog.
     */
    private View.OnClickListener onclClose;

    public MyProgressDialog(Context context) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_myloadingdialog,
                null);
        pbLoading = view.findViewById(R.id.pbLoading);
        tvMsg = view.findViewById(R.id.tvMsg);
        vDivide = view.findViewById(R.id.vDivide);
        imvClose = view.findViewById(R.id.imvClose);
        vDivide.setVisibility(View.GONE);
        imvClose.setVisibility(View.GONE);

        imvClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing uses dismiss, not cancel, so the cancel listener does not also fire and
                // the close callback runs once.
                close();
                if (onclClose != null) {
                    onclClose.onClick(imvClose);
                }
            }
        });
        mDialog = new Dialog(context, R.style.my_loading_dialog);
        mDialog.setContentView(view);
        mDialog.getWindow().setWindowAnimations(0);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (onclClose != null) {
                    onclClose.onClick(imvClose);
                }
            }
        });
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * 隐藏旋转框
     */
    public void setGonePbLoading() {
        // Only hides the spinner; nothing in this class shows it again.
        pbLoading.setVisibility(View.GONE);
    }

    /**
     * 设置显示字符串
     *
     * @param msg
     */
    public void setMessage(String msg) {
        tvMsg.setText(msg);
    }

    /**
     * 设置关闭按点击事件
     *
     * @param oncl
     */
    public void setCloseButton(View.OnClickListener oncl) {
        // Stores the listener as well as revealing the icon and divider, whereas setClosable only
        // changes visibility.
        vDivide.setVisibility(View.VISIBLE);
        imvClose.setVisibility(View.VISIBLE);
        onclClose = oncl;
    }

    /*
     * 设置是否显示可关闭
     */
    public void setClosable(boolean isclosable) {
        // Only visibility changes; a listener set earlier is kept and still runs on cancel.
        if (isclosable) {
            vDivide.setVisibility(View.VISIBLE);
            imvClose.setVisibility(View.VISIBLE);
        } else {
            vDivide.setVisibility(View.GONE);
            imvClose.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否可以通过点击返回键和屏幕外关闭
     *
     * @param flag
     */
    public void setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
    }

    /**
     * 设置是否可以按空白区域取消
     *
     * @param flag
     */
    public void setCanceledOnTouchOutside(boolean flag) {
        // Passing true also makes the dialog cancelable, so the back key can cancel it too.
        mDialog.setCanceledOnTouchOutside(flag);
    }

    /**
     * 显示
     */
    public void show() {
        // Dismissing first means a repeated call shows the same dialog again instead of acting on
        // one that is already visible.
        close();
        mDialog.show();
    }

    /**
     * 隐藏
     */
    public void close() {
        try {
            // Dismisses only when a window exists and the dialog is showing; any exception is
            // printed and swallowed.
            if(mDialog.getWindow()!=null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
