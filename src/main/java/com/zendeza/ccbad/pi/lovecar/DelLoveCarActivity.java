/*
 * Lets the user delete vehicles from a list handed over by the calling screen. Setup parses the
 * "CARS" extra, a JSON array of serialized vehicle strings, into infos, and the inner adapter
 * shows one row per car with a delete button. A button tap records the row index in delPos and
 * opens a confirmation dialog. Confirming sends a request through SocketUtil, which reports
 * progress and the reply as messages 0, 1 and 2 to delVehicleHandler. On a success reply the row
 * at delPos is removed from infos, and the list is hidden once no cars remain.
 */
package com.zendeza.ccbad.pi.lovecar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.myview.MyDialog;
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
 * 功能描述：车车主界面 删除爱车
 * 
 */
public class DelLoveCarActivity extends BaseGenActivity
{

	private ListView listView;
	private ListAdapter adapter;
	private SocketUtil socketUtil = null;
	private final Context mContext = this;
	private SocketWaitingDlg waitDlg = null;
	private List<VehiclesInfos> infos = new ArrayList<VehiclesInfos>();
	
	private MyDialog dialog;
	private int delPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.activity_del_love_car);
		super.onCreate(savedInstanceState);

		// Parsing must come before initView so the empty check and the adapter see the parsed
		// cars.
		getTransData();
		initView();
	}

	/**
	 * 功能描述：获取数据
	 */
	private void getTransData()
	{
		String vehicleInfos = getIntent().getStringExtra("CARS");
		try
		{
			JSONArray jarray = new JSONArray(vehicleInfos);
			for (int i = 0; i < jarray.length(); i++)
			{
				// Each element is read as a string and handed to VehiclesInfos.serialize, matching
				// LoveCarActivity, which fills this array with one deSerialize() string per car.
				String infoStr = jarray.getString(i);
				VehiclesInfos car = new VehiclesInfos();
				car.serialize(infoStr);
				infos.add(car);
			}
		} catch (JSONException e)
		{
			// A parse failure is only printed, so infos keeps whatever cars were parsed before it,
			// possibly none.
			e.printStackTrace();
		}
	}

	/**
	 * 功能描述：初始化控件
	 */
	private void initView()
	{
		tvTitle.setText("删除车辆");
		lnlyAdd.setVisibility(View.INVISIBLE);

		listView = (ListView) findViewById(R.id.listView);
		// With no cars the ListView is hidden rather than shown empty; processDelResp hides it the
		// same way after the last removal.
		if(infos == null || infos.size() == 0)
		{
			listView.setVisibility(View.INVISIBLE);
		}
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onTopRightClick()
	{
		
	}

	/**
	 * 重写按钮单击事件
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}

	/**
	 * 功能描述：弹出删除确认框
	 * 
	 */
	private void showDelConfirmDialog(String vehicleNo, final String vehicleId)
	{
		// A new dialog is built for each tap and kept in the field so onDestroy can close the
		// latest one.
		dialog = new MyDialog(mContext);
		dialog.setTitle("删除");
		dialog.setMessage("确认删除车辆" + vehicleNo + "？");
		dialog.setPositiveButton("确定", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The row is not removed here; it goes only when a success reply reaches
				// processDelResp, which uses the delPos recorded by the row's click.
				delVehicle(vehicleId);
				dialog.close();
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.close();
			}
		});
		dialog.show();
	}
	
	/**
     * 功能描述：删除车辆
     */
    private void delVehicle(String id)
    {
        // Without a stored user id the user is alerted, sent to the main activity, and no request
        // is sent.
        String userId = CommonData.getString(Vars.UserId.name());
        if (TextUtils.isEmpty(userId))
        {
            GeneralUtil.showMyAlert(this, "提示", "请登录！");
            GeneralUtil.startMainActivity(this);
        } else
        {
            try
            {
                String reqSerCode = "1131";
                JSONObject jsParams = new JSONObject();
                jsParams.put("UserId", userId);
                jsParams.put("VehicleInfoId", id);
                // A fresh SocketUtil per request replaces the field, so onDestroy stops the most
                // recent one.
                socketUtil = new SocketUtil();
                socketUtil.sendAndBack(reqSerCode, jsParams, delVehicleHandler);
            } catch (Exception e)
            {
                // Errors while building or sending the request are only printed; no waiting dialog
                // or alert appears.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Created as a field while the activity is constructed, so it is bound to the main looper and
     * its callback may touch views.
     */
    private final Handler delVehicleHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Message 0 means the request is under way, 1 carries the reply JSONObject in msg.obj,
            // and 2 reports a failure.
            switch (msg.what)
            {
            case 0:
            {
                // 正在上传
                waitDlg = new SocketWaitingDlg();
                waitDlg.showWaitDialog(mContext, "正在删除...", socketUtil);
                break;
            }
            case 1:
            {
                // 上传完成，收到服务的应答
                waitDlg.closeWaitDialog();
                JSONObject jsResp = (JSONObject) msg.obj;
                processDelResp(jsResp);
                break;
            }
            case 2:
                if (waitDlg != null)
                {
                    waitDlg.closeWaitDialog();
                }
                GeneralUtil.showMyAlert(mContext, "提示", "删除失败");
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    
    private void processDelResp(JSONObject jsResp)
    {
        if (StateCode.isSuccess(jsResp))
        {
        	if(adapter != null)
        	{
        		// Example: deleting the second of three cars records delPos 1, and after removal
        		// the adapter reports 2 rows.
        		adapter.remove(delPos);
        		if(adapter.getCount() == 0)
            	{
            		listView.setVisibility(View.INVISIBLE);
            	}
        		GeneralUtil.showMyAlert(mContext, "提示", "删除成功！");
        	}
        } else
        {
            // A non-success reply leaves infos and the list unchanged.
            GeneralUtil.showMyAlert(mContext, "提示", "删除失败！");
        }
    }

	/**
	 * 功能描述：销毁界面控件
	 */
	@Override
	protected void onDestroy()
	{
		// Closes and stops everything a pending delete may still hold before the activity goes
		// away.
		if (waitDlg != null)
		{
			waitDlg.closeWaitDialog();
		}
		if (socketUtil != null)
		{
			socketUtil.stopSocketThread();
		}

		HandlerUtil.remove(delVehicleHandler);
		
		if(dialog != null)
		{
			dialog.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Reads and mutates the activity's infos list directly, so remove and addData change the same
	 * data that the click handlers index into.
	 */
	class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return infos == null?0:infos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return infos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are just positions, shifting down after each removal.
			return position;
		}
		
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = View.inflate(mContext, R.layout.del_love_car_vehicles_item, null);
			}
			
			TextView tvLicensePlateNo = ViewHolder.get(convertView, R.id.tvLicensePlateNo);
			ImageButton button = ViewHolder.get(convertView, R.id.btnDel);
			
			tvLicensePlateNo.setText(infos.get(position).LicensePlateNo);
			// The listener is rebound on every call so a recycled row acts on the car at its
			// current position.
			button.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// delPos is set before the dialog opens because the success reply uses it to
					// choose the row to remove.
					delPos = position;
					showDelConfirmDialog(infos.get(position).LicensePlateNo, infos.get(position).VehicleInfoId);
				}
			});
			return convertView;
		}
		
		public void addData(List<VehiclesInfos> datas)
		{
			// Replaces the contents rather than appending.
			infos.clear();
			infos.addAll(datas);
			notifyDataSetChanged();
		}
		
		public void remove(int pos)
		{
			infos.remove(pos);
			notifyDataSetChanged();
		}
		
	}

}
