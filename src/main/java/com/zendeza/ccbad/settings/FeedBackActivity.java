/*
 * Runs a chat-style feedback screen. The list starts with one greeting, the user types up to 300
 * characters, and bottom popups let them pick sex and driving age. Sending runs SC1097FeedBack on
 * a worker thread and reports through the handler, which closes the progress dialog, shows a toast
 * and, on success, appends the sent text as a right-side bubble. While a request is pending,
 * isRunning blocks further sends. onDestroy drops queued handler messages and dismisses the dialog
 * and both popups.
 */
package com.zendeza.ccbad.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.model.MessageItem;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.pi.setting.address_picker.AddressPickerWheelView;
import com.zendeza.ccbad.pi.setting.address_picker.ArrayWheelAdapter;
import com.zendeza.ccbad.pi.setting.address_picker.OnWheelChangedListener;
import com.zendeza.ccbad.server.cmd.SC1097FeedBack;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.DensityUtils;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description 建议反馈
 * 
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

    private LinearLayout layout_back;
    private LinearLayout layout_right;
    private TextView tv_title;
    private MyProgressDialog progressDialog;
    private SlidingFinishLayout slidingFinishLayout;
    private EditText et_input;
    private Button btn_send;
    private ListView listView;
    private TextView tv_sex;
    private TextView tv_drivingAge;
    private PopupWindow popSex;
    private PopupWindow popDrivingAge;
    /**
     * Values of msg.what that the worker thread posts to the handler.
     */
    public static final int FEED_BACK_SUCCESS = 0x102;
    public static final int FEED_BACK_FAIL = 0x103;
    private MessageAdapter adapter;
    /**
     * Set by commitFeedBack and cleared only when the handler gets either result, so taps on send
     * are ignored in between.
     */
    private boolean isRunning = false;
    /**
     * Working choice inside the sex popup. It reaches tv_sex only on OK, and submission reads
     * tv_sex, not this field.
     */
    private String sex = "男";
    /**
     * Stays empty until the driving-age popup is confirmed; "年" is stripped from it before
     * sending.
     */
    private String drivingAge = "";

    /**
     * Created as a field during construction on the main thread, so results from the worker thread
     * are handled on the UI thread. Every message closes the progress dialog first.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.close();
            }
            switch (msg.what) {
                case FEED_BACK_SUCCESS:
                    showTip("反馈成功");
                    // obj is currTime, boxed to a Long by obtainMessage in commitFeedBack.
                    long time = (Long) msg.obj;
                    // The bubble text is read again from the input box at result time, and
                    // fillChatData then clears the box.
                    fillChatData(et_input.getText().toString().trim(), time);
                    isRunning = false;
                    break;
                case FEED_BACK_FAIL:
                    showTip("反馈失败,请重试");
                    isRunning = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
    }

    private void initView() {
        GeneralUtil.hideKeyboard(this);
        slidingFinishLayout = (SlidingFinishLayout) this
                .findViewById(R.id.slidingLayout);
        slidingFinishLayout
                .setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
                    @Override
                    public void onSildingFinish() {
                        GeneralUtil.hideKeyboard(FeedBackActivity.this);
                        FeedBackActivity.this.finish();
                    }
                });
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("建议反馈");
        layout_right = (LinearLayout) findViewById(R.id.layout_right);
        layout_right.setVisibility(View.GONE);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.msg_list);
        et_input = (EditText) findViewById(R.id.et_input);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_drivingAge = (TextView) findViewById(R.id.tv_drivingAge);
        tv_sex.setOnClickListener(this);
        tv_drivingAge.setOnClickListener(this);

        progressDialog = new MyProgressDialog(this);
        progressDialog.setMessage("正在提交反馈...");
    }

    private void initData() {
        // The list starts with one received greeting (isSend false), so it uses the left-side
        // layout.
        List<MessageItem> items = new ArrayList<MessageItem>();
        MessageItem item = new MessageItem(1,
                getResources().getString(R.string.feed_back_hi), false,
                System.currentTimeMillis());
        items.add(item);
        adapter = new MessageAdapter(getApplicationContext(), items);
        listView.setAdapter(adapter);
    }

    /**
     * Lays out messages as chat bubbles, with sent items on the right and received items on the
     * left.
     */
    public class MessageAdapter extends BaseAdapter {
        private List<MessageItem> items;
        private final LayoutInflater mInflater;
        public static final int IMVT_COM_MSG = 0;
        public static final int IMVT_TO_MSG = 1;

        public MessageAdapter(Context context, List<MessageItem> items) {
            this.items = items;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list reference; updateData then appends to whichever list is current.
         */
        public void setData(List<MessageItem> newDatas) {
            this.items = newDatas;
            notifyDataSetChanged();
        }

        public void updateData(MessageItem item) {
            this.items.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is reported as empty.
            return items == null ? 0 : items.size();
        }

        /**
         * Returning a type per side means a recycled convertView always has the matching layout;
         * getViewTypeCount must stay 2 to cover both values.
         */
        @Override
        public int getItemViewType(int position) {
            MessageItem item = items.get(position);
            return item.isSend() ? IMVT_TO_MSG : IMVT_COM_MSG;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageItem item = items.get(position);
            ViewHolder viewHolder;
            // The layout is chosen only when a new view is made; reuse relies on getItemViewType
            // to hand back a view from the same side.
            if (convertView == null) {
                if (item.isSend()) {
                    convertView = mInflater.inflate(
                            R.layout.feedback_msg_item_right, null);
                } else {
                    convertView = mInflater.inflate(
                            R.layout.feedback_msg_item_left, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.tv_msg = (TextView) convertView
                        .findViewById(R.id.tv_msg);
                viewHolder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_msg.setText(item.getMsgContent());
            viewHolder.tv_time.setText(item.getMsgTime());
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv_msg, tv_time;
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id for back, send and the two picker fields.
        if (v.getId() == R.id.layout_back) {
            GeneralUtil.hideKeyboard(FeedBackActivity.this);
            FeedBackActivity.this.finish();
        } else if (v.getId() == R.id.btn_send) {
            checkInput();
        } else if (v.getId() == R.id.tv_sex) {
            showSexDialog();
        } else if (v.getId() == R.id.tv_drivingAge) {
            showDrivingAgeDialog();
        }
    }

    /**
     * Returns true only when a submission has started. It returns false while a request is pending
     * or when the text, after trimming, is empty or longer than 300 characters. For example, "  ok
     * " is sent as "ok".
     */
    private boolean checkInput() {
        boolean flag = false;
        if (!isRunning) {
            if (TextUtils.isEmpty(et_input.getText().toString().trim())) {
                showTip("请输入建议内容");
            } else if (et_input.getText().toString().trim().length() > 300) {
                showTip("内容超过长度，请限制在300字符以内");
            } else {
                flag = true;
                GeneralUtil.hideKeyboard(this);
                commitFeedBack(et_input.getText().toString().trim());
            }
        }
        return flag;
    }

    private void commitFeedBack(final String text) {
        isRunning = true;
        // One timestamp serves both the server request and the success bubble, so the two times
        // match.
        final long currTime = System.currentTimeMillis();
        final String version = GeneralUtil
                .getAppVersion(getApplicationContext());
        final String userid = CommonData.getString("UserId");
        final SC1097FeedBack feedBack = new SC1097FeedBack();
        // Removes the placeholder text, so an unchosen sex is sent as an empty string.
        final String sexStr = tv_sex.getText().toString().trim()
                .replace("请选择性别", "");
        progressDialog.show();
        // The network call runs off the UI thread; its result reaches the UI only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                // drivingAge is read on the worker thread when the request runs, not when send is
                // tapped.
                boolean isSuccess = feedBack.execute(version, userid, text,
                        sexStr, drivingAge.replace("年", ""), DateUtil.getDate_yyyyMMddHHmmss(new Date(currTime)));
                if (isSuccess) {
                    Message msg = handler.obtainMessage(FEED_BACK_SUCCESS,
                            currTime);
                    msg.sendToTarget();
                } else {
                    Message msg = handler.obtainMessage(FEED_BACK_FAIL);
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Adds the text as a sent item (isSend true), scrolls to the last row and clears the input. If
     * the adapter was never created, it does nothing.
     */
    private void fillChatData(String input, long time) {
        if (adapter != null) {
            MessageItem item = new MessageItem(1,
                    input, true, time);
            adapter.updateData(item);
            listView.setSelection(adapter.getCount() - 1);
            et_input.setText("");
        }
    }

    private void showDrivingAgeDialog() {
        GeneralUtil.hideKeyboard(this);
        // The popup is built once and reused, so the wheel keeps its last position between
        // openings.
        if (popDrivingAge == null) {
            View view = View.inflate(getApplicationContext(),
                    R.layout.feed_back_pop_driving_dialog, null);
            popDrivingAge = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Setting a background drawable lets outside touches dismiss the popup together with
            // setOutsideTouchable.
            popDrivingAge.setBackgroundDrawable(new BitmapDrawable());
            popDrivingAge.setOutsideTouchable(true);
            popDrivingAge.setFocusable(true);
            popDrivingAge.setAnimationStyle(R.style.pop_move);
            setUpDrivingAgeWheel(view);
        }
        popDrivingAge.showAtLocation(slidingFinishLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void setUpDrivingAgeWheel(View view) {
        final AddressPickerWheelView wheelView = (AddressPickerWheelView) view
                .findViewById(R.id.drivingAge);
        // The wheel index maps straight into this array, and OK reads agesArr at the current
        // index.
        final String[] agesArr = getResources().getStringArray(R.array.drivingAge);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(agesArr);
        wheelView.setVisibleItems(5);
        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(0, true);
        wheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AddressPickerWheelView wheel, int oldValue,
                                  int newValue) {

            }
        });

        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only OK commits the wheel choice; Cancel leaves the earlier drivingAge and label
                // as they were.
                drivingAge = agesArr[wheelView.getCurrentItem()];
                tv_drivingAge.setText(drivingAge);
                dismissPop(2);
            }
        });

        Button btnCancle = (Button) view.findViewById(R.id.btnCancel);
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPop(2);
            }
        });
    }

    private void showSexDialog() {
        GeneralUtil.hideKeyboard(this);
        if (popSex == null) {
            View view = View.inflate(getApplicationContext(),
                    R.layout.feedback_pop_sex_dialog, null);
            // The height is fixed at 175dp, converted to pixels.
            popSex = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2Px(getApplicationContext(), 175f), false);
            popSex.setBackgroundDrawable(new BitmapDrawable());
            popSex.setOutsideTouchable(true);
            popSex.setFocusable(true);
            popSex.setAnimationStyle(R.style.pop_move);
            setUpSexDialog(view);
        }
        popSex.showAtLocation(slidingFinishLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void setUpSexDialog(View view) {
        final TextView tv_male = (TextView) view.findViewById(R.id.tv_male);
        final TextView tv_female = (TextView) view.findViewById(R.id.tv_female);
        tv_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the chosen option and records it; nothing reaches tv_sex until OK.
                sex = "男";
                tv_male.setTextColor(Color.parseColor("#FE8001"));
                tv_female.setTextColor(Color.parseColor("#989898"));
            }
        });

        tv_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "女";
                tv_female.setTextColor(Color.parseColor("#FE8001"));
                tv_male.setTextColor(Color.parseColor("#989898"));
            }
        });

        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_sex.setText(sex);
                dismissPop(1);
            }
        });

        Button btnCancle = (Button) view.findViewById(R.id.btnCancel);
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPop(1);
            }
        });
    }

    /**
     * 关闭pop
     * @param flag 弹出框标志（1：性别 2：驾龄 3：全部）
     */
    private void dismissPop(int flag) {
        if (flag == 3) {
            if (popSex != null) {
                popSex.dismiss();
            }
            if (popDrivingAge != null) {
                popDrivingAge.dismiss();
            }
        }
        if (flag == 1 && popSex != null) {
            popSex.dismiss();
        }
        if (flag == 2 && popDrivingAge != null) {
            popDrivingAge.dismiss();
        }
    }

    private void showTip(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        GeneralUtil.hideKeyboard(this);
        // Drops any queued result message so handleMessage does not run on this destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null) {
            progressDialog.close();
        }
        // Closes any open popup before the activity goes away.
        dismissPop(3);
        HandlerUtil.remove(handler);
        super.onDestroy();
    }
}
