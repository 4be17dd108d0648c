/*
 * Base for the hand-account screens. It provides a Handler that shows a progress dialog on message
 * 0, with text from msg.obj, and closes it on message 1, plus static year-range helpers based on
 * the device clock. onDestroy closes any open dialog and passes the handler to HandlerUtil.remove
 * before the parent teardown.
 */
package com.zendeza.ccbad.hand_account;

import android.os.Handler;
import android.os.Message;

import com.zendeza.ccbad.BaseGenFragmentActivity;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyProgressDialog;

import java.util.Calendar;

/**
 * 手工记账
 * 
 */
public class BaseHandAccountActivity extends BaseGenFragmentActivity {

    public static final int START = 0;

    public static final int END = 1;

    /**
     * 最小月
     */
    public static final int MIN_MONTH = 1;
    /**
     * 最大月
     */
    public static final int MAX_MONTH = 12;
    /**
     * 年范围 左右范围 YEAR_STEP
     */
    public static final int YEAR_STEP = 5;

    private MyProgressDialog myProDlg;
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog is created lazily and reused if message 0 arrives again before
                    // message 1.
                    if (myProDlg == null) myProDlg = new MyProgressDialog(BaseHandAccountActivity.this);
                    myProDlg.setMessage((String) msg.obj);
                    myProDlg.setClosable(false);
                    myProDlg.show();
                    break;
                case 1:
                    if (myProDlg != null) {
                        // Clearing the reference lets the next message 0 build a new dialog.
                        myProDlg.close();
                        myProDlg = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 检查系统时间是否合法
     */
    public static final boolean checkIsTimeLegal() {
        // A device year below 1975 is treated as an invalid clock.
        return getCurYear() >= 1975;
    }

    /**
     * 取到最小年
     */
    public static int getMinYear() {
        int min = 1970;
        // Years up to 1975 give a fixed minimum of 1970. Otherwise a current year Y gives a
        // minimum of Y minus YEAR_STEP, so together with getMaxYear the range runs from Y-5 to
        // Y+5.
        if (getCurYear() > 1975) {
            min = getCurYear() - YEAR_STEP;
        }
        return min;
    }

    /**
     * 获取当前系统年
     */
    public static int getCurYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 取到最大年
     */
    public static int getMaxYear() {
        return getCurYear() + YEAR_STEP;
    }

    @Override
    protected void onDestroy() {
        if (myProDlg != null) {
            myProDlg.close();
        }
        HandlerUtil.remove(handler);
        super.onDestroy();
    }
}
