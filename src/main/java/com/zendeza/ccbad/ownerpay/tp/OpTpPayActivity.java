/*
 * Shows a confirmation screen for a set of selected traffic penalties and submits them as request
 * "1018". onCreate reads the amount, count, vehicle and penalty JSON from the launching intent,
 * prefills the contact name and phone from stored values, and starts the inherited address query;
 * the address, phone and name pickers report back through onActivityResult. Toggling the ticket
 * checkbox and each address update run showViewStatus, which recomputes the mailing cost and both
 * totals from the shared postInfo. Submitting validates the inputs and sends the order through
 * SocketUtil. tpGenerateTpOrdersHandler then drives the wait dialog and, on success, opens the
 * cashier desk.
 */
package com.zendeza.ccbad.ownerpay.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.CashierDeskActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.ownerpay.AddressQueryActivity;
import com.zendeza.ccbad.ownerpay.PostInfo;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.setting.AddressManagerActivity;
import com.zendeza.ccbad.pi.setting.UserAddress;
import com.zendeza.ccbad.service.service_card.BoundContactNameActivity;
import com.zendeza.ccbad.service.service_card.BoundPhoneNoActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.DesUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【1018】界面
 *
 */
public class OpTpPayActivity extends AddressQueryActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the address, phone and contact-name pickers apart, so the three values must stay distinct.
     */
    private static final int        REQUEST_SELECT_ADDRESS      = 0x64;

    private static final int        REQUEST_SELECT_PHONE_NO     = 0x65;

    private static final int        REQUEST_SELECT_CONTACT_NAME = 0x66;

    private final Context           mContext                    = this;

    private final Activity          mActivity                   = this;

    private SlidingFinishLayout     slidingFinishLayout;

    private TextView                tvLicensePlateNo, tvPhoneNo, tvConcatName;

    private TextView                tvCount;

    private TextView                tvTitle;

    private TextView                tvTotal;

    private TextView                tvAmount;

    private LinearLayout            lnlyBack;

    private RelativeLayout          lnlyAdd;

    private LinearLayout            lnlyChooseServiceShow;

    private LinearLayout            lnlySubmit, lnlyAddress;

    private LinearLayout            lnlySelectContactName, lnlySelectPhone;

    private LinearLayout            lnlyBottom;

    private ListView                lvDetail;

    private TextView                tvAddress;

    private Button                  btnDetail;

    private CheckBox                cbTicketType;

    /**
     * Raw "TotalAmount" extra as a string; initData defaults it to "0" when it is missing or empty
     * and then parses it into mTotalAmount.
     */
    private String                  totalAmount;

    private String                  count;

    private VehiclesInfos           vInfos;

    /**
     * Selected penalties as parsed from the "JsSelectedTpInfos" extra; generateTpOrders stamps the
     * mail fee fields into these objects in place before sending them.
     */
    private JSONArray               jsSelectedTpInfos;

    /**
     * Contact name and phone sent with the order; they are prefilled from decrypted stored values
     * and replaced by the picker results, and they stay "" if decryption throws.
     */
    private String                  mContactName                = "";

    private String                  mPhoneNo                    = "";

    /**
     * Created lazily by the handler's 0x00 message and closed on response or error.
     */
    SocketWaitingDlg                waitDlg                     = null;

    /**
     * Created anew on each submission and stopped in onDestroy.
     */
    SocketUtil                      socketUtil                  = null;

    /**
     * Penalty total in cents, parsed from totalAmount; the mailing cost is added to it before
     * display.
     */
    private int                     mTotalAmount                = 0;

    /**
     * Mirrors the ticket checkbox; it decides whether a delivery address is required, which mail
     * fee type is sent and whether mCost counts.
     */
    private boolean                 isTicketOn                  = false;

    /**
     * Mailing cost from GeneralUtil.getMailingCosts for the current address, forced to 0 whenever
     * the ticket option is off.
     */
    private int                     mCost                       = 0;

    /**
     * Delivery info shared by the address callbacks, the address picker result and the order
     * request.
     */
    private final PostInfo          postInfo                    = new PostInfo();

    @Override
    protected void onDestroy() {
        // Releases the vehicle info and the socket thread of the last submission, then detaches
        // the order handler through HandlerUtil before the superclass teardown.
        if (vInfos != null) {
            vInfos.close();
        }

        if (socketUtil != null) {
            socketUtil.stopSocketThread();
        }

        HandlerUtil.remove(tpGenerateTpOrdersHandler);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored, so the previous values stay.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_SELECT_ADDRESS:
                if (data != null && data.getExtras() != null) {
                    // Replaces the whole postInfo from the serialized string the address picker
                    // returns, then refreshes the address text and the cost.
                    postInfo.serialize(data.getExtras().getString(Vars.LastPostInfos.name()));
                    onAddressChange();
                }
                break;

            case REQUEST_SELECT_PHONE_NO:
                if (data != null && data.getExtras() != null) {
                    // Stores the picked value in the field that generateTpOrders validates, not
                    // only in the view.
                    String phoneNo = data.getExtras()
                            .getString("com.zendeza.ccbad.service.service_card.BoundPhoneNoActivity.phone_no");
                    mPhoneNo = phoneNo;
                    tvPhoneNo.setText(phoneNo);
                }
                break;

            case REQUEST_SELECT_CONTACT_NAME:
                if (data != null && data.getExtras() != null) {
                    String contactName = data.getExtras()
                            .getString("com.zendeza.ccbad.service.service_card.BoundContactNameActivity.contact_name");
                    mContactName = contactName;
                    tvConcatName.setText(contactName);
                }
                break;
            }
        }
    }

    /**
     * Shows the new address and recomputes the cost while keeping the current ticket state.
     */
    private void onAddressChange() {
        tvAddress.setText(postInfo.Address);
        showViewStatus(false, isTicketOn);
    }

    /**
     * Recomputes mCost from postInfo.Address and shows the penalty total plus that cost in both
     * total views. With onClick true the call comes from the checkbox and also shows or hides the
     * service panel; otherwise only the cost is updated. For example, mTotalAmount 5000 with a
     * mailing cost of 1200 passes 6200 to cent2Yuan when the ticket is on, and 5000 when it is
     * off.
     */
    private void showViewStatus(boolean onClick, boolean isChecked) {
        mCost = GeneralUtil.getMailingCosts(postInfo.Address);
        // 图标事件发生
        if (onClick) {
            isTicketOn = isChecked;
            if (!isTicketOn) {
                lnlyChooseServiceShow.setVisibility(View.GONE);
                mCost = 0;
            } else {
                lnlyChooseServiceShow.setVisibility(View.VISIBLE);
            }
        } else {
            isTicketOn = isChecked;
            if (!isTicketOn) {
                mCost = 0;
            }
        }
        tvTotal.setText("￥" + GeneralUtil.cent2Yuan(mTotalAmount + mCost));
        tvAmount.setText("￥" + GeneralUtil.cent2Yuan(mTotalAmount + mCost));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, so the content view is set
        // here, ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.op_tp_pay_activity);
        super.onCreate(savedInstanceState);
        // vInfos must exist before initData serializes the intent's vehicle data into it.
        vInfos = new VehiclesInfos();
        initView();
        initData();
        // Inherited address lookup; the overrides at the end of the class refresh the address and
        // totals.
        goQueryUserAddress();
    }

    /**
     * Reads the launch extras, fills the defaults, prefills the contact fields and shows the count
     * and amounts.
     */
    private void initData() {
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            totalAmount = bun.getString("TotalAmount");
            count = bun.getString("SelectedCount");
            String vInfoString = bun.getString(VehiclesInfos.class.getName());
            if (vInfoString != null) {
                vInfos.serialize(vInfoString);
            }

            String jsonOrders = bun.getString("JsSelectedTpInfos");
            if (jsonOrders != null) {
                try {
                    jsSelectedTpInfos = new JSONArray(jsonOrders);
                } catch (Exception e) {
                    jsSelectedTpInfos = new JSONArray();
                    e.printStackTrace();
                }
            }
            String licensePlateNo = bun.getString(OpTpResultActivity.LICENSE_PLATE_NO);
            if (tvLicensePlateNo != null) {
                tvLicensePlateNo.setText(licensePlateNo);
            }
        }

        // Missing or empty count and amount become "0", so Integer.parseInt below gets a number
        // when the extra is absent.
        if (count == null || "".equals(count)) {
            count = "0";
        }
        if (totalAmount == null || "".equals(totalAmount)) {
            totalAmount = "0";
        }
        // Restores the last saved post info, such as the recipient name, but the address is
        // cleared at the end of this method, so only an address from the query or the picker is
        // used.
        postInfo.serialize(GeneralUtil.getLastPostInfo());
        mTotalAmount = Integer.parseInt(totalAmount);
        tvCount.setText(count);
        tvAmount.setText("￥" + GeneralUtil.cent2Yuan(totalAmount));
        tvTotal.setText("￥" + GeneralUtil.cent2Yuan(mTotalAmount));

        try {
            // Stored name and phone are DES-encrypted; a failed decryption is caught and leaves
            // the matching field at "".
            String userContactName = CommonData.getString(Vars.RealName.name());
            userContactName = "" + DesUtil.decryptDES(userContactName, DesUtil.KEY);
            tvConcatName.setText(userContactName);
            mContactName = userContactName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String userPhotoNo = CommonData.getString(Vars.PhoneNo.name());
            userPhotoNo = "" + DesUtil.decryptDES(userPhotoNo, DesUtil.KEY);
            tvPhoneNo.setText(userPhotoNo);
            mPhoneNo = userPhotoNo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty address makes generateTpOrders refuse a ticket order until an address is found
        // or picked.
        postInfo.Address = "";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the keyboard one second after resuming; the TimerTask runs on the timer's own
        // thread, so the call is posted back to the UI thread.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GeneralUtil.hideKeyboard(OpTpPayActivity.this);
                    }
                });

            }
        }, 1000);
    }

    /**
     * Binds the views and listeners; it runs before initData, which writes into these views.
     */
    private void initView() {
        tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);
        btnDetail = (Button) findViewById(R.id.btnDetail);

        tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
        tvConcatName = (TextView) findViewById(R.id.tvContactName);
        lnlySelectContactName = (LinearLayout) findViewById(R.id.lnlySelectContactName);
        lnlySelectContactName.setOnClickListener(this);
        lnlySelectPhone = (LinearLayout) findViewById(R.id.lnlySelectPhone);
        lnlySelectPhone.setOnClickListener(this);

        btnDetail.setOnClickListener(this);
        lvDetail = (ListView) findViewById(R.id.lvDetail);
        lvDetail.setVisibility(ListView.GONE);

        lnlyBack = (LinearLayout) findViewById(R.id.lnlyBack);
        lnlyAdd = (RelativeLayout) findViewById(R.id.lnlyAdd);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvAmount = (TextView) findViewById(R.id.tvAmount);

        lnlyBottom = (LinearLayout) findViewById(R.id.lnlyBottom);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        cbTicketType = (CheckBox) findViewById(R.id.cbTicketType);
        lnlySubmit = (LinearLayout) findViewById(R.id.lnlySubmit);
        lnlyChooseServiceShow = (LinearLayout) findViewById(R.id.lnlyChooseServiceShow);
        lnlyAddress = (LinearLayout) findViewById(R.id.lnlyAddress);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        lnlyBack.setOnClickListener(this);
        // The header's add button is hidden but keeps its space, and the service panel starts
        // collapsed.
        lnlyAdd.setVisibility(LinearLayout.INVISIBLE);
        lnlyChooseServiceShow.setVisibility(View.GONE);
        lnlySubmit.setOnClickListener(this);
        lnlyAddress.setOnClickListener(this);
        lnlyBottom.setOnClickListener(this);

        tvTitle.setText("违章代办");
        // Each checkbox change stores the new ticket state and reprices the total through
        // showViewStatus.
        cbTicketType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneralUtil.hideKeyboard(mActivity);
                showViewStatus(true, isChecked);
            }
        });
        lnlyChooseServiceShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(mActivity);
            }
        });

        slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
        // Swiping the sliding layout closes the screen the same way the back button does.
        slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {

            @Override
            public void onSildingFinish() {
                OpTpPayActivity.this.finish();
            }
        });
    }

    /**
     * Dispatches clicks from the views registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lnlyBack:
            GeneralUtil.hideKeyboard(mActivity);
            finish();
            break;
        case R.id.lnlyAddress:
            GeneralUtil.hideKeyboard(mActivity);
            // Opens the address manager with the "OwnerPayAddress" marker; its result arrives as
            // REQUEST_SELECT_ADDRESS.
            Intent intent = new Intent(mContext, AddressManagerActivity.class);
            intent.putExtra("OwnerPayAddress", "op");
            startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
            break;
        case R.id.btnDetail:
            // The detail button toggles the penalty list and swaps the two divider lines and the
            // button's look to match the state.
            if (lvDetail.getVisibility() == LinearLayout.VISIBLE) {
                lvDetail.setVisibility(LinearLayout.GONE);
                View lineClose = OpTpPayActivity.this.findViewById(R.id.lineClose);
                View lineOpenDown = OpTpPayActivity.this.findViewById(R.id.lineOpenDown);
                lineClose.setVisibility(View.VISIBLE);
                lineOpenDown.setVisibility(View.GONE);
                btnDetail.setBackgroundResource(R.drawable.btn_details);
                btnDetail.setTextColor(Color.parseColor("#ff5600"));
            } else {
                // The list is built from the intent extras, so nothing happens when there are
                // none.
                if (getIntent().getExtras() != null) {
                    sendOperationMsgStart("正在处理...");// 发送开启消息
                    // On first expansion the penalty JSON is parsed with Gson on a worker thread
                    // and the adapter is created on the UI thread; later expansions reuse the
                    // existing adapter and only show the list.
                    if (lvDetail.getAdapter() == null) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                String JsSelectedTpInfosStr = getIntent().getExtras().getString("JsSelectedTpInfos");
                                final ArrayList<TpInformation> tpInfos = (ArrayList<TpInformation>) GsonTool
                                        .fromJson(JsSelectedTpInfosStr, new TypeToken<ArrayList<TpInformation>>() {
                                        }.getType());
                                sendOperationMsgEnd();// 发送停止消息
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        DetailAdapter adapter = new DetailAdapter();
                                        lvDetail.setVisibility(ListView.VISIBLE);
                                        lvDetail.setAdapter(adapter);
                                        adapter.setTpInfos(tpInfos);
                                        View lineClose = OpTpPayActivity.this.findViewById(R.id.lineClose);
                                        View lineOpenDown = OpTpPayActivity.this.findViewById(R.id.lineOpenDown);
                                        lineClose.setVisibility(View.GONE);
                                        lineOpenDown.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        sendOperationMsgEnd();
                        lvDetail.setVisibility(ListView.VISIBLE);
                        View lineClose = OpTpPayActivity.this.findViewById(R.id.lineClose);
                        View lineOpenDown = OpTpPayActivity.this.findViewById(R.id.lineOpenDown);
                        lineClose.setVisibility(View.GONE);
                        lineOpenDown.setVisibility(View.VISIBLE);
                    }
                    btnDetail.setBackgroundResource(R.drawable.btn_details_clicked);
                    btnDetail.setTextColor(Color.parseColor("#a8a8a8"));
                }
            }
            break;
        // No listener is set on this id in initView, so this case only runs if a listener is set
        // elsewhere.
        case R.id.lnlyChooseService:
            GeneralUtil.hideKeyboard(mActivity);
            lnlyChooseServiceShow.setVisibility(LinearLayout.VISIBLE);
            break;
        case R.id.lnlySubmit:
            generateTpOrders();
            break;
        case R.id.lnlySelectPhone:
            GeneralUtil.hideKeyboard(mActivity);
            Intent it = new Intent(this, BoundPhoneNoActivity.class);
            it.putExtra(BoundPhoneNoActivity.KEY_HINT, "请输入联系手机号");
            it.putExtra(BoundPhoneNoActivity.KEY_TITLE, "输入联系手机");
            startActivityForResult(it, REQUEST_SELECT_PHONE_NO);
            break;
        case R.id.lnlySelectContactName:
            GeneralUtil.hideKeyboard(mActivity);
            Intent itContact = new Intent(this, BoundContactNameActivity.class);
            itContact.putExtra(BoundContactNameActivity.KEY_HINT, "请输入联系人姓名");
            itContact.putExtra(BoundContactNameActivity.KEY_TITLE, "输入联系人");
            startActivityForResult(itContact, REQUEST_SELECT_CONTACT_NAME);
            break;
        }
    }

    /**
     * Validates the inputs, builds the "1018" request and sends it, showing an alert and stopping
     * at the first failed check. The address and recipient are required only when the ticket
     * option is on; the contact name and phone are always checked for format. Any exception,
     * including a JSONException while building the parameters, is caught and only printed.
     */
    protected void generateTpOrders() {
        try {
            if (isTicketOn) {
                if (postInfo.Address.equals("")) {
                    GeneralUtil.showMyAlert(mContext, "提示", "请输入收货地址！");
                    return;
                }
                if (TextUtils.isEmpty(postInfo.ContactName)) {
                    GeneralUtil.showMyAlert(mContext, "提示", "请输入收件人！");
                    return;
                }
            }

            if (TextUtils.isEmpty(mContactName) || !GeneralUtil.isChineseNameValid(mContactName)) {
                GeneralUtil.showMyAlert(mContext, "提示", "请输入联系人姓名！");
                return;
            }
            if (TextUtils.isEmpty(mPhoneNo) || !GeneralUtil.isMobilePhoneNo(mPhoneNo)) {
                GeneralUtil.showMyAlert(mContext, "提示", "请输入联系手机号码！");
                return;
            }
            String userId = CommonData.getString("UserId");
            // An empty stored UserId means the user is not logged in, so the user is sent to the
            // main screen instead.
            if (!"".equals(userId)) {
                String reqSerCode = "1018";
                String mailFeeType = "1";
                // The mail fee type is "1" when the ticket is wanted and "2" otherwise; for either
                // value ticketFee stays 0.
                if (!isTicketOn) {
                    mailFeeType = "2";
                }

                int ticketFee = 0;
                if (mailFeeType.equals("1") || mailFeeType.equals("2")) {
                    ticketFee = 0;
                } else if (mailFeeType.equals("0")) {
                    ticketFee = 500;
                }
                // Every selected penalty carries the same MailFeeType and MailsFee, written into
                // the shared array in place.
                for (int i = 0; i < jsSelectedTpInfos.length(); i++) {
                    JSONObject object = jsSelectedTpInfos.getJSONObject(i);
                    object.put("MailFeeType", mailFeeType);
                    object.put("MailsFee", ticketFee + "");
                }
                JSONObject jsParams = new JSONObject();
                jsParams.put("Sid", CommonData.SID);
                jsParams.put("UserId", userId);
                jsParams.put("LicensePlateNo", vInfos.LicensePlateNo);
                jsParams.put("VehicleType", vInfos.VehicleType);
                jsParams.put("EngineNo", vInfos.EngineNo);
                jsParams.put("FrameNo", vInfos.FrameNo);
                jsParams.put("OrderMode", "0");
                jsParams.put("ContactName", mContactName);
                jsParams.put("PhoneNo", mPhoneNo);
                jsParams.put("TrafficPenaltyInfo", jsSelectedTpInfos);
                // With the ticket on, the current mailing cost is copied into postInfo and sent as
                // PostInfos; otherwise an empty object is sent and mCost is reset, so the cost
                // passed to the cashier is 0.
                if (isTicketOn) {
                    postInfo.Cost = mCost + "";
                    jsParams.put("PostInfos", new JSONObject(postInfo.deSerialize()));
                } else {
                    mCost = 0;
                    jsParams.put("PostInfos", new JSONObject());
                }
                socketUtil = new SocketUtil();
                // The handler gets the wait dialog, response and error messages for this request.
                socketUtil.sendAndBack(reqSerCode, jsParams, tpGenerateTpOrdersHandler);
                Log.e("TAG", "请求：" + reqSerCode);
                EventProducer.getInstance().produceEvent("agency_break_ordernumber");
            } else {
                GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
                GeneralUtil.startMainActivity(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On StateCode "0000" it forwards the order numbers, the amount, the balance and the local
     * mailing cost to the cashier desk with FLAG_ACTIVITY_CLEAR_TOP; any other code shows the
     * message from StateCode.getState. A null response does nothing.
     */
    protected void processRespGenerateTpOrders(JSONObject jsResp) throws JSONException {
        if (jsResp != null) {
            String stateCode = jsResp.optString("StateCode");
            Log.i("", "StateCode: " + stateCode);
            if (stateCode.equalsIgnoreCase("0000")) {
                // Fields missing from the response arrive as "" because optString is used.
                String listOrderNoAmount = jsResp.optString("ListOrderNoAmount");
                Log.e("wlf", "1018 listOrderNoAmount:" + listOrderNoAmount);
                String totalAmount = jsResp.optString("Amount");
                String balance = jsResp.optString("Balance");
                // 多个订单id去支付
                Intent it = new Intent(mContext, CashierDeskActivity.class);
                it.putExtra("ServiceType", "owners pay");
                it.putExtra("CashierDeskListOrderNoAmount", listOrderNoAmount);
                it.putExtra("CashierDeskPayAmount", totalAmount);
                it.putExtra("CashierDeskBalance", balance);
                it.putExtra("Cost", mCost + "");
                it.putExtra("typeVar", 2);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            } else {
                waitDlg.closeWaitDialog();
                GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
            }
        }
    }

    // ---1018代办----
    private final Handler tpGenerateTpOrdersHandler = new Handler(new Handler.Callback() {
                                                        // Message 0x00 opens the wait dialog bound to the
                                                        // current socketUtil, 0x01 carries the JSON
                                                        // response, and 0x02 reports a failed request.
                                                        // Returning false lets the Handler's own
                                                        // handleMessage run too.
                                                        @Override
                                                        public boolean handleMessage(Message msg) {
                                                            switch (msg.what) {
                                                            case 0x00:
                                                                if (waitDlg == null)
                                                                    waitDlg = new SocketWaitingDlg();
                                                                waitDlg.showWaitDialog(mContext, "请稍候...", socketUtil);
                                                                break;
                                                            case 0x01:
                                                                // 订单处理完毕,返回json
                                                                JSONObject jsResp = (JSONObject) msg.obj;
                                                                try {
                                                                    processRespGenerateTpOrders(jsResp);
                                                                    // The success event is produced after any response
                                                                    // that parses without a JSONException, including one
                                                                    // with a non-success state code.
                                                                    EventProducer.getInstance().produceEvent(
                                                                            "agency_break_ordernumbersucced");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                } finally {
                                                                    waitDlg.closeWaitDialog();
                                                                }
                                                                break;
                                                            case 0x02:
                                                                waitDlg.closeWaitDialog();
                                                                GeneralUtil.showMyAlert(mContext, "提示", "下单出错");
                                                                break;
                                                            }
                                                            return false;
                                                        }
                                                    });

    /**
     * Adapter for the expandable penalty list; it starts empty and is filled once through
     * setTpInfos.
     */
    private class DetailAdapter extends BaseAdapter {
        private ArrayList<TpInformation> tpInfos = new ArrayList<>();

        /**
         * Replaces the list reference, without copying it, and redraws the rows.
         */
        public void setTpInfos(ArrayList<TpInformation> tpInfos) {
            this.tpInfos = tpInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tpInfos.size();
        }

        @Override
        public TpInformation getItem(int positon) {
            return tpInfos.get(positon);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TpInformation tpInfo = getItem(position);
            // Recycled row views are reused; a new row is inflated only when none is passed in.
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.op_tp_pay_item, null);
            }
            TextView tvArea = ViewHolder.get(view, R.id.tvArea);
            TextView tvViolationDateTime = ViewHolder.get(view, R.id.tvViolationDateTime);
            TextView tvAddress = ViewHolder.get(view, R.id.tvAddress);
            TextView tvPrincipal = ViewHolder.get(view, R.id.tvPrincipal);
            TextView tvCommission = ViewHolder.get(view, R.id.tvCommission);
            TextView tvLateFee = ViewHolder.get(view, R.id.tvLateFee);

            tvArea.setText(tpInfo.ViolationCity);
            // The violation time is parsed and reformatted to the standard date format before
            // display.
            tvViolationDateTime.setText(DateUtil.getDate_STANDARD(DateUtil.parseDate(tpInfo.ViolationDateTime)));
            tvAddress.setText(tpInfo.ViolationLocation);
            tvPrincipal.setText(GeneralUtil.cent2Yuan(tpInfo.PenaltyAmount));
            tvCommission.setText(GeneralUtil.cent2Yuan(tpInfo.Commission));
            // The late-fee column shows the late fee and the surcharge combined through
            // cent2YuanSum.
            tvLateFee.setText(GeneralUtil.cent2YuanSum(tpInfo.LateFee, tpInfo.Surcharge));

            return view;
        }

    }

    @Override
    protected void onFindDefaultAddress(UserAddress userAddress) {
        if (tvAddress != null) {
            postInfo.Address = userAddress.provinceName + userAddress.cityName + userAddress.districtName
                    + userAddress.address;
            postInfo.ContactName = userAddress.contactName;
            onAddressChange();
        }

    }

    @Override
    protected void onGetAddressFailed() {
        showViewStatus(false, isTicketOn);
    }

    @Override
    protected void onGetAddressSucceed(ArrayList<UserAddress> userAddressList) {
        showViewStatus(false, isTicketOn);

    }

}
