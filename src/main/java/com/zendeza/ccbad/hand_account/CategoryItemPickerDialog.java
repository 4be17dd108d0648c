/*
 * Bottom-anchored, full-width dialog that loads the category tree on a worker thread and fills a
 * CategoryItemSelectView with it. It shows itself once loading ends, so constructing it is enough
 * to display it. The worker posts START and END to a Handler created on the constructing thread,
 * which opens and closes a progress dialog and calls show(). OK reports the selected parent value,
 * child value and child id to a ButtonListener; Cancel dismisses the dialog and reports a cancel.
 */
package com.zendeza.ccbad.hand_account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.hand_account.view.CategoryItemSelectView;
import com.zendeza.ccbad.model.Categorys;
import com.zendeza.ccbad.myview.MyProgressDialog;

public class CategoryItemPickerDialog extends Dialog implements
        View.OnClickListener {
    /**
     * Parent and child category selector; the load callback fills it and the OK handler reads it.
     */
    private final CategoryItemSelectView dateSelectView;
    private final ButtonListener listener;

    private final Button btnDateCancle;
    private final Button btnDateOk;

    /**
     * Message codes the worker thread posts to handler: START before loading, END after it,
     * whether or not loading threw.
     */
    private static final int START = 0;
    private static final int END = 1;
    private final Handler handler;

    public CategoryItemPickerDialog(final Context context, String categorySelect, String categoryChildSelect,
                                    ButtonListener listener) {
        super(context, R.style.soft_info_dialog);
        setContentView(R.layout.dialog_category_item_select);

        dateSelectView = (CategoryItemSelectView) findViewById(R.id.category_select_view);
        btnDateCancle = (Button) findViewById(R.id.date_btn_cancle);
        btnDateOk = (Button) findViewById(R.id.date_btn_ok);

        btnDateCancle.setOnClickListener(this);
        btnDateOk.setOnClickListener(this);

        this.listener = listener;

        // Handler created with no Looper argument binds to the looper of the thread running this
        // constructor, so the progress dialog and show() run there, not on the worker thread.
        handler = new Handler() {
            // Progress dialog held between START and END; a second START reuses it, and END clears
            // it to null.
            private MyProgressDialog myProDlg;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        if (myProDlg == null) {
                            myProDlg = new MyProgressDialog(context);
                        }
                        myProDlg.setMessage("正在读取类目，请稍后...");
                        myProDlg.setClosable(false);
                        myProDlg.show();
                        break;
                    case END:
                        if (myProDlg != null) {
                            myProDlg.close();
                            myProDlg = null;
                        }
                        // show() is skipped for a finishing Activity so no window is added to an
                        // Activity that is going away; any other non-null Context shows the dialog
                        // without that check.
                        if (context != null) {
                            if (context instanceof Activity) {// 判断context是否是Activity
                                if (!((Activity) context).isFinishing())
                                    show();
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
        window.setAttributes(wl);

        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(START);

                try {
                    // Exceptions thrown by getCategorys are only printed, so END is still sent and
                    // the dialog still appears, possibly with an empty selector.
                    AccountService.getInstance(context).getCategorys(new IDataCallBack<Categorys>() {


                        @Override
                        public void onSuccess(Categorys result, String code) {
                            // On success the selector receives the result. A cached result is
                            // ignored, and a failure only shows a toast.
                            dateSelectView.setCategorys(result);
                        }

                        @Override
                        public void onLoadedCache(Categorys result) {

                        }

                        @Override
                        public void onFail(Categorys result, String code, int errowCode) {
                            Toast.makeText(context, "获取类目失败，请检查网络！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, false);

                } catch (Exception e) {
                    e.printStackTrace();


                }
                handler.sendEmptyMessage(END);
            }
        }).start();
    }


    @Override
    protected void onStop() {
        // Hands the handler to HandlerUtil.remove before the dialog stops, while START or END may
        // still be pending.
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
                // Any exception from reading the selection or from the listener is printed, and
                // finally still dismisses, so OK closes the dialog in every case.
                try {
                    if (listener != null) {

                        listener.buttonOkClick(dateSelectView.getSelectValue(),
                                dateSelectView.getSelectChildValue(), dateSelectView.getSelectChildId());


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismiss();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Dismisses before notifying, so the listener runs while the dialog is already closing.
     */
    private void onclickCancel() {
        dismiss();
        if (listener != null) {
            listener.buttonCancelClick();
        }
    }

    /**
     * Callback for the two buttons; a null listener is allowed and simply receives no calls.
     */
    public interface ButtonListener {

        void buttonOkClick(String selectValue, String selectChildValue, String selectChildId);

        void buttonCancelClick();
    }

}
