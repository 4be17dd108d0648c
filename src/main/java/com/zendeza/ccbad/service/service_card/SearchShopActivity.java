/*
 * Screen for searching shops by keyword. A search can be started from the OK button or from the
 * keyboard's search or Enter key. search runs the SC1143 query on a worker thread with the
 * longitude and latitude extras from the launching intent. On code "0000" it posts
 * MSG_GET_DATA_SUCCEED, and handleMsg then replaces shopInfos and switches between the result list
 * and the no-data text. Tapping a row opens ShopDetailActivity with that shop's merchant id and
 * closes this screen.
 */
package com.zendeza.ccbad.service.service_card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.model.ShopInfo;
import com.zendeza.ccbad.server.cmd.SC1143QueryShop;
import com.zendeza.ccbad.service.BaseServiceActivity;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;

public class SearchShopActivity extends BaseServiceActivity
{
	/**
	 * Message code sent by search through sendMsg, only when the query returns "0000".
	 */
	public static final int MSG_GET_DATA_SUCCEED = 4401;
	/**
	 * 商家ID
	 */
	public static final String MECHANTID = "MechantId";
	/**
	 * 经度
	 */
	public static final String LONGITUDE = "Longitude";
	/**
	 * 纬度
	 */
	public static final String LATITUDE = "Latitude";
	private EditText etSearch;
	private Button btnOK,btnCancel;
	private ListView lvResult;
	private SearchShopListAdapter adapter;
	private ArrayList<ShopInfo> shopInfos = new ArrayList<ShopInfo>();
	private TextView tvNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_service_search);
		super.onCreate(savedInstanceState);
		
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		lvResult = (ListView) findViewById(R.id.lvResult);
		lvResult.setDivider(null);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		// Same call that handleMsg makes when results exist.
		showAndHideView(lvResult, tvNoData);
		adapter = new SearchShopListAdapter();
		lvResult.setAdapter(adapter);
		
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		/**
		 * 监听软键盘回车
		 */
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// IME actions can arrive with a null KeyEvent, so the event is checked before its
				// key code is read. Returning true consumes the action.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					search();
					return true;
				}
				return false;
			}
		});
		
		
	}

	@Override
	protected void handleMsg(Message msg)
	{
		super.handleMsg(msg);
		
		switch(msg.what)
		{
		case MSG_GET_DATA_SUCCEED:
			shopInfos.clear();
			ArrayList<ShopInfo> infos = (ArrayList<ShopInfo>) msg.obj;
			shopInfos.addAll(infos);
			
			// An empty result swaps the list out for the no-data text.
			if(infos != null && infos.size() > 0)
				showAndHideView(lvResult, tvNoData);
			else
				showAndHideView(tvNoData, lvResult);
			
			if(adapter != null) adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		switch(v.getId())
		{
		case R.id.btnOK:
			search();
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}
	
	/**
	 * 查询
	 */
	private void search()
	{
		final String searchKey = etSearch.getText().toString();
		// An empty keyword only shows a toast and sends no request. A keyword of spaces is not
		// empty and is searched.
		if(TextUtils.isEmpty(searchKey))
			Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		else
		{
			// Shows the list view again before each new search.
			showAndHideView(lvResult, tvNoData);
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// sendOperationMsgStart and sendOperationMsgEnd bracket the request. The end
					// message is sent whether or not the query succeeds.
					sendOperationMsgStart("正在搜索中...");
					ArrayList<ShopInfo> infos = new ArrayList<ShopInfo>();
					// Read when each search runs. Either value is null if the launching intent did
					// not supply it.
					String longitude = getIntent().getStringExtra(LONGITUDE);
					String latitude = getIntent().getStringExtra(LATITUDE);
					Log.e("wlf", "SearchShopActivity,longitude:"+longitude);
					Log.e("wlf", "SearchShopActivity,latitude:"+latitude);
					String ret = new SC1143QueryShop().exec(searchKey,longitude,latitude, infos);
					// Any code other than "0000" posts nothing, so the previous results stay on
					// screen.
					if(!TextUtils.isEmpty(ret) && ret.equals("0000"))
					{
						sendMsg(MSG_GET_DATA_SUCCEED, infos);
					}
					
					sendOperationMsgEnd();
				}
			}).start();
		}
	}
	
	class SearchShopListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return shopInfos.size();
		}

		@Override
		public ShopInfo getItem(int position)
		{
			return shopInfos.get(position);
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
				convertView = View.inflate(context, R.layout.item_service_shop_search, null);
			}
			
			TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tvTitle),
					tvContent = (TextView) ViewHolder.get(convertView, R.id.tvContent);
			
			final ShopInfo shopInfo = getItem(position);
			if(shopInfo != null)
			{
				tvTitle.setText(shopInfo.Name);
				tvContent.setText("地址："+shopInfo.Address);
				
				// The listener is set again on every bind so that a recycled row opens the shop it
				// currently shows.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(context,ShopDetailActivity.class);
						intent.putExtra(MECHANTID, shopInfo.MerchantId);
						GeneralUtil.startActivityWithAnimIn(context, intent);
						// This screen closes after the detail screen starts, so going back skips
						// the search.
						finish();
					}
				});
			}
			
			return convertView;
		}
	}
}
