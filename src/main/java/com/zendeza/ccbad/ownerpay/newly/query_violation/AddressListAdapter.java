/*
 * ListView adapter that shows each AddressData as a row of text plus a selector icon, which is
 * visible only when canSelect is set. The adapter keeps its own list, which setData fills.
 */
package com.zendeza.ccbad.ownerpay.newly.query_violation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {

	private ArrayList<AddressData> dataList;
	private Context mContext;
	
	public AddressListAdapter(Context context) {
		mContext = context;
		dataList = new ArrayList<AddressData>();
	}
	
	/**
	 * A null list keeps the current rows; otherwise the contents are replaced, and the caller must
	 * call notifyDataSetChanged to refresh the view.
	 */
	public void setData(ArrayList<AddressData> list) {
		if(list != null) {
			dataList.clear();
			dataList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row view is inflated once and reused after that.
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.layout_province_or_city, null);
		}
		TextView tvLeft = ViewHolder.get(convertView, R.id.tvLeft) ;
		ImageView ivSelector = ViewHolder.get(convertView, R.id.ivSelector) ;
		
		AddressData info = dataList.get(position) ;
		// A null item leaves the recycled row's previous text and icon in place; INVISIBLE keeps
		// the icon's space so the texts stay aligned.
		if(info != null) {
			tvLeft.setText(info.Text); 
			if(info.canSelect) {
				ivSelector.setVisibility(View.VISIBLE);
			} else {
				ivSelector.setVisibility(View.INVISIBLE) ;
			}
		}
		
		return convertView;
	}
	
	public static class AddressData {
		public String Text = "" ;
		public boolean canSelect = false ;
	}

}
