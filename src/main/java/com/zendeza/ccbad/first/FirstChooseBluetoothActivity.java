/*
 * Lets the user pick a Bluetooth device from a list that merges bonded devices with devices found
 * by a scan. In onCreate it gets the default adapter, turns it on if it is off, and one second
 * later reads the bonded set. The Scan button registers a receiver and starts discovery, and each
 * found device is added to lstUnBanded. Both paths end in refreshShowLists, which copies new MACs
 * into lstShow and posts an adapter refresh. A tap picks a device by name prefix, and the Back key
 * stops discovery before the activity closes.
 */
package com.zendeza.ccbad.first;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.R;

import java.util.ArrayList;
import java.util.Set;
import java.util.TimerTask;

public class FirstChooseBluetoothActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops discovery and unregisters the receiver, then still calls super, so Back closes the
		// activity as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopScanBtDevice();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Context mContext = this;

	private TextView tvConnectHardware, tvAvailableDevice;
	private ListView lvBluetooth;
	private Button btnScan;

	private BluetoothAdapter btAdapter;	// 蓝牙客户端
	private Handler handler;
	private LayoutInflater inflater;
	private BaseAdapter adapter;		// 显示已绑定与可用的列表用的

	/**
	 * lstShow only grows: refreshShowLists adds to it and nothing here removes entries, so a
	 * listed device stays listed after later scans clear lstUnBanded.
	 */
	private ArrayList<MyBluetoothDevice> lstBanded = new ArrayList<MyBluetoothDevice>();	// 已绑定列表
	private ArrayList<MyBluetoothDevice> lstUnBanded = new ArrayList<MyBluetoothDevice>();	// 未绑定(可用)列表
	private ArrayList<MyBluetoothDevice> lstShow = new ArrayList<MyBluetoothDevice>();	// 实际显示的蓝牙列表

	/**
	 * 搜索蓝牙设备广播监听器
	 */
	private BroadcastReceiver searchDevicesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered for four actions, but only ACTION_FOUND adds a device;
			// bond, scan-mode and state changes still reach refreshShowLists below and repaint the
			// list.
			String action = intent.getAction(); // 得到action
			// 获得已经搜索到的设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				MyBluetoothDevice temp = new MyBluetoothDevice();
				// A null name becomes "", so the startsWith checks in choseOneDevice and getView
				// never see null.
				temp.name = device.getName() != null ? device.getName() : "";
				temp.mac = device.getAddress();
                BluetoothClass btCls = device.getBluetoothClass();
                if (btCls != null) {
                    // When the device has no class, type stays 0, which matches none of the
                    // computer or phone cases in getView, so the generic Bluetooth icon is used.
                    temp.type = btCls.getDeviceClass();
                }
				lstUnBanded.add(temp);
			}
			refreshShowLists();
		}
	};
	
	/**
	 * 更新已绑定的设备
	 */
	private TimerTask ttRescanBtDevice = new TimerTask() {
		// Posted through handler.postDelayed rather than scheduled on a Timer; TimerTask is a
		// Runnable, so it runs on the handler's UI thread.
		@Override
		public void run() {
	        // 更新绑定表, 并通知UI刷新
			lstBanded.clear();
	        // getBondedDevices returns an empty set while the adapter is not yet on, which can
	        // happen right after the enable() call in onCreate.
	        Set<BluetoothDevice> bondedSet = btAdapter.getBondedDevices();
	        for (BluetoothDevice bluetoothDevice : bondedSet) {
				MyBluetoothDevice temp = new MyBluetoothDevice();
				temp.name = bluetoothDevice.getName() != null ? bluetoothDevice.getName() : "";
	        	temp.mac = bluetoothDevice.getAddress();
                BluetoothClass btCls = bluetoothDevice.getBluetoothClass();
                if (btCls != null) {
                    temp.type = btCls.getDeviceClass();
                }
				lstBanded.add(temp);
			}
	        refreshShowLists();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_choose_bluetooth);

		inflater = LayoutInflater.from(mContext);
		// Created on the UI thread, so posts run there. The delayed bonded-list rescan is posted
		// through it and relies on this.
		handler = new Handler();
		
		findViewsAndSetEffect();
		
		adapter = makeLvBluetoothAdapter();
		lvBluetooth.setAdapter(adapter);
		
		// 设置蓝牙列表的点击事件
		lvBluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes lstShow, the same list that getCount and getView read, so a
				// tap maps to the row shown.
				MyBluetoothDevice device = lstShow.get(position);
				choseOneDevice(device);
			}
		});

		// “搜索”按钮的点击事件处理函数：开启搜索
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanBtDevice();
			}
		});

		// Returns null when the hardware has no Bluetooth; then no rescan is posted and the list
		// stays empty.
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		// 如果当前设备支持蓝牙功能
		if (btAdapter != null) {
			if (!btAdapter.isEnabled()) {
				// enable() is asynchronous and returns before the adapter reaches the on state.
				btAdapter.enable();
			}
			// 延迟1s后更新已绑定的设备
			handler.postDelayed(ttRescanBtDevice, 1000);
		}

	}

	/**
	 * 选择列表中的某一项，并进行连接
	 * @param device
	 */
	private void choseOneDevice(MyBluetoothDevice device) {
		// The prefix checks are case-sensitive and cover only the listed spellings. For example,
		// "Dbs-01" matches neither "DBS" nor "dbs" and goes to connectPublicObd. The same test in
		// getView picks the icon, so keep the two in step.
		if (device.name.startsWith("24pay") 
				|| device.name.startsWith("DBS") || device.name.startsWith("dbs")
				|| device.name.startsWith("LAUNCH") || device.name.startsWith("launch")) {
			connectCichebaoObd(device.mac);
		} else {
			connectPublicObd(device.mac);
		}
	}

	/**
	 * 开始连接掌车宝OBD
	 * @param mac
	 */
	private void connectCichebaoObd(String mac) {
		// 跳转到登录界面
		startActivity(new Intent(mContext, FirstActivateActivity.class));
	}

	/**
	 * 开始连接常规OBD
	 * @param mac
	 */
	private void connectPublicObd(String mac) {
		
	}

	/**
	 * 找View并设置特殊效果
	 */
	private void findViewsAndSetEffect() {
		tvConnectHardware = (TextView) findViewById(R.id.tvConnectHardware);
		tvAvailableDevice = (TextView) findViewById(R.id.tvAvailableDevice);
		lvBluetooth = (ListView) findViewById(R.id.lvBluetooth);
		btnScan = (Button) findViewById(R.id.btnScan);

		// A shadow radius of 0 removes the shadow layer from these two labels.
		tvConnectHardware.setShadowLayer(0, 0, 0, Color.BLACK);
		tvAvailableDevice.setShadowLayer(0, 0, 0, Color.BLACK);

        btnScan.setShadowLayer(0.4f, 0, 1, Color.parseColor("#3B3B3B"));

	}

	/**
	 * 生成蓝牙列表项目的Adapter
	 * @return
	 */
	private BaseAdapter makeLvBluetoothAdapter() {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				// Reads lstShow directly, so notifyDataSetChanged must follow each change to that
				// list; refreshShowLists does this.
				return lstShow.size();
			}
			@Override
			public Object getItem(int position) {
				return position;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.first_choosebt_btlist_item, null);
				}
				ImageView imvDeviceType = (ImageView) convertView.findViewById(R.id.imvDeviceType);
				TextView tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);

				MyBluetoothDevice device = lstShow.get(position);
				
				// 判断显示的设备图标
				switch (device.type) {
				case BluetoothClass.Device.COMPUTER_LAPTOP:
				case BluetoothClass.Device.COMPUTER_DESKTOP:
					// 电脑图标
					imvDeviceType.setImageResource(R.drawable.icon_device_computer);
					break;
				case BluetoothClass.Device.PHONE_SMART:
					// 手机图标
					imvDeviceType.setImageResource(R.drawable.icon_device_phone);
					break;
				default:
					// 蓝牙图标
					imvDeviceType.setImageResource(R.drawable.icon_device_bluetooth);
					break;
				}

				if ("".equals(device)) {
					convertView = null;
				} else {
					// 满足名称要求，则将其图标设置为掌车宝图标
	    			if (device.name.startsWith("24pay") 
	    					|| device.name.startsWith("DBS") || device.name.startsWith("dbs")
	    					|| device.name.startsWith("LAUNCH") || device.name.startsWith("launch")) {
	    				imvDeviceType.setImageResource(R.drawable.icon_device_cichebao);
	    			}
					// An unnamed device was stored with "", so its row shows a blank name.
					tvDeviceName.setText(device.name);					
				}

				return convertView;
			}
		};
	}

	/**
	 * 停止搜索蓝牙
	 */
	private void stopScanBtDevice() {
		try {
			// Any exception from either call is caught and ignored. For example, if Scan was never
			// pressed, unregisterReceiver throws IllegalArgumentException after cancelDiscovery
			// has already run.
			btAdapter.cancelDiscovery();
			unregisterReceiver(searchDevicesReceiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 开始搜索蓝牙
	 */
	private void scanBtDevice() {
		// Only the found list is cleared before a new scan; lstShow keeps its earlier entries.
		lstUnBanded.clear();
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(searchDevicesReceiver, intent);

		// Discovery is asynchronous; results arrive later as ACTION_FOUND broadcasts to
		// searchDevicesReceiver.
		btAdapter.startDiscovery();
	}

	/**
	 * 刷新列表显示
	 */
	protected void refreshShowLists() {
		// 更新显示列表。(为防止重复，先判断是否已经存在)
		for (MyBluetoothDevice tempDevice : lstBanded) {
			// Bonded devices are merged first, so when a scanned device is also bonded, the bonded
			// entry is the one kept and the scanned copy is skipped.
			addtoListShow(tempDevice);
		}
		for (MyBluetoothDevice tempDevice : lstUnBanded) {
			addtoListShow(tempDevice);
		}

		// The adapter is notified through the UI-thread handler, on a later pass of the message
		// loop rather than inside this call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 将蓝牙添加到显示列表中
	 * @param device
	 */
	private void addtoListShow(MyBluetoothDevice device) {
		// Linear search by MAC only; a device already listed is not replaced, so a changed name or
		// type on a later report is not shown.
		boolean exist = false;
		for (MyBluetoothDevice tempDevice : lstShow) {
			if (device.mac.equals(tempDevice.mac)) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			lstShow.add(device);
		}
	}

	/**
	 * Plain record of one device; name and mac start as "" and type starts as 0 when no class is
	 * reported.
	 */
	public class MyBluetoothDevice {
		public String name = "";
		public String mac = "";
		public int type;
	}

}
