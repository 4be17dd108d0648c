/*
 * Shows the user's purchased services for one of two tabs in a pull-to-refresh expandable list.
 * Worker threads run the server calls and post each result to mHandler, which updates views and
 * the shared infos list. A pull-down replaces the list with the first page. A pull-up uses the
 * last row's date and order number as a cursor and appends the next page. The adapter holds the
 * same infos list, so each change is followed by refreshListView. A row's code button requests a
 * consume code, opens QrCodeActivity and remembers the row; queryServiceCardStatus later reloads
 * that row's counts in place.
 */
package com.zendeza.ccbad.service.my_service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BuyO2OServiceInfo;
import com.zendeza.ccbad.myview.MessageView;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.myview.pullview.PullToRefreshLayout;
import com.zendeza.ccbad.myview.pullview.PullableExpandableListView;
import com.zendeza.ccbad.server.cmd.SC1138QueryBuyO2OService;
import com.zendeza.ccbad.server.cmd.SC1139GenerateCode;
import com.zendeza.ccbad.server.cmd.SC1156QueryServiceCardStatus;
import com.zendeza.ccbad.service.service_card.CarwashMainActivity;
import com.zendeza.ccbad.service.service_card.ServiceDetailsActivity;
import com.zendeza.ccbad.service.service_card.ServiceShopActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.DensityUtils;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 *     desc   : 我的服务页面
 * </pre>
 */
public class MyServiceTabView extends LinearLayout implements PullToRefreshLayout.OnRefreshListener {
   /**
    * Tab value sent to the server query. It also picks the empty-list text and the paging cursor:
    * TAB_ONE pages by EndDate and any other value pages by BeginDate.
    */
   public static final String TAB_ONE = "1";
   public static final String TAB_TWO = "2";
   
   /**
    * Page size, passed as a string to the query command for both pull-down and pull-up requests.
    */
   private static final String PAGE_SIZE = "10";
   /**
    * Message codes for mHandler. Each worker thread posts exactly one code of its success/fail
    * pair.
    */
   public static final int PULL_DOWN_REFRESH_FAIL = 9;//刷新失败
   private static final int PULL_DOWN_REFRESH_SUCCESS = 8;//刷新成功
   private static final int PULL_UP_LOAD_SUCCESS = 16;//加载更成功
   private static final int PULL_UP_LOAD_FAIL = 17;//加载更多失败
   private static final int GET_QRCODE_SUCCESS = 18;//生成消费码成功
   private static final int GET_QRCODE_FAIL = 19;//生成消费码失败
   private static final int MSG_TIME_OUT = 20;//超时
   //更新服务卡状态
   private static final int QUERY_SERVICE_CARD_STATUS_SUCCESS = 21;
   private static final int QUERY_SERVICE_CARD_STATUS_FAIL = 22;
   private final Context mContext;
   private MyProgressDialog progressDialog;
   
   private PullToRefreshLayout pullToRefreshLayout;
   private PullableExpandableListView listView;
   private MessageView messageView;
   private ExlvAdapter adapter;
   private final List<BuyO2OServiceInfo> infos = new ArrayList<>();
   /**
    * Set inside the posted runnable, so manualRefresh starts its automatic first load only once
    * the runnable has run.
    */
   private boolean hasloadOnce = false;
   /**
    * The worker threads read this when they run. setTab must therefore come before a refresh for
    * that request to use the new tab.
    */
   public String TAB = TAB_ONE;
   /**
    * Group position of the row whose consume code was last generated. queryServiceCardStatus reads
    * it to choose the row to reload, and it stays 0 until a code succeeds.
    */
   private int update_card_position = 0;
   /**
    * The row object captured when the status query starts. The reply updates this same object even
    * if the list changed while the query ran.
    */
   private BuyO2OServiceInfo update_card_info;
   private OnDataChangeLisener onDataChangeLisener;
   
   /**
    * Callbacks fired from mHandler: onShowTabView before every handled message, and onHideTabView
    * after a failed pull-down.
    */
   public interface OnDataChangeLisener {
      void onShowTabView();
      
      void onHideTabView();
   }
   
   public void setOnDataChangeLisener(OnDataChangeLisener onDataChangeLisener) {
      this.onDataChangeLisener = onDataChangeLisener;
   }
   
   private void closeProgressDialog() {
      if (progressDialog != null) {
         progressDialog.close();
      }
   }
   
   /**
    * Shows the empty-state prompt. Setting state to 1 makes the button open CarwashMainActivity,
    * and the text differs by tab. With false it only hides the view. showNomal and the margin
    * reset undo what showMsgViewError changed.
    */
   private void showMsgView(boolean isShow) {
      messageView.showNomal();
      messageView.restoreImgViewMarginTop();
      if (isShow) {
         messageView.state = 1;
         if (TAB.equals(TAB_ONE)) {
            messageView.setMsg("您没有可消费服务，快去购买再来消费吧！");
            messageView.setBtnText("购买");
         } else {
            messageView.setMsg("您还没有购买任何服务，快去购买再来消费吧！");
            messageView.setBtnText("购买");
         }
         messageView.setVisibility(View.VISIBLE);
      } else {
         messageView.setVisibility(View.GONE);
      }
   }
   
   /**
    * State 0 makes a tap on the image or the button start a pull-down through refresh. The image
    * is moved down by 120 dp.
    */
   private void showMsgViewError(String errorMsg) {
      messageView.state = 0;
      messageView.setVisibility(View.VISIBLE);
      messageView.setBtnText("刷新");
      messageView.setBtnVisibility(GONE);
      messageView.setMsg(errorMsg);
      messageView.showNoNetWork();
      messageView.setImgViewMarginTop(DensityUtils.dp2Px(mContext, 120));
   }
   
   /**
    * Dispatches message-view clicks by view type and state. The image in state 0 refreshes, a
    * button in state 1 opens CarwashMainActivity, and a button in state 0 refreshes. Any other
    * combination does nothing.
    */
   private void refresh(View v) {
      if (v instanceof ImageView && messageView.state == 0) {
         pullToRefreshLayout.manualRefresh();
      } else if (v instanceof Button) {
         if (messageView.state == 1) {
            GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, CarwashMainActivity.class));
         } else if (messageView.state == 0) {
            pullToRefreshLayout.manualRefresh();
         }
      }
   }
   
   private void showToast(String msg) {
      // Appending an empty string turns a null message into the text "null" rather than passing
      // null to makeText.
      Toast.makeText(mContext, msg + "", Toast.LENGTH_SHORT).show();
   }
   
   public MyServiceTabView(Context context) {
      this(context, null);
   }
   
   public MyServiceTabView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.mContext = context;
      init();
   }
   
   public void setTab(String tab) {
      TAB = tab;
   }
   
   private void init() {
      // Inflates the layout into this LinearLayout, so the views looked up below are children of
      // this view.
      View view = View.inflate(mContext, R.layout.my_service_tab_view, this);
      pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
      listView = (PullableExpandableListView) view.findViewById(R.id.listView);
      messageView = (MessageView) view.findViewById(R.id.msgView);
      
      pullToRefreshLayout.setOnRefreshListener(this);
      initExlv();
      
      messageView.setClickCallBack(new MessageView.MsgViewClick() {
         
         @Override
         public void onBtnClick(View v) {
            refresh(v);
         }
      });
   }
   
   /**
    * 初始化exlv
    */
   private void initExlv() {
      // 默认开启时是右上角的箭头,设置成null去掉箭头，可以自己添加箭头资源
      listView.setDivider(null);
      listView.setChildDivider(null);
      listView.setGroupIndicator(null);
      adapter = new ExlvAdapter(infos, mContext);
      listView.setAdapter(adapter);
      //默认展开
      for (int i = 0; i < listView.getCount(); i++) {
         listView.expandGroup(i);
      }
   }
   
   public void manualRefresh() {
      // 在刚开始加载的时候，刷新
      if (!hasloadOnce) {
         // Posting defers the refresh to the view's message queue instead of running it during the
         // caller's current step.
         pullToRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
               hasloadOnce = true;
               pullToRefreshLayout.manualRefresh();
            }
         });
      }
   }
   
   /**
    * Redraws from the shared infos list and then expands every group, because each service is
    * drawn as a group header.
    */
   public void refreshListView() {
      adapter.notifyDataSetChanged();
      //默认展开
      for (int i = 0; i < listView.getCount(); i++) {
         listView.expandGroup(i);
      }
   }
   
   @Override
   public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
      getPullDownDataFromServer();
   }
   
   @Override
   public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
      // The last loaded row is the paging cursor for the next page.
      int size = infos.size();
      if (size > 0) {
         BuyO2OServiceInfo info = infos.get(size - 1);
         String dataExpr;
         if (TAB.equals(TAB_ONE)) {
            // If the last row has EndDate E and OrderNo N, tab one sends EndDate>='E';Orderno='N'.
            // Tab two sends the same form built from BeginDate with <=.
            dataExpr = "EndDate>='" + info.EndDate + "';Orderno='" + info.OrderNo + "'";
         } else {
            dataExpr = "BeginDate<='" + info.BeginDate + "';Orderno='" + info.OrderNo + "'";
         }
         getPullUpDataFromServer(dataExpr);
      } else {
         // With no rows there is no cursor, so the empty expression asks for the same first page a
         // pull-down would.
         getPullUpDataFromServer("");
      }
   }
   
   public void getPullDownDataFromServer() {
      
      // Runs the query off the UI thread. Success posts the filled result list and failure posts
      // the state code, and only mHandler touches infos.
      new Thread() {
         public void run() {
            String userId = CommonData.getString(Vars.UserId.name());
            List<BuyO2OServiceInfo> result = new ArrayList<BuyO2OServiceInfo>();
            // An empty data expression requests the first page; exec fills result with the
            // returned rows.
            String scode = SC1138QueryBuyO2OService.exec(userId, TAB, PAGE_SIZE, "", result);
            if (StateCode.isSuccess(scode)) {
               mHandler.obtainMessage(PULL_DOWN_REFRESH_SUCCESS, result).sendToTarget();
            } else {
               mHandler.obtainMessage(PULL_DOWN_REFRESH_FAIL, scode).sendToTarget();
            }
            
         }
      }.start();
   }
   
   public void getPullUpDataFromServer(final String dataExpr) {
      
      new Thread() {
         public void run() {
            String userId = CommonData.getString(Vars.UserId.name());
            List<BuyO2OServiceInfo> result = new ArrayList<>();
            // Same query as the pull-down, with dataExpr selecting the page after the cursor row.
            String scode = SC1138QueryBuyO2OService.exec(userId, TAB, PAGE_SIZE, dataExpr, result);
            if (StateCode.isSuccess(scode)) {
               mHandler.obtainMessage(PULL_UP_LOAD_SUCCESS, result).sendToTarget();
            } else {
               mHandler.obtainMessage(PULL_UP_LOAD_FAIL, scode).sendToTarget();
            }
            
         }
      }.start();
   }
   
   private void getConsumedCode(final String orderNo, final String serviceId, final int position) {
      
      // The dialog is created and shown only while none has been created yet. closeProgressDialog
      // closes it but keeps the reference.
      if (progressDialog == null) {
         progressDialog = new MyProgressDialog(mContext);
         progressDialog.setMessage("正在生成消费码...");
         progressDialog.show();
      }
      new Thread() {
         public void run() {
            String userId = CommonData.getString(Vars.UserId.name());
            BuyO2OServiceInfo.ConsumeCodeInfo info = new BuyO2OServiceInfo.ConsumeCodeInfo();
            String scode = SC1139GenerateCode.exec(userId, orderNo, serviceId, info);
            if (StateCode.isSuccess(scode)) {
               // The group position travels with the code so that the success handler can record
               // which row to reload later.
               info.GroupPosition = position;
               mHandler.obtainMessage(GET_QRCODE_SUCCESS, info).sendToTarget();
            } else {
               mHandler.obtainMessage(GET_QRCODE_FAIL, scode).sendToTarget();
            }
         }
      }.start();
   }
   
   /**
    * 查询服务卡
    */
   public void queryServiceCardStatus() {
      // Does nothing when the list is empty or the stored position is past its end, for example
      // after a refresh shortened the list.
      if (infos.size() > 0 && update_card_position < infos.size()) {
         final BuyO2OServiceInfo o2oServiceInfo = infos.get(update_card_position);
         update_card_info = o2oServiceInfo;
         new Thread() {
            @Override
            public void run() {
               SC1156QueryServiceCardStatus.SC1156Result ret = SC1156QueryServiceCardStatus.exec(CommonData.getString(Vars.UserId.name()),
                     o2oServiceInfo.OrderNo);
               if (StateCode.isSuccess(ret.StateCode)) {
                  mHandler.obtainMessage(QUERY_SERVICE_CARD_STATUS_SUCCESS, ret).sendToTarget();
               } else {
                  mHandler.obtainMessage(QUERY_SERVICE_CARD_STATUS_FAIL).sendToTarget();
               }
            }
         }.start();
      }
   }
   
   /**
    * Built without a Looper argument, so it uses the looper of the thread that constructs this
    * view, and the worker threads post here to reach views and infos. Returning false lets the
    * Handler's own handleMessage run as well, which does nothing for a plain Handler.
    */
   private final Handler mHandler = new Handler(new Handler.Callback() {
      
      @Override
      public boolean handleMessage(Message msg) {
         // Every message, success or failure, shows the tab first.
         if (onDataChangeLisener != null) {
            onDataChangeLisener.onShowTabView();
         }
         switch (msg.what) {
         case PULL_DOWN_REFRESH_SUCCESS:
            
            // A successful pull-down replaces the whole list. The empty prompt appears only if no
            // rows came back.
            if (msg.obj != null) {
               infos.clear();
               infos.addAll((List<BuyO2OServiceInfo>) msg.obj);
               refreshListView();
            }
            if (infos.size() < 1) {
               showMsgView(true);
            } else {
               showMsgView(false);
            }
            pullToRefreshLayout.refreshFinish(0);
            break;
         case PULL_DOWN_REFRESH_FAIL:
            if (onDataChangeLisener != null) {
               onDataChangeLisener.onHideTabView();
            }
            
            pullToRefreshLayout.refreshFinish(1);
            if (msg.obj != null) {
               // The code 3311 shows the network message in the error view. For other codes the
               // full error view appears only when the list is empty; otherwise a toast keeps the
               // current rows visible.
               if (((String) msg.obj).equals("3311")) {
                  showMsgViewError("网络异常,请保持网络畅通！");
               } else {
                  if (infos.size() < 1) {
                     showMsgViewError(StateCode.getState((String) msg.obj) + "错误");
                  } else {
                     showToast(StateCode.getState((String) msg.obj) + "错误");
                  }
               }
            }
            break;
         case PULL_UP_LOAD_SUCCESS:
            if (msg.obj != null) {
               List<BuyO2OServiceInfo> newDatas = (List<BuyO2OServiceInfo>) msg.obj;
               if (newDatas != null) {
                  // An empty page means the cursor reached the end, so the list is left unchanged.
                  if (newDatas.size() == 0) {
                     showToast("没有更多数据了");
                  } else {
                     infos.addAll(newDatas);
                     refreshListView();
                  }
               }
            }
            
            pullToRefreshLayout.loadmoreFinish(0);
            break;
         case PULL_UP_LOAD_FAIL:
            pullToRefreshLayout.loadmoreFinish(1);
            if (msg.obj != null) {
               // For codes other than 3311, a failed page load only shows a toast and keeps the
               // loaded rows.
               if (((String) msg.obj).equals("3311")) {
                  showMsgViewError("网络异常,请保持网络畅通！");
               } else {
                  showToast(StateCode.getState((String) msg.obj) + "错误");
               }
            }
            break;
         
         case GET_QRCODE_SUCCESS:
            
            if (msg.obj != null) {
               BuyO2OServiceInfo.ConsumeCodeInfo info = (BuyO2OServiceInfo.ConsumeCodeInfo) msg.obj;
               Intent intent = new Intent(mContext, QrCodeActivity.class);
               intent.putExtra("QRCODE", info.Code);
               GeneralUtil.startActivityWithAnimIn(mContext, intent);
               // Recorded so that a later queryServiceCardStatus reloads this row.
               update_card_position = info.GroupPosition;
            }
            closeProgressDialog();
            break;
         
         case GET_QRCODE_FAIL:
            
            closeProgressDialog();
            String scode = (String) msg.obj;
            // The code 9051 shows a toast and runs a full pull-down to reload the counts. Any
            // other failure, including a null code, shows only the generic toast.
            if (!TextUtils.isEmpty(scode) && scode.equals("9051")) {
               showToast("没有可消费数量！");
               getPullDownDataFromServer();
            } else {
               showToast("生成消费码失败");
            }
            break;
         
         case QUERY_SERVICE_CARD_STATUS_SUCCESS:
            
            if (msg.obj != null && update_card_info != null && infos.contains(update_card_info)) {
               SC1156QueryServiceCardStatus.SC1156Result ret = (SC1156QueryServiceCardStatus.SC1156Result) msg.obj;
               // The row is updated in place. The adapter shares the infos list, so the new counts
               // appear after refreshListView. Only the queried row is updated, and only while it
               // is still in the list.
               BuyO2OServiceInfo o2oServiceInfo = update_card_info;
               o2oServiceInfo.UsedNum = ret.UsedNum;
               o2oServiceInfo.Number = ret.Count;
               o2oServiceInfo.OvertimeNum = ret.OvertimeNum;
               refreshListView();
            }
            break;
         
         case QUERY_SERVICE_CARD_STATUS_FAIL:
            showToast("刷新数据失败，请重试！");
            break;
         default:
            break;
         }
         return false;
         
      }
   });
   
   /**
    * Maps each BuyO2OServiceInfo to one group row with no children. It holds the same list object
    * as infos, so changes the handler makes appear after notifyDataSetChanged.
    */
   private class ExlvAdapter extends BaseExpandableListAdapter {
      private final List<BuyO2OServiceInfo> serviceInfos;
      private final Context mContext;
      
      public ExlvAdapter(List<BuyO2OServiceInfo> serviceInfos, Context mContext) {
         this.serviceInfos = serviceInfos;
         this.mContext = mContext;
      }
      
      @Override
      public int getGroupCount() {
         return serviceInfos == null ? 0 : serviceInfos.size();
      }
      
      @Override
      public int getChildrenCount(int groupPosition) {
         if (groupPosition >= serviceInfos.size()) {
         }
         // Groups report no children, so the list consists only of group header rows.
         return 0;
      }
      
      @Override
      public Object getGroup(int groupPosition) {
         return serviceInfos.get(groupPosition);
      }
      
      @Override
      public Object getChild(int groupPosition, int childPosition) {
         return childPosition;
      }
      
      @Override
      public long getGroupId(int groupPosition) {
         return groupPosition;
      }
      
      @Override
      public long getChildId(int groupPosition, int childPosition) {
         return childPosition;
      }
      
      @Override
      public boolean hasStableIds() {
         // Ids are plain positions, which shift when rows are inserted, so the list is told not to
         // treat them as stable.
         return false;
      }
      
      @Override
      public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
         
         // Reuses a recycled row when one is given. Each text and listener below is therefore set
         // again for the current item.
         if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.my_service_tab_view_group_item, null);
         }
         TextView tvCardName = ViewHolder.get(convertView, R.id.tvCardName);
         TextView tvNote = ViewHolder.get(convertView, R.id.tvNote);
         TextView tvValidity = ViewHolder.get(convertView, R.id.tvValidity);
         TextView tvCanConsumed = ViewHolder.get(convertView, R.id.tvCanConsumed);
         TextView hasConsumed = ViewHolder.get(convertView, R.id.hasConsumed);
         View bottom_line = ViewHolder.get(convertView, R.id.group_bottom_line);
         bottom_line.setVisibility(View.VISIBLE);
         
         Button btnShop = ViewHolder.get(convertView, R.id.btnShop);
         Button btnQrcode = ViewHolder.get(convertView, R.id.btnQrcode);
         
         final BuyO2OServiceInfo info = (BuyO2OServiceInfo) getGroup(groupPosition);
         tvCardName.setText(info.Name);
         
         String note;
         // The name width limit is 3 ems narrower when the longer off-shelf note is shown.
         int maxEms = DensityUtils.dp2Px(mContext, 4);
         int startLen = 0;
         if (!info.isCanBuy()) {
            note = "(已下架)（" + info.Number + "）";
            // 5 is the length of the off-shelf prefix before the full-width bracket, so the
            // coloring starts after the prefix.
            startLen = 5;
            tvCardName.setMaxEms(maxEms);
         } else {
            note = "（" + info.Number + "）";
            tvCardName.setMaxEms(maxEms + 3);
         }
         tvNote.setText(note);
         // Colors the count inside the brackets differently from the rest of the note;
         // cardNameColorStyle shows the offsets.
         cardNameColorStyle(startLen, tvNote, info.Number);
         
         Date date = DateUtil.parseDate(info.EndDate);
         // Only an EndDate that parses is shown, formatted as year-month-day.
         if (date != null) {
            tvValidity.setText(DateUtil.formatDate(date, "yyyy-MM-dd"));
         }
         tvCanConsumed.setText("可消费（" + getCanConsumedCount(info) + "）");
         hasConsumed.setText("已消费（" + NumberUtil.toInt(info.UsedNum) + "）");
         convertView.setClickable(true);
         convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(mContext, ServiceDetailsActivity.class);
               intent.putExtra("ServiceId", info.ServiceId);
               GeneralUtil.startActivityWithAnimIn(mContext, intent);
            }
         });
         // When nothing is left to consume, a positive OvertimeNum selects the expired toast and
         // otherwise the used-up toast. Both cases get the same overtime background.
         if (getCanConsumedCount(info) <= 0) {
            // An empty OvertimeNum is stored back as "0" so that parseInt does not throw for it.
            if (TextUtils.isEmpty(info.OvertimeNum)) {
               info.OvertimeNum = "0";
            }
            if (Integer.parseInt(info.OvertimeNum) > 0) {//已过期
               btnQrcode.setBackgroundResource(R.drawable.overtime_shape);
               btnQrcode.setOnClickListener(new OnClickListener() {
                  
                  @Override
                  public void onClick(View v) {
                     showToast("该服务已过有效期，不能再使用！");
                  }
               });
            } else {//消费完(该服务可能被下架)
               btnQrcode.setBackgroundResource(R.drawable.overtime_shape);
               btnQrcode.setOnClickListener(new OnClickListener() {
                  
                  @Override
                  public void onClick(View v) {
                     showToast("没有可消费数量！");
                  }
               });
            }
         } else {//有可消费数量(该服务可能被下架)
            btnQrcode.setBackgroundResource(R.drawable.btn_service_generate_qrcode_selector);
            btnQrcode.setOnClickListener(new OnClickListener() {
               
               @Override
               public void onClick(View v) {
                  // The count is checked again at click time because the row's numbers can change
                  // after binding, for example after a status reload.
                  if (getCanConsumedCount(info) > 0) {
                     // groupPosition is captured at bind time and becomes update_card_position
                     // once the code is generated.
                     getConsumedCode(info.OrderNo, info.ServiceId, groupPosition);
                  } else {
                     showToast("没有可消费数量！");
                  }
               }
            });
         }
         
         btnShop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
               Intent intent = new Intent(mContext, ServiceShopActivity.class);
               intent.putExtra("ServiceId", info.ServiceId);
               intent.putExtra("ServiceName", info.Name);
               intent.putExtra("ServiceStatus", info.isCanBuy());
               GeneralUtil.startActivityWithAnimIn(mContext, intent);
               
            }
         });
         
         return convertView;
      }
      
      @Override
      public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                               ViewGroup parent) {
         
         if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.my_service_tab_view_child_item, null);
         }
         return convertView;
      }
      
      @Override
      public boolean isChildSelectable(int groupPosition, int childPosition) {
         return false;
      }
      
      /**
       * Colors the text from 0 to i, then i+1 to end, then end to the text's end, where end is i
       * plus the number's length plus one. For "（5）" with i=0: end=2, so "5" at 1..2 gets the
       * second color and "）" gets the first. For "(已下架)（12）" with i=5: the prefix at 0..5 gets the
       * first color, "12" at 6..8 the second, and "）" at 8..9 the first.
       */
      private void cardNameColorStyle(int i, TextView tv, String num) {
         try {
            int textLen = tv.getText().toString().trim().length();
            int paramLen = num.length() + 1;
            int start = i;
            int end = paramLen + start;
            SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString().trim());
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#3a3a3a")), 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5600")), start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#3a3a3a")), end, textLen,
                  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色
            tv.setText(style);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * 获取可消费数量
    */
   private int getCanConsumedCount(BuyO2OServiceInfo info) {
      // Remaining count is Number minus OvertimeNum minus UsedNum. For example, 10 - 2 - 3 = 5.
      int canConsumedNum = 0;
      try {
         int NumberNum = NumberUtil.toInt(info.Number);
         int OvertimeNum = NumberUtil.toInt(info.OvertimeNum);
         int UsedNum = NumberUtil.toInt(info.UsedNum);
         canConsumedNum = NumberNum - OvertimeNum - UsedNum;
         // Clamped so the row and the button checks never see a negative count. For example, 3 - 2
         // - 4 gives 0.
         if (canConsumedNum < 0) canConsumedNum = 0;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return canConsumedNum;
   }
   
   /**
    * Closes any open dialog and passes mHandler to HandlerUtil.remove.
    */
   public void release() {
      closeProgressDialog();
      HandlerUtil.remove(mHandler);
   }
}
