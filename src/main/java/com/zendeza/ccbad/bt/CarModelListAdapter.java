/*
 * Shows a list of strings as plain text rows. setData only replaces the list; the list view
 * redraws once the caller calls notifyDataSetChanged.
 */
package com.zendeza.ccbad.bt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.R;

import java.util.List;

/**
 * One text row per choice (emission/gearbox, place of production or model).
 */
public class CarModelListAdapter extends BaseAdapter {

	private Context mContext;

	private List<String> listData;

	public CarModelListAdapter(Context context, List<String> listData) {
		this.mContext = context;
		this.listData = listData;
	}

	public void setData(List<String> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view asks for no items until setData supplies a
		// list.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, and only its text is reset below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.car_model_list_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.carModelItemText);
		text.setText(listData.get(position));
		return convertView;
	}
}
