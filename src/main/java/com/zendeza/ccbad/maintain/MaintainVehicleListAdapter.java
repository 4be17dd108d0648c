/*
 * Binds a list of MaintainVehicleData to rows of the maintain_vehicle_list_item layout. Each row
 * shows the item's name and value, plus an arrow icon whose visibility depends only on the row
 * position. setData swaps the backing list, and getCount treats a null list as empty. Rows are
 * reused through convertView, so every view in a row is set again on each bind.
 */
package com.zendeza.ccbad.maintain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;

import java.util.List;

/**
 * Rows of MaintainVehicleDataConfirm: name on the left, value on the right. Only rows 5 (place of
 * production) and 6 (model) can be changed, so only they show the arrow.
 */
public class MaintainVehicleListAdapter extends BaseAdapter {

	private Context mContext;

	private List<MaintainVehicleData> listData;

	public MaintainVehicleListAdapter(Context context, List<MaintainVehicleData> listData) {
		this.mContext = context;
		this.listData = listData;
	}

	public void setData(List<MaintainVehicleData> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list never asks for an item from it.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id; the data supplies no id of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.maintain_vehicle_list_item, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvMaintainVehicleName);
		TextView tvValue = (TextView) convertView.findViewById(R.id.tvMaintainVehicleValue);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivMaintainVehicleIcon);
		MaintainVehicleData item = listData.get(position);
		tvName.setText(item.getName());
		tvValue.setText(item.getValue());
		// Both branches set the visibility because a reused row may have shown the arrow before.
		// INVISIBLE keeps the icon's space in every row. The test is by index, so positions 5 and
		// 6 get the arrow whatever data sits there.
		ivIcon.setVisibility(position == 5 || position == 6 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
