/*
 * Shows the user's orders in a pull-to-refresh list and opens a detail screen for the tapped
 * order. Every query sends service code 1033 with the stored UserId through a new SocketUtil. The
 * replies are read by handlerInitialData, which is passed to sendAndBack and treats message 0 as
 * waiting, 1 as a JSON reply and 2 as failure. A successful reply is parsed by getData into the
 * shared listMyOrders, which OrderAdapter renders and onItemClick reads by position. Pull-down
 * resets the requested count to 10 and load-more grows it by 10, so FLESH_TYPE must be set before
 * pullDownGetData runs.
 */
package com.zendeza.ccbad.pi.myorder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BasePullToRefreshActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.pullview.PullToRefreshLayout;
import com.zendeza.ccbad.myview.pullview.PullableListView;
import com.zendeza.ccbad.pi.wallet.PaymentDetailActivity;
import com.zendeza.ccbad.service.my_service.ServiceOrderDetailsActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row taps arrive in onItemClick because the activity registers itself as the list's listener,
 * while view clicks go to the overridden onClick.
 */
public class QryMyOrderActivity extends BasePullToRefreshActivity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = "QryMyOrderActivity";
    private final Context mContext = this;
    private SocketWaitingDlg waitDlg;
    private TextView tvNodatabg;
    private LinearLayout lnlyNoOrder;
    private PullableListView listView;
    private OrderAdapter adapter;

    /**
     * Number of orders requested as NeedCount. It starts at 10, grows by 10 per load-more, resets
     * to 10 on refresh, and drops to RealCount when the server reports fewer.
     */
    private int pageSize = 10;
    public static final int PAGE_LOAD_NUM = 10;

    /**
     * Merchant ids of the order types
     */
    public static final String CHID_TpOrder = "30658101";
    /**
     * These ids decide which detail activity onItemClick opens, and for CHID_O2OOrder also how a
     * completed row is styled in getView.
     */
    public static final String CHID_VtOrder = "30658102";
    public static final String CHID_AtOrder = "30658103";
    public static final String CHID_O2OOrder = "30658113";

    /**
     * A single list is shared by getData, the adapter and onItemClick. getData rebuilds its
     * contents in place, so the adapter keeps the same reference.
     */
    private final List<MyOrder> listMyOrders = new ArrayList<>();

    private final int UP_FRESH = 1, DOWN_FRESH = 2;
    /**
     * Holds UP_FRESH after a load-more and DOWN_FRESH after a refresh. It is 0 before either, and
     * pullDownGetData treats 0 like a refresh.
     */
    private int FLESH_TYPE = 0;
    /**
     * List size just before getData last replaced the rows; it is compared after parsing to tell
     * whether a load-more brought anything new.
     */
    private int lastOrderSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_order_list);// 设置界面布局
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // content view already in place.
        super.onCreate(savedInstanceState);

        lnlyNoOrder = (LinearLayout) findViewById(R.id.layout__no_data);
        tvNodatabg = (TextView) lnlyNoOrder.findViewById(R.id.tvNodatabg);

        listView = (PullableListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        setRightText("收支明细");
        setMiddleTitle("我的订单");

        // A new instance starts with an empty list, so the first load goes through initialData;
        // otherwise the existing rows are only rebound.
        if (listMyOrders.size() == 0) {
            Log.i(TAG, "initialData");
            initialData();
        } else {
            Log.i(TAG, "initailView");
            initailView();
        }
        setHasData(pullToRefreshLayout);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Any dialog id yields the same cancellable, indeterminate progress dialog.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("加载中...请稍候");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    private final Handler handlerInitialData = new Handler(
            new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    // Case 0 creates waitDlg once and shows it only if it is not already showing;
                    // case 1 carries the reply JSONObject in msg.obj; case 2 signals a failed
                    // query.
                    switch (msg.what) {
                        case 0:
                            if (waitDlg == null) {
                                waitDlg = new SocketWaitingDlg();
                            }
                            if (!waitDlg.isShowing()) {
                                waitDlg.showWaitDialog(mContext, "正在获取我的订单列表...",
                                        socketUtil);
                            }
                            break;

                        case 1:
                            // waitDlg is created in case 0, so this relies on message 0 having
                            // arrived first.
                            waitDlg.closeWaitDialog();
                            // refreshFinish gets 0 on success here and 1 on failure below, ending
                            // the pull gesture either way.
                            pullToRefreshLayout.refreshFinish(0);
                            JSONObject jsResp = (JSONObject) msg.obj;
                            processRespInitDataHandler(jsResp);
                            break;

                        case 2:
                            waitDlg.closeWaitDialog();
                            pullToRefreshLayout.refreshFinish(1);
                            GeneralUtil.showMyAlert(mContext, "提示", "查询订单列表失败");
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the Handler's own handleMessage run as well.
                    return false;
                }

            });
    private SocketUtil socketUtil;

    public void initialData() {

        // An empty stored UserId counts as logged out: the user is alerted and sent to the main
        // activity, and no query is made.
        String userId = CommonData.getString("UserId");
        if ("".equals(userId)) {
            GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
            GeneralUtil.startMainActivity(mContext);
        } else {

            String reqSerCode = "1033";
            // The first load sends only UserId, with no NeedCount.
            JSONObject jsParams = new JSONObject();
            try {
                jsParams.put("UserId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SocketUtil socketUtil = new SocketUtil();
            socketUtil.sendAndBack(reqSerCode, jsParams, handlerInitialData);
        }
    }

    public void pullDownGetData() {
        String userId = CommonData.getString("UserId");
        if ("".equals(userId)) {
            GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
            GeneralUtil.startMainActivity(mContext);
        } else {

            String reqSerCode = "1033";
            JSONObject jsParams = new JSONObject();
            try {
                // Loading more grows the page by 10, refreshing resets it
                if (FLESH_TYPE == UP_FRESH) {
                    // Example: after a refresh pageSize is 10, so two load-mores ask for 20 and
                    // then 30. If a reply had RealCount 13, pageSize became 13 and the next
                    // load-more asks for 23.
                    pageSize += 10;
                } else {
                    pageSize = 10;
                }
                Log.e("wlf", "pageSize:" + pageSize);
                jsParams.put("UserId", userId);
                jsParams.put("NeedCount", pageSize + "");
                Log.e("wlf", "NeedCount:" + pageSize);
                Log.i(TAG, "pageSize:" + pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SocketUtil socketUtil = new SocketUtil();
            socketUtil.sendAndBack(reqSerCode, jsParams, handlerInitialData);
        }
    }

    protected void processRespInitDataHandler(JSONObject jsResp) {
        // A null or empty reply is ignored, and the list and views stay as they were.
        if (jsResp == null || jsResp.length() == 0) {
            return;
        }

        String stateCode = jsResp.optString("StateCode");

        // Only StateCode 0000 counts as success; any other code is shown as the text returned by
        // StateCode.getState.
        if (stateCode.equalsIgnoreCase("0000")) {
            int realCount = jsResp.optInt("RealCount");

            // With no orders, the no-data layout becomes the list's empty view and gets its text.
            if (realCount == 0) {
                tvNodatabg.setText("没有数据");
                listView.setEmptyView(lnlyNoOrder);
            }
            // pageSize is capped at what the server actually has; for example, asking for 20 with
            // RealCount 13 leaves pageSize at 13.
            if (realCount < pageSize) {
                pageSize = realCount;
            }
            // A JSON error while parsing is only printed; initailView still redraws the list with
            // whatever rows were added.
            try {
                getData(jsResp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initailView();

        } else {
            GeneralUtil.showMyAlert(mContext, "提示",
                    StateCode.getState(stateCode));
        }
    }

    private void getData(JSONObject jsonObj) throws JSONException {
        // get, unlike opt, throws JSONException when AggrOrderList is absent, and the caller
        // catches it.
        JSONArray aggrOrderList = (JSONArray) jsonObj.get("AggrOrderList");

        List<MyOrder> tempListMyOrders = new ArrayList<>();
        // An empty array leaves the current rows and lastOrderSize untouched. A non-empty one
        // records the old size and then rebuilds the list from this reply alone.
        if (aggrOrderList.length() != 0) {
            lastOrderSize = listMyOrders.size();
            listMyOrders.clear();
        }

        for (int i = 0; i < aggrOrderList.length(); i++) {

            JSONObject oneOrder = (JSONObject) aggrOrderList.get(i);

            MyOrder myOrder = new MyOrder();
            myOrder.status = oneOrder.optString("Status");
            myOrder.amount = oneOrder.optString("Amount");
            myOrder.time = oneOrder.optString("Time");
            myOrder.mchId = oneOrder.optString("MchId");
            myOrder.date = oneOrder.optString("Date");
            String desc = oneOrder.optString("Desc");
            myOrder.OrderNo = oneOrder.optString("OrderNo");

            // The plate is the text between the first "(" and the first ")"; for example, "Fine
            // (AB123)" gives "AB123". A description without "(" leaves licensePlateNo unset.
            if (!desc.equals("") && desc.contains("(")) {
                // License plate number is given in brackets in the description
                myOrder.licensePlateNo = desc.substring(desc.indexOf("(") + 1,
                        desc.indexOf(")"));
            }
            myOrder.desc = desc;
            // Date and time are joined with no separator and later passed on as the
            // OrderCreateDateTime extra.
            myOrder.createDateTime = myOrder.date + myOrder.time;

            tempListMyOrders.add(myOrder);

        }

        listMyOrders.addAll(tempListMyOrders);

        // Example: 10 rows are shown and load-more asks for 20, but the reply still has 10. The
        // sizes match, so the toast says there is no more data.
        if (lastOrderSize == listMyOrders.size() && FLESH_TYPE == UP_FRESH) {
            showToast("没有更多数据了");
        }
    }

    /**
     * Maps status A to awaiting payment, B to paid and C to completed. Any other code gives an
     * empty label.
     */
    private String getStatus(String status) {

        String strStatus = "";
        if ("A".equals(status)) {
            strStatus = "等待付款";

        } else if ("B".equals(status)) {
            strStatus = "付款成功";

        } else if ("C".equals(status)) {
            strStatus = "交易完成";
        }
        return strStatus;
    }

    /**
     * Creates and attaches the adapter on first use, then redraws it from listMyOrders.
     */
    private void initailView() {

        if (adapter == null) {
            adapter = new OrderAdapter();
            listView.setAdapter(adapter);
        }

        if (listMyOrders != null) {
            adapter.notifyDataSetChanged();
        }

    }

    public class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listMyOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return listMyOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A recycled view is reused only when its id is lyOrder. Otherwise a new row is
            // inflated and its child views are cached in a ViewHolder set as the tag.
            if (convertView == null || convertView.getId() != R.id.lyOrder) {
                convertView = LayoutInflater.from(
                        getApplicationContext()).inflate(
                        R.layout.my_order_list_item, null);

                holder = new ViewHolder();

                holder.lyOrder = (LinearLayout) convertView
                        .findViewById(R.id.lyOrder);
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tvTitle);
                holder.tvAmount = (TextView) convertView
                        .findViewById(R.id.tvAmount);
                holder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
                holder.tvDateTime = (TextView) convertView
                        .findViewById(R.id.tvDateTime);
                holder.orderTypeShow = (TextView) convertView
                        .findViewById(R.id.tvOrderTypeShow);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (listMyOrders != null) {

                MyOrder myOrder = listMyOrders.get(position);
                String desc = myOrder.desc;
                holder.tvTitle.setText(desc);
                String amount = myOrder.amount;
                // An amount of exactly "0" is shown unsigned; every other amount gets a leading
                // minus in front of the GeneralUtil.cent2Yuan text.
                if (amount.equals("0")) {
                    holder.tvAmount.setText(GeneralUtil.cent2Yuan(amount)
                            + "元");
                } else {
                    holder.tvAmount.setText("-" + GeneralUtil.cent2Yuan(amount)
                            + "元");
                }

                holder.tvNote.setVisibility(View.GONE);

                // Only the date field is parsed and reformatted for display; the time field is not
                // shown.
                Date date = DateUtil.parseDate(myOrder.date);
                String dateString = DateUtil.getDate_STANDARD_DATE(date);

                holder.tvDateTime.setText(dateString);
                String status = myOrder.status;

                holder.orderTypeShow.setText(getStatus(status));

                // Styling is chosen per status: B gets the paid background and colors, C the done
                // background in gray, and A the unpaid background and colors.
                if ("B".equals(status)) {
                    holder.lyOrder.setBackgroundDrawable(getResources()
                            .getDrawable(
                                    R.drawable.bg_myorder_payed));
                    holder.tvDateTime.setTextColor(0xFFC1AA81);
                    holder.orderTypeShow.setTextColor(0xFFFDA77C);
                }

                if ("C".equals(status)) {
                    // A completed order whose merchant id is CHID_O2OOrder is drawn and labeled as
                    // paid, using status B, instead of as completed.
                    if (CHID_O2OOrder.equalsIgnoreCase(myOrder.mchId)) {
                        holder.lyOrder.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.bg_myorder_payed));
                        holder.tvDateTime.setTextColor(0xFFC1AA81);
                        holder.orderTypeShow.setTextColor(0xFFFDA77C);
                        holder.orderTypeShow.setText(getStatus("B"));
                    } else {
                        holder.lyOrder.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.bg_myorder_done));
                        holder.tvAmount
                                .setTextColor(getResources().getColor(
                                        R.color.gray));
                        holder.tvDateTime
                                .setTextColor(getResources().getColor(
                                        R.color.gray));
                        holder.orderTypeShow
                                .setTextColor(getResources().getColor(
                                        R.color.gray));
                    }
                }

                if ("A".equals(status)) {
                    holder.lyOrder.setBackgroundDrawable(getResources()
                            .getDrawable(
                                    R.drawable.bg_myorder_unpay));
                    holder.tvAmount.setTextColor(0xFFFC822A);
                    holder.tvDateTime.setTextColor(0xFF86A9AF);
                    holder.orderTypeShow.setTextColor(0xFF76B0C6);
                }
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views so that getView avoids findViewById on recycled rows.
     */
    public static class ViewHolder {
        LinearLayout lyOrder;
        TextView tvTitle;
        TextView tvAmount;
        TextView tvNote;
        TextView tvDateTime;
        TextView orderTypeShow;
    }

    @Override
    public void onClick(View v) {
        // lnlyBack closes this screen, lnlyAdd opens PaymentDetailActivity and then closes this
        // one, and the four layout ids return to the main activity on the named tab.
        switch (v.getId()) {

            case R.id.lnlyBack:
                finish();
                break;

            case R.id.lnlyAdd:
                GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, PaymentDetailActivity.class));
                finish();
                break;

            case R.id.layoutOwnerPay:
                GeneralUtil.startMainActivityFromTab(mContext,
                        "OwnerPay");
                break;

            case R.id.layoutDetection:
                GeneralUtil.startMainActivityFromTab(mContext,
                        "Detection");
                break;

            case R.id.layoutServices:
                GeneralUtil.startMainActivityFromTab(mContext,
                        "Services");
                break;

            case R.id.layoutAbout:
                GeneralUtil.startMainActivityFromTab(mContext,
                        "TrafficTools");
                break;

        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        super.onRefresh(pullToRefreshLayout);
        // Must be set before pullDownGetData, which reads it to reset pageSize to 10.
        FLESH_TYPE = DOWN_FRESH;
        pullDownGetData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        super.onLoadMore(pullToRefreshLayout);
        // UP_FRESH makes pullDownGetData add 10 to pageSize and lets getData report when nothing
        // new came back.
        FLESH_TYPE = UP_FRESH;
        pullDownGetData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        MyOrder myOrder = listMyOrders.get(position);

        String mchId = myOrder.mchId;
        String licensePlateNo = myOrder.licensePlateNo;
        String aggrOrderStatus = myOrder.status;
        String createDateTime = myOrder.createDateTime;

        Intent intent;
        // The merchant id is stored in CommonData on every tap, even when no detail screen matches
        // it.
        CommonData.putString("OrderMchId", mchId);

        // CHID_TpOrder, CHID_VtOrder and CHID_AtOrder send the same four extras to different
        // activities. CHID_O2OOrder passes only the order number, and any other merchant id opens
        // nothing.
        if (CHID_TpOrder.equalsIgnoreCase(mchId)) {

            intent = new Intent(mContext, QryTpOrderActivity.class);
            intent.putExtra("OrderMchId", mchId);
            intent.putExtra("OrderLicensePlateNo", licensePlateNo);
            intent.putExtra("OrderAggrOrderStatus", aggrOrderStatus);
            intent.putExtra("OrderCreateDateTime", createDateTime);
            startActivity(intent);

        } else if (CHID_VtOrder.equalsIgnoreCase(mchId)) {

            intent = new Intent(mContext, QryVtOrderActivity.class);
            intent.putExtra("OrderMchId", mchId);
            intent.putExtra("OrderLicensePlateNo", licensePlateNo);
            intent.putExtra("OrderAggrOrderStatus", aggrOrderStatus);
            intent.putExtra("OrderCreateDateTime", createDateTime);
            startActivity(intent);

        } else if (CHID_AtOrder.equalsIgnoreCase(mchId)) {

            intent = new Intent(mContext, QryAtOrderActivity.class);
            intent.putExtra("OrderMchId", mchId);
            intent.putExtra("OrderLicensePlateNo", licensePlateNo);
            intent.putExtra("OrderAggrOrderStatus", aggrOrderStatus);
            intent.putExtra("OrderCreateDateTime", createDateTime);
            startActivity(intent);

        } else if (CHID_O2OOrder.equalsIgnoreCase(mchId)) {
            intent = new Intent(mContext, ServiceOrderDetailsActivity.class);
            intent.putExtra("orderNo", myOrder.OrderNo);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (socketUtil != null)
            socketUtil.stopSocketThread();
        HandlerUtil.remove(handlerInitialData);
        super.onDestroy();
    }

}
