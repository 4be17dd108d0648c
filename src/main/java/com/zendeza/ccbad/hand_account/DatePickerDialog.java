/*
 * Bottom-anchored, full-width date picker that starts a worker thread to preset a DateSelectView
 * and shows itself when that thread finishes, so the constructor alone displays it. A Handler on
 * the constructing thread opens a progress dialog on START, and on END it closes that dialog and
 * calls show(). The picker is limited to the years passed in. OK parses the chosen text back into
 * a Date for the ButtonListener, while Cancel, outside taps and touches above the picker panel
 * dismiss the dialog.
 */
package com.zendeza.ccbad.hand_account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.maintain.dateView.DateSelectView;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatePickerDialog extends Dialog implements View.OnClickListener {
    private final DateSelectView dateSelectView;
    private final ButtonListener listener;
    /**
     * Date the picker starts on. It may be null; the worker then selects the current time, but
     * this field stays null.
     */
    private final Date initDate;

    private final Button btnDateCancle;
    private final Button btnDateOk;
    /**
     * Panel holding the picker and buttons; onTouchEvent uses its top edge as the dismiss
     * boundary.
     */
    private final View lnlySelect;

    private static final int START = 0;
    private static final int END = 1;
    private final Handler handler;

    public DatePickerDialog(final Context context, Date initDate,
                            int beginYear, int endYear, ButtonListener listener) {
        super(context, R.style.soft_info_dialog);
        setContentView(R.layout.dialog_date_select);
        lnlySelect = findViewById(R.id.lnlySelect);

        dateSelectView = (DateSelectView) findViewById(R.id.date_select_view);
        dateSelectView.setBeginAndEndYear(beginYear, endYear);
        btnDateCancle = (Button) findViewById(R.id.date_btn_cancle);
        btnDateOk = (Button) findViewById(R.id.date_btn_ok);

        btnDateCancle.setOnClickListener(this);
        btnDateOk.setOnClickListener(this);

        this.initDate = initDate;
        this.listener = listener;

        // The no-arg Handler binds to the constructing thread's looper, so the progress dialog and
        // show() run there even though the messages come from the worker.
        handler = new Handler() {
            private MyProgressDialog myProDlg;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        if (myProDlg == null) {
                            myProDlg = new MyProgressDialog(context);
                        }
                        myProDlg.setMessage("正在读取日期，请稍后...");
                        myProDlg.setClosable(false);
                        myProDlg.show();
                        break;
                    case END:
                        if (myProDlg != null) {
                            myProDlg.close();
                            myProDlg = null;
                        }
                        if (context != null) {
                            if (context instanceof Activity) {// 判断context是否是Activity

                                // show() is skipped for a finishing Activity so no window is added
                                // to it; any other non-null Context shows the dialog.
                                if (!((Activity) context).isFinishing()) {
                                    show();
                                }
                            } else {
                                show();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        // 设置显示对话框的位置为手机屏幕底部
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;

        // A BitmapDrawable with no bitmap draws nothing, replacing the theme's window background.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(wl);

        // Together with onTouchEvent, this lets taps outside the dialog or above the panel close
        // it.
        setCanceledOnTouchOutside(true);

        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(START);

                try {
                    // Falls back to the current time only for the selection; END is posted even if
                    // setSelectDate throws.
                    Date date = DatePickerDialog.this.initDate;
                    if (date == null) {
                        date = new Date();
                    }
                    dateSelectView.setSelectDate(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(END);
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Compares the touch Y with the panel's top. For example, with the panel top at 800, a
        // touch at y = 300 dismisses and a touch at 900 does not. Returning false leaves the event
        // unconsumed.
        if (event.getY() < lnlySelect.getTop())
            dismiss();
        return false;
    }

    @Override
    protected void onStop() {
        HandlerUtil.remove(handler);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_btn_cancle:
                onclickCancel();
                break;
            case R.id.date_btn_ok:
                try {
                    // The pattern must match the text getValue returns: a four-digit year and
                    // two-digit month and day, followed by the 年, 月 and 日 markers. On a mismatch
                    // parse throws and the catch passes initDate instead, which may be null.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
                            Locale.getDefault());
                    Date date = sdf.parse(dateSelectView.getValue());
                    if (listener != null) {
                        listener.buttonOkClick(date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.buttonOkClick(initDate);
                    }
                } finally {
                    // finally dismisses whether the listener received the parsed date or the
                    // fallback.
                    dismiss();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Dismisses first, then tells the listener.
     */
    private void onclickCancel() {
        dismiss();
        if (listener != null) {
            listener.buttonCancelClick();
        }
    }

    public interface ButtonListener {

        void buttonOkClick(Date date);

        void buttonCancelClick();

    }

}
