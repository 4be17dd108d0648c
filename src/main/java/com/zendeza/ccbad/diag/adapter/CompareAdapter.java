/*
 * Feeds TrendTableItemView rows in which each row covers two entries of mDataSource. Row p draws
 * the values at indices 2p, 2p+1 and 2p+2, so neighbouring rows share an edge point. The
 * constructor formats the maintenance date, then scans rows until one holds an entry with that
 * date. It records that row in mCurDatePosition and stores in mRedLineData which of the row's
 * slots matched. getView gives those flags only to that row and an all-false array to every other
 * row. Values that are missing or won't parse become -1.
 */
package com.zendeza.ccbad.diag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.maintain.TrendTableItemView;
import com.zendeza.ccbad.diag.modle.CompareItemInfo;
import com.zendeza.ccbad.diag.util.CommonUtil;

import java.util.List;

public class CompareAdapter extends BaseAdapter{

	private Context mContext;
	private List<CompareItemInfo> mDataSource;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row matched the maintenance date.
	 */
	private int mCurDatePosition = -1;
	private boolean[] mRedLineData;
	private String mMaintainDate = null;
	/**
	 * All three flags are false; rows other than the matched one get this array.
	 */
	private boolean[] mRedLineDataNoDate = new boolean[3];
	
	public CompareAdapter(Context context, List<CompareItemInfo> dataSource, String date){
		
		this.mContext = context;
		this.mDataSource = dataSource;
		
		this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mMaintainDate = CommonUtil.date2show3(date);
		// mRedLineData is overwritten each pass, so if nothing matches it keeps the all-false
		// flags of the last row scanned.
		for(int i = 0; i < getCount(); i++){
			if(mCurDatePosition == -1){
				mRedLineData = getCurDatePositon(i);
			} else{
				break;
			}
		}
	}
	@Override
	public int getCount() {
		// Two entries make one row, rounded up: 5 entries give 3 rows and 4 entries give 2.
		return (mDataSource != null && mDataSource.size() != 0) ? ((mDataSource.size() + 1) / 2) : 0;
	}

	@Override
	public CompareItemInfo getItem(int position) {
		// The argument is a raw list index, not a row number; getView passes 2 * position + 1.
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trend_table_item, null);
			
			holder = new Viewholder();
			holder.mTableItemView = (TrendTableItemView)convertView.findViewById(R.id.table_item_view);
			holder.mDate = (TextView)convertView.findViewById(R.id.date);
			
			convertView.setTag(holder);
		}else{
			holder = (Viewholder)convertView.getTag();
		}
		
		int index = 0;
		index = 2 * position + 1;
		String timeDate = "";
		try {
			// Characters 6 to 8 of the entry's date become the label, and Integer.valueOf drops a
			// leading zero, so "05" shows as "5"; a short string, a missing entry or non-digits
			// all blank the label.
			timeDate = getItem(index).mDate.substring(6, 8);
			holder.mDate.setText("" + Integer.valueOf(timeDate));
		} catch (Exception e) {
			holder.mDate.setText("");
		}
		float[] datas = getLineDatas(position);
		holder.mTableItemView.setData(datas);
		
		// set red line high light
		if(mCurDatePosition == position){
			holder.mTableItemView.setRedLineDatePosition(mRedLineData);
		}
		else{
			holder.mTableItemView.setRedLineDatePosition(mRedLineDataNoDate);
		}
		
		return convertView;
	}

	public float[] getLineDatas(int pos) {
		float[] datas = new float[3];
		int i = 0;
		// Row 0 starts with -1; for example, row 0 reads indices 1 and 2, while row 1 reads 2, 3
		// and 4.
		if (pos == 0) {
			datas[i++] = -1;
		} else {
			datas[i++] = getItemValue(2 * pos);
		}
		datas[i++] = getItemValue(2 * pos + 1);
		datas[i++] = getItemValue(2 * pos + 2);

		return datas;
	}
	
	/**
	 * Returns -1 for an index past the end or for text that won't parse as a float.
	 */
	private float getItemValue(int index) {
		float value = -1;

		try {
			if (index < mDataSource.size()) {
				String valueStr = mDataSource.get(index).mValue;
				value = Float.valueOf(valueStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Only slots 0 and 1 are tested, so slot 2 never lights; a match in slot 1 keeps the same row
	 * as a match in slot 0.
	 */
	private boolean[] getCurDatePositon(int pos){
		boolean[] values = new boolean[]{false, false, false};
		if (pos == 0) {
			values[0] = false;
		} else {
			String date = getItemDate(2 * pos);
			if(date.equals(mMaintainDate)){
				values[0] = true;
				mCurDatePosition = pos;
			}
		}
		String date = getItemDate(2 * pos + 1);
		if(date.equals(mMaintainDate)){
			values[1] = true;
			mCurDatePosition = pos;
		}

		return values;
	}
	
	private String getItemDate(int index){
		String date = "";
		try {
			if (index < mDataSource.size()) {
				date = mDataSource.get(index).mDate;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	
	class Viewholder {

		private TextView mDate;
		private TrendTableItemView mTableItemView;
	}

}
