/*
 * Shows a summary of a service card purchase built from intent extras, then places the order and
 * opens the cashier desk. onCreate wires the views and calls initData, which parses the card info
 * JSON, fills the header views and builds four rows for OrderDetailAdapter. The pay button calls
 * gotoPay, which runs the SC1141 request on a worker thread and posts BEGIN_SEND_ORDER and
 * SEND_ORDER_FINISHED to handler. On the main thread, handler shows and closes the waiting dialog
 * and then either starts CashierDeskActivity or shows the error for the state code.
 * serviceCardInfo and buyCount are set in initData and later read by the gotoPay thread.
 */
package com.zendeza.ccbad.service.service_card;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.CashierDeskActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.ServiceCardInfo;
import com.zendeza.ccbad.server.cmd.SC1141PlaceAnServerCardOrder;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.ViewHolder;
import com.zendeza.ccbad.util.VolleyWrap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单页面
 * @deprecated
 */
@Deprecated
public class ConfirmOrderActivity extends BaseGenActivity
{
	private ImageView ivCardImage;
	private TextView tvCardName, tvValidity, tvCountAll, tvPrice;
	private ListView lvOrderDetail;
	private Button btnGotoPay;
	
	private OrderDetailAdapter adapter;
	
	private SocketWaitingDlg waitingDlg;
	
	public static final String BUY_COUNT_KEY = "com.zendeza.ccbad.service.service_card.ConfirmOrderActivity.BUY_COUNT_KEY",
			BOUND_CAR_NO_KEY = "com.zendeza.ccbad.service.service_card.ConfirmOrderActivity.BOUND_CAR_NO_KEY",
			BOUND_PHONE_NO_KEY = "com.zendeza.ccbad.service.service_card.ConfirmOrderActivity.BOUND_PHONE_NO_KEY",
			TOTAL_AMOUNT_KEY = "com.zendeza.ccbad.service.service_card.ConfirmOrderActivity.TOTAL_AMOUNT_KEY",
			VALIDITY_KEY = "com.zendeza.ccbad.service.service_card.ConfirmOrderActivity.validity";
	
	private ServiceCardInfo serviceCardInfo;
	
	private static final int BEGIN_SEND_ORDER = 1;
	private static final int SEND_ORDER_FINISHED = 3;
	
	/**
	 * Messages reach this callback on the thread that created the Handler, which is the thread
	 * that constructs the activity. Returning false lets the Handler's own handleMessage run
	 * afterwards.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg != null)
			{
				switch(msg.what)
				{
				case BEGIN_SEND_ORDER:
					waitingDlg.showWaitDialog(context, "正在提交订单", null);
					break;
				case SEND_ORDER_FINISHED:
					waitingDlg.closeWaitDialog();
					// A null result closes the dialog and does nothing else, so the user stays on
					// this screen.
					if(msg.obj != null)
					{
						SC1141PlaceAnServerCardOrder.SC1141Result result = (SC1141PlaceAnServerCardOrder.SC1141Result)msg.obj;
						// Only code "0000" counts as success. Any other code is passed to
						// StateCode.showStateAlert.
						if(result.Scode.equals("0000"))
						{
							Intent intent = new Intent(context,CashierDeskActivity.class);
							if(serviceCardInfo != null) intent.putExtra("OrderDesc", serviceCardInfo.ServiceCardName);
							intent.putExtra("ServiceType", "preferential service");
							// Joins the order number and the amount with a comma. For example,
							// order "A12" with amount "500" gives "A12,500".
							intent.putExtra("CashierDeskListOrderNoAmount", result.OrderNo+","+result.Amount);
							intent.putExtra("CashierDeskPayAmount", result.Amount);
							intent.putExtra("Cost", "0");
							startActivity(intent);
						}
						else
						{
							StateCode.showStateAlert(context, result.Scode);
						}
					}
					break;
				}
			}
			
			return false;
		}
	});
	
	private String buyCount, lpno, phoneNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_service_confirm_order);
		
		super.onCreate(savedInstanceState);
		
		waitingDlg = new SocketWaitingDlg();
		
		ivCardImage = (ImageView) findViewById(R.id.ivCardImage);
		tvCardName = (TextView) findViewById(R.id.tvCardName);
		tvValidity = (TextView) findViewById(R.id.tvValidity);
		tvCountAll = (TextView) findViewById(R.id.tvCountAll);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		lvOrderDetail = (ListView) findViewById(R.id.lvOrderDetail);
		btnGotoPay = (Button) findViewById(R.id.btnGotoPay);
		
		adapter = new OrderDetailAdapter();
		lvOrderDetail.setAdapter(adapter);
		
		btnGotoPay.setOnClickListener(this);
		
		setMiddleTitle("确认订单");
		setLineVisibility(View.GONE);
		
		initData();
	}
	
	private void initData()
	{
		Bundle bundle = getIntent().getExtras();
		
		// With no extras, no view is filled and serviceCardInfo, buyCount, lpno and phoneNo all
		// stay null.
		if(bundle != null)
		{
			String info = bundle.getString("com.zendeza.ccbad.service.service_card.BuyServiceActivity.INFO");
			if(info != null)
				serviceCardInfo = GsonTool.fromJson(info, ServiceCardInfo.class);
			
			// Falls back to an empty ServiceCardInfo when the extra is absent or parsing yields
			// null, so the field reads below have an object to use.
			if(serviceCardInfo == null)
				serviceCardInfo = new ServiceCardInfo();
			
			VolleyWrap volleyWrap = new VolleyWrap(this, new File("/ccbad/imageCache"));
			// The same icon drawable is used both while the image loads and when loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					ivCardImage, R.drawable.icon, R.drawable.icon);
			volleyWrap.getmImageLoader().get(serviceCardInfo.ImageUrl, listener);
			
			tvCardName.setText(serviceCardInfo.ServiceCardName);
			
			String validity = bundle.getString(VALIDITY_KEY);
			tvValidity.setText(validity);
			
			long temp = NumberUtil.toLong(serviceCardInfo.CountAll);
			// A negative count is clamped to zero, so -3 is shown as "0".
			if(temp < 0) temp = 0;
			tvCountAll.setText(temp+"");
			
			tvPrice.setText("￥"+GeneralUtil.cent2Yuan(serviceCardInfo.Price));
			
			// Stored in fields because gotoPay sends buyCount to the server later. lpno and
			// phoneNo are only shown in the rows.
			buyCount = bundle.getString(BUY_COUNT_KEY);
			lpno = bundle.getString(BOUND_CAR_NO_KEY);
			phoneNo = bundle.getString(BOUND_PHONE_NO_KEY);
			String totalAmount = bundle.getString(TOTAL_AMOUNT_KEY);
			
			List<AdapterData> dataList = new ArrayList<AdapterData>();
			String colorStr = "#000000";
			// The first three rows use black text. The amount row uses red, bold text.
			dataList.add(addData("购买数量", buyCount+"张", colorStr, false));
			dataList.add(addData("绑定车辆", lpno, colorStr, false));
			dataList.add(addData("绑定手机", phoneNo, colorStr, false));
			dataList.add(addData("应付金额(含优惠)", "￥"+GeneralUtil.cent2Yuan(totalAmount), "#e91f15", true));
			
			adapter.setData(dataList);
			adapter.notifyDataSetChanged();
		}
	}
	
	private AdapterData addData(String leftText, String rightText, String rightTextColor, boolean isRightTextBold)
	{
		AdapterData data = new AdapterData();
		data.LeftText = leftText;
		data.RightText = rightText;
		data.RightTextColor = rightTextColor;
		data.IsRightTextBold = isRightTextBold;
		return data;
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnGotoPay:
			gotoPay();
			break;
		}
		
		// Every click is passed on to the base class after the pay case has been handled.
		super.onClick(v);
	}
	
	private void gotoPay()
	{
		// The request runs off the main thread. The handler messages carry its start and its
		// result back to the main thread.
		new Thread()
		{
			public void run()
			{
				handler.sendEmptyMessage(BEGIN_SEND_ORDER);
				
				// The user id is read from CommonData under the Vars.UserId name. The service id
				// and buyCount come from initData.
				SC1141PlaceAnServerCardOrder.SC1141Result result = SC1141PlaceAnServerCardOrder.exec(CommonData
						.getString(Vars.UserId.name()), serviceCardInfo.ServiceId,
						buyCount);
				
				handler.obtainMessage(SEND_ORDER_FINISHED, result).sendToTarget();
			};
		}.start();
	}
	
	private class AdapterData
	{
		/**
		 * Defaults apply to any field that addData leaves unset.
		 */
		public String LeftText = "", RightText = "", RightTextColor = "#000000";
		public boolean IsRightTextBold = false;
	}
	
	private class OrderDetailAdapter extends BaseAdapter
	{
		private List<AdapterData> datas = new ArrayList<AdapterData>();
		
		/**
		 * A null list keeps the current rows. Callers must call notifyDataSetChanged themselves,
		 * as initData does.
		 */
		public void setData(List<AdapterData> newDatas)
		{
			if(newDatas != null)
			{
				datas.clear();
				datas.addAll(newDatas);
			}
		}
		
		@Override
		public int getCount()
		{
			return datas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return datas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = View.inflate(context,R.layout.layout_buy_service_order_item,null);
			}
			
			AdapterData data = datas.get(position);
			
			TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tvName),
					tvValue = (TextView) ViewHolder.get(convertView, R.id.tvValue);
			
			tvName.setText(data.LeftText);
			tvValue.setText(data.RightText);
			// Color.parseColor throws IllegalArgumentException if the color string cannot be
			// parsed.
			tvValue.setTextColor(Color.parseColor(data.RightTextColor));
			
			TextPaint tp = tvValue.getPaint();
			
			// Set on every bind because rows are recycled. Without it, a row reusing the bold
			// amount row's view would stay bold.
			tp.setFakeBoldText(data.IsRightTextBold);
			
			return convertView;
		}
	}
}
