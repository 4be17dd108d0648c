/*
 * Adapter that shows scanned Bluetooth devices as list rows. It keeps a reference to the caller's
 * list rather than a copy, so later changes to that list appear on the next `getCount`/`getView`.
 * `setData` only swaps the reference and does not notify the list view. `getView` reuses
 * `convertView` and inflates `main_bt_activity_item` only when there is none. It then styles the
 * row: a named device that `ZCBUtil.isValidDevice` accepts gets the highlighted icon and white
 * text, and every other device gets the plain icon and grey text. The label is the device name, or
 * the address when the name is null.
 */
package com.zendeza.ccbad.rightbar;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.ZCBUtil;

import java.util.List;

/**
 * 功能：扫描OBD设备列表适配器类
 */
public class ScanObdListAdapter extends BaseAdapter {

	/**
	 * 数据列表
	 */
	private List<BluetoothDevice> dataArray;

	/**
	 * 当前上下文
	 */
	private Context mContext;

	/**
	 * 功能：构造方法
	 * 
	 * @param context
	 *            当前上下文
	 * @param scannedDevicesShowList
	 *            扫描到的设备列表
	 */
	public ScanObdListAdapter(Context context,
			List<BluetoothDevice> scannedDevicesShowList) {
		this.mContext = context;
		// Stored by reference; a null list makes `getCount` throw.
		this.dataArray = scannedDevicesShowList;
	}

	/**
	 * 功能：重置数据
	 * 
	 * @param scannedDevicesShowList
	 *            扫描到的最新设备列表
	 */
	public void setData(List<BluetoothDevice> scannedDevicesShowList) {
		this.dataArray = scannedDevicesShowList;
		Log.e("", "setData,dataArray:" + dataArray);
	}

	/**
	 * 功能：获取数据总数量
	 */
	@Override
	public int getCount() {
		Log.e("", "getCount in :" + dataArray.size());
		// The count comes straight from the shared list, so rows appear or disappear as soon as
		// the caller changes it and the view refreshes.
		return dataArray.size();
	}

	/**
	 * 功能：获取指定下标的数据内容
	 */
	@Override
	public Object getItem(int position) {
		return dataArray.get(position);
	}

	/**
	 * 功能：获取指定下标的数据的ID
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list order changes.
		return position;
	}

	/**
	 * 功能：获取设备视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("", "getView in");
		View currentView = convertView;

		// A recycled row keeps the icon and colour it had before; both are overwritten below on
		// every branch.
		if (currentView == null) {
			currentView = View
					.inflate(mContext, R.layout.main_bt_activity_item, null);
		}
		try {
			ImageView imvDeviceType = (ImageView) currentView
					.findViewById(R.id.imvDeviceType);
			TextView tvDeviceName = (TextView) currentView
					.findViewById(R.id.tvDeviceName);
			BluetoothDevice device = (BluetoothDevice) getItem(position);
			Log.d("", "getView,device:" + device);
			// A device with a null name always gets the plain icon and grey text, and
			// `isValidDevice` is not consulted.
			if (device.getName() == null) {
				// 没有名称
				imvDeviceType.setImageResource(R.drawable.bt_img_hardware_icon);
				tvDeviceName.setTextColor(mContext.getResources().getColor(
						R.color.rightgray));
			} else {
				if (ZCBUtil.isValidDevice(device)) {
					// 有效的OBD设备
					imvDeviceType
							.setImageResource(R.drawable.bt_img_hardware_icon_right);
					tvDeviceName.setTextColor(mContext.getResources().getColor(
							R.color.Rightwhite));
				} else {
					imvDeviceType
							.setImageResource(R.drawable.bt_img_hardware_icon);
					tvDeviceName.setTextColor(mContext.getResources().getColor(
							R.color.rightgray));
				}
			}

			// For example, a device with a null name and address `00:11:22:33:44:55` is labelled
			// with that address.
			if (device.getName() == null) {
				tvDeviceName.setText(device.getAddress());
			} else {
				tvDeviceName.setText(device.getName());
			}
		} catch (Exception ex) {
			// After an exception the row is returned as is, which can leave text and colour from
			// the row's previous use.
			Log.e("error", "e:" + ex);
		}
		return currentView;
	}
}
