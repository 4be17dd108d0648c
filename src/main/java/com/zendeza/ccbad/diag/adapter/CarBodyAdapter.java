/*
 * Binds a list of CarBodyInfoItem records to rows of maintain_car_body_item. Each row shows the
 * item's name and a change message built from its mileage and time text. getView reuses recycled
 * rows through a Viewholder stored in the view tag. It parses the mileage to a double and the time
 * through DateUtil, picks one of four message forms, and chooses the row background from
 * changeType and from whether any change data exists.
 */
package com.zendeza.ccbad.diag.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.CarBodyInfoItem;
import com.zendeza.ccbad.diag.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * Car Body list adapter.
 */
public class CarBodyAdapter extends BaseAdapter {

	private Context mContext;
	private List<CarBodyInfoItem> mDataSource;
	private LayoutInflater mInflater;
	
	//constructor
	public CarBodyAdapter(Context context, List<CarBodyInfoItem> datas) {
		super();
		this.mContext = context;
		this.mDataSource = datas;
		
		// The inflater is fetched once here and reused for every row that getView creates.
		this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		// A null or empty list both give a count of 0, so the list shows no rows.
		return (mDataSource != null && mDataSource.size() != 0) ? mDataSource
				.size() : 0;
	}

	@Override
	public CarBodyInfoItem getItem(int position) {
		// A null or empty list gives null; any other position goes straight to List.get, which
		// throws if the position is out of range.
		return (mDataSource != null && mDataSource.size() != 0) ? mDataSource
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		// A layout is inflated only when there is no recycled row; the holder is kept in the tag
		// so that later binds skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.maintain_car_body_item, null);
			
			holder = new Viewholder();
			holder.mItemLayout = (RelativeLayout)convertView.findViewById(R.id.layout_item);
			holder.mName = (TextView)convertView.findViewById(R.id.name);
			holder.mDate = (TextView)convertView.findViewById(R.id.date);
			holder.mLine1 = (LinearLayout)convertView.findViewById(R.id.layout_line1);
			holder.mLine2 = (LinearLayout)convertView.findViewById(R.id.layout_line2);
			
			convertView.setTag(holder);
		}else{
			holder = (Viewholder)convertView.getTag();
		}
		
		CarBodyInfoItem dataItem = getItem(position);
		
		holder.mName.setText(dataItem.mName);

		String changeMileage = dataItem.mChangeMileage;
		String changeTime = dataItem.mChangeTime;
		String changeType = dataItem.mChangeType;

		// format the changemileage/changetime
		double itemMileage = 0;
        // Mileage that won't parse is logged and stays 0, so "abc" is treated the same as no
        // mileage.
        try {
            if(!TextUtils.isEmpty(changeMileage)){
                itemMileage = Double.parseDouble(changeMileage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		// A detail message is shown only with positive mileage or non-empty time text; mileage "0"
		// with empty time goes to the plain branch below.
		if (itemMileage > 0 || !TextUtils.isEmpty(changeTime)) {
			
			// If DateUtil yields null for the time text, the branches below treat the item as
			// having no date.
			Date itemDate = DateUtil.parseDate(changeTime);
			String msg = null;

			// Mileage only: the raw mileage string, not the parsed double, is put into the
			// resource string.
			if (itemMileage > 0 && itemDate == null) {// By mileage
				msg = mContext
						.getResources()
						.getString(R.string.maintain_car_body_mileage_change_has_date,
								changeMileage);
			} else if (itemMileage == 0 && itemDate != null) {// By time
				// Date only: the formatted date is wrapped in a fixed literal rather than a string
				// resource.
				msg = "在" + DateUtil.getDate_STANDARD_DATE(itemDate) + "时更换";
				
			} else if (itemMileage > 0 && itemDate != null) {// By time and mileage
				// Both present: the resource string takes the mileage first and then the formatted
				// date.
				msg = mContext
						.getResources()
						.getString(R.string.maintain_car_body_tip_change_has_date,
								changeMileage,
								DateUtil.getDate_STANDARD_DATE(itemDate));
			} else {// no usable mileage and time
				// Reached when the time text is set but gives no date and mileage is 0, or when
				// mileage is negative; for example "-5" with a valid date lands here.
				msg = mContext.getResources().getString(
					R.string.maintain_car_body_tip_change);
			}

			holder.mDate.setText(msg);
			// Both divider lines get the same fixed colours in either branch, so a recycled row
			// always ends up with them.
			holder.mLine1.setBackgroundColor(Color.parseColor("#cccbc8"));
			holder.mLine2.setBackgroundColor(Color.parseColor("#f7f7f7"));			
			// set background
			if (changeType.equals("1") || changeType.equals("2")) {
				// With change data, types "1" and "2" get the remind background and all others the
				// setted one.
				holder.mItemLayout.setBackgroundResource(R.drawable.car_body_item_remind_selector);
			} else {
				holder.mItemLayout.setBackgroundResource(R.drawable.car_body_item_setted_selector);
			}
			
		} else {
			holder.mDate.setText(R.string.maintain_car_body_tip_change);
			holder.mLine1.setBackgroundColor(Color.parseColor("#cccbc8"));
			holder.mLine2.setBackgroundColor(Color.parseColor("#f7f7f7"));
			if (changeType.equals("1") || changeType.equals("2")) {
				// Without change data the mapping shifts: types "1" and "2" get the setted
				// background and all others the ee background.
				holder.mItemLayout.setBackgroundResource(R.drawable.car_body_item_setted_selector);
			} else {
				holder.mItemLayout.setBackgroundResource(R.drawable.car_body_item_ee_selector);
			}
		}

		return convertView;
	}
	
	/**
	 * Caches a row's child views so that rebinding a recycled row skips the lookups.
	 */
	class Viewholder {

		private RelativeLayout mItemLayout;
		private TextView mName;
		private TextView mDate;
		private LinearLayout mLine1, mLine2;
	}

}
