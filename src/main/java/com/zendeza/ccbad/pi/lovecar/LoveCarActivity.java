/*
 * Shows the user's vehicles, reloading them from the server on every onResume, and opens the
 * detail, add and delete screens. queryVehicleList sends a request with the stored user id, and
 * queryCarInfosHandler receives messages 0 (under way), 1 (reply) and 2 (error). isQuerying is
 * true from message 0 until message 1 or 2, and blocks the delete screen meanwhile. A success
 * reply's "VehiclesInfos" array is parsed into VehiclesInfos objects that replace the contents of
 * infos, which the inner adapter displays. A row tap passes that car's deSerialize() string as
 * "CAR", and the delete entry passes every car as a JSON array under "CARS".
 */
package com.zendeza.ccbad.pi.lovecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：车车主界面 爱车界面
 * 
 */
public class LoveCarActivity extends BaseGenActivity implements View.OnClickListener
{
	private View lnlyAddCar;
	private View lnlyDelCar;

	private ListView listView;
	private ListAdapter adapter;
	private SocketUtil socketUtil = null;
	private final Context mContext = this;
	private SocketWaitingDlg waitDlg = null;
	private List<VehiclesInfos> infos = new ArrayList<VehiclesInfos>();
	/**
	 * Set by the handler on message 0, not when the request is sent.
	 */
	private boolean isQuerying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.activity_love_car);
		super.onCreate(savedInstanceState);

		initView();
	}

	/**
	 * 功能描述：初始化控件
	 */
	private void initView()
	{
		this.setLineVisibility(View.GONE);
		tvTitle.setText("管理车辆");

		lnlyAddCar = findViewById(R.id.lnlyAddCar);
		lnlyDelCar = findViewById(R.id.lnlyDelCar);

		listView = (ListView) findViewById(R.id.listView);
		// Stays hidden until a success reply holds at least one car.
		listView.setVisibility(View.INVISIBLE);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);

		lnlyAdd.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(mContext, LoveCarDetaliActivity.class);
				// The position indexes infos directly because adapter rows map one to one onto
				// that list.
				intent.putExtra("CAR", infos.get(position).deSerialize());
				GeneralUtil.startActivityWithAnimIn(mContext, intent);
			}
		});

		lnlyAddCar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Unlike the row click, no "CAR" extra is passed here.
				Intent intent = new Intent(mContext, LoveCarDetaliActivity.class);
				GeneralUtil.startActivityWithAnimIn(mContext, intent);
			}
		});

		lnlyDelCar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Ignored while a query is in flight, so the delete screen is never handed a list
				// that a pending reply is about to replace.
				if (!isQuerying)
				{
					Intent intent = new Intent(mContext, DelLoveCarActivity.class);
					JSONArray jarry = new JSONArray();
					for (int i = 0; i < infos.size(); i++)
					{
						VehiclesInfos vehiclesInfos = infos.get(i);
						// Example: two cars produce a two-element array of strings, which
						// DelLoveCarActivity reads back with getString and serialize.
						jarry.put(vehiclesInfos.deSerialize());
					}
					intent.putExtra("CARS", jarry.toString());
					GeneralUtil.startActivityWithAnimIn(mContext, intent);
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Running the query in every onResume also covers the first display and reloads the list
		// after the detail or delete screen returns.
		queryVehicleList();
	}

	/**
	 * 功能描述：查询车辆列表
	 */
	private void queryVehicleList()
	{
		String userId = CommonData.getString(Vars.UserId.name());
		if (TextUtils.isEmpty(userId))
		{
			GeneralUtil.showMyAlert(this, "提示", "请登录！");
			GeneralUtil.startMainActivity(this);
		} else
		{
			try
			{
				String reqSerCode = "1012";
				JSONObject jsParams = new JSONObject();
				jsParams.put("UserId", userId);
				jsParams.put("VehicleInfoId", "");
				// A fresh SocketUtil per query replaces the field, so onDestroy stops the latest
				// one.
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, queryCarInfosHandler);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private final Handler queryCarInfosHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
				{
					isQuerying = true;
					// 正在上传
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "正在查询车辆列表...", socketUtil);
					break;
				}
				case 1:
				{
					isQuerying = false;
					// 上传完成，收到服务的应答
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					// A malformed reply is logged and the list keeps its previous contents.
					try
					{
						processRespQueryCarInfos(jsResp);
					} catch (JSONException e)
					{
						e.printStackTrace();
						Log.e("error", "查询车辆列表出现问题：" + e.getMessage());
					}
					break;
				}
				case 2:
				{
					if (waitDlg != null)
					{
						waitDlg.closeWaitDialog();
					}
					isQuerying = false;
					GeneralUtil.showMyAlert(mContext, "提示", "查询车辆出错");
					break;
				}
			}
			return false;
		}
	});

	private void processRespQueryCarInfos(JSONObject jsResp) throws JSONException
	{
		// A non-success reply changes nothing and shows no alert.
		if (StateCode.isSuccess(jsResp))
		{
			// getJSONArray throws JSONException when the key is missing or not an array; the catch
			// in the handler's message 1 case logs it.
			JSONArray jarray = jsResp.getJSONArray("VehiclesInfos");
			if (jarray != null && adapter != null)
			{
				if (jarray.length() > 0)
				{
					listView.setVisibility(View.VISIBLE);
					List<VehiclesInfos> vehicleList = new ArrayList<VehiclesInfos>();
					// The new list is built completely before addData, so a bad element leaves the
					// previous cars displayed.
					for (int i = 0; i < jarray.length(); i++)
					{
						String infoStr = jarray.getString(i);
						VehiclesInfos info = new VehiclesInfos();
						info.serialize(infoStr);
						vehicleList.add(info);
					}
					adapter.addData(vehicleList);
				}
				else
				{
					// An empty array clears infos and hides the list, for example after the last
					// car was deleted on the delete screen.
					adapter.addData(new ArrayList<VehiclesInfos>());
					listView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 功能描述：销毁界面控件
	 */
	@Override
	protected void onDestroy()
	{
		if (waitDlg != null)
		{
			waitDlg.closeWaitDialog();
		}
		if (socketUtil != null)
		{
			socketUtil.stopSocketThread();
		}

		HandlerUtil.remove(queryCarInfosHandler);

		super.onDestroy();
	}

	/**
	 * Reads the activity's infos list, which addData replaces wholesale.
	 */
	class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return infos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = View.inflate(mContext, R.layout.love_car_vehicles_item, null);
			}

			TextView tvLicensePlateNo = ViewHolder.get(convertView, R.id.tvLicensePlateNo);
			tvLicensePlateNo.setText(infos.get(position).LicensePlateNo);
			return convertView;
		}
		
		public void addData(List<VehiclesInfos> datas)
		{
			infos.clear();
			infos.addAll(datas);
			notifyDataSetChanged();
		}

	}

}
