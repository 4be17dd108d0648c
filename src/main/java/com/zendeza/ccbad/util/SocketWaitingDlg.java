/*
 * Shows one reusable MyProgressDialog while a SocketUtil request runs; the dialog's close button
 * stops that SocketUtil's background thread. The dialog is built on the first showWaitDialog and
 * reconfigured on later calls. The other methods do nothing until the first show.
 */
package com.zendeza.ccbad.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zendeza.ccbad.myview.MyProgressDialog;

/**
 * Socket处理等待对话框
 */
public class SocketWaitingDlg {

    /**
     * Created on the first showWaitDialog and reused afterwards.
     */
    private MyProgressDialog myProDlg = null;

    /**
     * Replaced on every showWaitDialog, so the close button, whose listener is attached once,
     * stops the most recently given SocketUtil.
     */
    private SocketUtil mSocketUtil;

    /**
     * 显示等待对话框
     * 
     * @param context
     * @param waitMsg
     * @param asyncFinder
     */
    public void showWaitDialog(Context context, String waitMsg, SocketUtil asyncFinder) {
        try {
            mSocketUtil = asyncFinder;

            if (myProDlg == null) {
                myProDlg = new MyProgressDialog(context);
                myProDlg.setCloseButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is read when the button is clicked, not when the listener is
                        // created.
                        if (mSocketUtil != null) {
                            mSocketUtil.stopSocketThread();
                        }
                    }
                });
            } else {
                // A reused dialog is closed before it is reconfigured and shown again.
                myProDlg.close();
            }

            myProDlg.setMessage(waitMsg);
            // Each show resets the dialog to non-closable and non-cancelable; call
            // setClosable(true) afterwards to offer the close button.
            myProDlg.setClosable(false);
            myProDlg.setCancelable(false);
            myProDlg.setCanceledOnTouchOutside(false);
            if (context != null) {
                if (context instanceof Activity) {
                    // 如果发现所属Activity已经关闭的话，就不显示等待动画
                    if (!((Activity) context).isFinishing()) {
                        myProDlg.show();
                    }
                } else {
                    myProDlg.show();
                }

            }
        } catch (Exception e) {
            // Exceptions during setup or show are printed and swallowed, so the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    /**
     * 当前是否正在显示等待页面
     * 
     * @return
     */
    public boolean isShowing() {
        // Returns false before the first showWaitDialog.
        return (myProDlg == null) ? false : myProDlg.isShowing();
    }

    /**
     * 关闭等待对话框
     */
    public void closeWaitDialog() {
        if (myProDlg != null) {
            myProDlg.close();
        }
    }

    /**
     * 把滚转的圈消失
     */
    public void goneProgressBar() {
        if (myProDlg != null) {
            myProDlg.setGonePbLoading();
        }
    }

    /**
     * 设置是否显示关闭按钮
     * 
     * @param closable
     */
    public void setClosable(boolean closable) {
        if (myProDlg != null) {
            myProDlg.setClosable(closable);
        }
    }

    /**
     * 设置能否点击back按键
     * 
     * @param flag
     */
    public void setCancelable(boolean flag) {
        if (myProDlg != null) {
            myProDlg.setCancelable(flag);
        }
    }
}
