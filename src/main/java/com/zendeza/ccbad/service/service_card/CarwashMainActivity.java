/*
 * Shows the list of washing and maintenance service cards. It fetches the cards on a worker thread
 * and posts the outcome as a message. handleMsg copies the cards into serviceCardInfos on the UI
 * thread and switches between the list and a no-data view. Tapping the no-data view runs the fetch
 * again. CarwashListAdapter binds each card to a row. The row opens the details screen, its buy
 * button opens BuyServiceActivity (forcing login), and its shop button opens the shop list. The
 * top-right button opens the user's own services, also forcing login.
 */
package com.zendeza.ccbad.service.service_card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.ServiceCardInfo;
import com.zendeza.ccbad.server.cmd.SC1134QueryServiceCard;
import com.zendeza.ccbad.service.BaseServiceActivity;
import com.zendeza.ccbad.service.my_service.MyServiceMainActivity;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.ViewHolder;
import com.zendeza.ccbad.util.VolleyWrap;

import java.util.ArrayList;

/**
 * 洗车保养首页
 * 
 */
public class CarwashMainActivity extends BaseServiceActivity {
	/**
	 * Intent extra keys used when starting the detail and shop screens from a row.
	 */
	public static final String SERVICEID = "ServiceId";
	public static final String SERVICE_NAME = "ServiceName";
	public static final String SERVICE_STATUS = "ServiceStatus";

	private ListView listView;
	private CarwashListAdapter adapter;
	private VolleyWrap volleyWrap;
	/**
	 * Replaced on the UI thread with the list the query filled on the worker thread. The adapter
	 * reads it on the UI thread.
	 */
	private final ArrayList<ServiceCardInfo> serviceCardInfos = new ArrayList<ServiceCardInfo>();

	/**
	 * Message codes for the three outcomes of the background query.
	 */
	private static final int MSG_GET_DATA_SUCCEED = 0x100;
	private static final int MSG_GET_DATA_FAILED = 0x101;
	private static final int MSG_GET_DATA_NETWORK_ERROR = 0x102;

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case MSG_GET_DATA_SUCCEED:
			serviceCardInfos.clear();
			// msg.obj is the list the worker thread filled. It is copied into the adapter's own
			// list before notifyDataSetChanged.
			serviceCardInfos.addAll((ArrayList<ServiceCardInfo>) msg.obj);
			// A successful but empty result counts as "coming soon", with its own icon, rather
			// than as an error.
			if (serviceCardInfos.size() == 0) {
				// 无数据
				setNoDataIcon(R.drawable.ic_carwatch_offline);
				setNoData(listView, "即将上线");
			} else {
				setHasData(listView);
				adapter.notifyDataSetChanged();
			}
			break;
		case MSG_GET_DATA_FAILED:
			// 无数据
			setNoDataIcon(R.drawable.wu);
			// A null text leaves the no-data view's default message in place.
			setNoData(listView, null);
			showToast("获取数据失败");
			break;
		case MSG_GET_DATA_NETWORK_ERROR:
			// 无数据
			setNoDataIcon(R.drawable.wu);
			setNoData(listView, "网络异常,请保持网络畅通！");
			showToast("网络故障");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_carwash_main);
		super.onCreate(savedInstanceState);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new CarwashListAdapter();

		listView.setAdapter(adapter);

		setMiddleTitle("洗车保养");
		setLineVisibility(View.INVISIBLE);
		setRightText("我的服务");
		setRightImageSrc(R.drawable.ic_service_normal);

		// The list stays visible while the first load runs; only a failure or an empty result
		// replaces it.
		setHasData(listView);
		initData();
	}

	private void initData() {
		getDataFromServer();
	}

	/**
	 * Tapping the no-data placeholder retries the whole fetch.
	 */
	@Override
	protected void onNoDataViewClick(View v) {
		initData();
	}

	private void getDataFromServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendOperationMsgStart("正在加载中...");
				SC1134QueryServiceCard query = new SC1134QueryServiceCard();
				// Besides returning the state code, the call fills infos, which the UI thread
				// copies into serviceCardInfos.
				ArrayList<ServiceCardInfo> infos = new ArrayList<ServiceCardInfo>();
				// The query is called with an empty first argument. The returned state code
				// decides which message is posted.
				String ret = query.exec("", infos);
				Log.e("wlf", "1134接口结果：" + ret);
				if (!TextUtils.isEmpty(ret)) {
					// "0000" means success and "3311" a network failure. Any other code, or an
					// empty one, is treated as a general failure.
					if (ret.equals("0000")) {
						sendMsg(MSG_GET_DATA_SUCCEED, infos);
					} else if (ret.equals("3311")) {
						// 网络异常
						sendMsg(MSG_GET_DATA_NETWORK_ERROR);
					} else {
						sendMsg(MSG_GET_DATA_FAILED);
					}
				} else {
					sendMsg(MSG_GET_DATA_FAILED);
				}
				// The progress end is posted after the result message, so the progress indicator
				// covers the whole query.
				sendOperationMsgEnd();
			}
		}).start();
	}

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		GeneralUtil.startActivityForceUserLoginWithAnimIn(context, new Intent(
				context, MyServiceMainActivity.class));
	}

	class CarwashListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return serviceCardInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceCardInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since the cards carry no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field and listener below is set again on each bind.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_service_carwash, null);
			}
			ImageView ivImg = ViewHolder.get(convertView, R.id.ivImg);
			TextView tvCardName = ViewHolder.get(convertView, R.id.tvCardName);
			TextView tvValidity = ViewHolder.get(convertView, R.id.tvValidity);
			TextView tvCountAll = ViewHolder.get(convertView, R.id.tvCountAll);
			TextView tvPrice = ViewHolder.get(convertView, R.id.tvPrice);
			Button btnBuy = ViewHolder.get(convertView, R.id.btnBuy);
			Button btnShop = ViewHolder.get(convertView, R.id.btnShop);

			resetTextViewText(tvCardName);
			resetTextViewText(tvValidity);
			resetTextViewText(tvCountAll);
			resetTextViewText(tvPrice);

			final ServiceCardInfo serviceCardInfo = serviceCardInfos
					.get(position);

			// One VolleyWrap is created lazily on the first bound row and then shared by all rows.
			if (volleyWrap == null) {
				volleyWrap = new VolleyWrap(context,
						GetPictureUtil.getVolleyCacheFile());
			}
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivImg,
					R.drawable.icon, R.drawable.icon);
			Log.e("wlf", "volleyWrap,serviceCardInfo.ImageUrl:"
					+ serviceCardInfo.ImageUrl);
			volleyWrap.getmImageLoader().get(serviceCardInfo.ImageUrl, listener);

			tvCardName.setText(serviceCardInfo.ServiceCardName);// 卡名称
			tvValidity.setText(serviceCardInfo.Validity);// 有效期
			tvCountAll.setText(serviceCardInfo.CountAll);
			// An empty price shows a blank field instead of going through the cent-to-yuan
			// formatting.
			if (!TextUtils.isEmpty(serviceCardInfo.Price)) {
				String price = "￥" + GeneralUtil.cent2Yuan(serviceCardInfo.Price);
				tvPrice.setText(price);
			} else {
				tvPrice.setText("");
			}

			// Each listener captures this row's card, so a recycled view always acts on the card
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ServiceDetailsActivity.class);
					intent.putExtra(SERVICEID,
							serviceCardInfo.ServiceId);
					GeneralUtil.startActivityWithAnimIn(context, intent);
				}
			});
			btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							BuyServiceActivity.class);
					// The whole card is passed as JSON, so BuyServiceActivity can show it without
					// querying again.
					intent.putExtra(BuyServiceActivity.SERVICE_INFO_KEY,
							GsonTool.toJson(serviceCardInfo));
					GeneralUtil
							.startActivityForceUserLoginWithAnimIn(context,
									intent);
				}
			});
			btnShop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ServiceShopActivity.class);
					intent.putExtra(SERVICEID, serviceCardInfo.ServiceId);
					intent.putExtra(SERVICE_NAME, serviceCardInfo.ServiceCardName);
					// The shop screen opens directly, without the forced login used for buying.
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
}
