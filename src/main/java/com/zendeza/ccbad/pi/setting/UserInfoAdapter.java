/*
 * Feeds a list view with label/value rows, each described by a UserInfoData holding left text,
 * right text and an editable flag. Callers create items with createUserInfoData and supply the
 * list through setDataList. getView inflates one row per position, keeps it in viewList, and binds
 * the text and edit styling again on every call.
 */
package com.zendeza.ccbad.pi.setting;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 until setDataList is called.
	 */
	private List<UserInfoData> dataList = new ArrayList<UserInfoAdapter.UserInfoData>();
	// Rows are cached per position instead of recycling convertView
	private SparseArray<View> viewList = new SparseArray<View>();

	/**
	 * A null list is ignored and the previous one is kept; a non-null list is stored by reference.
	 */
	public void setDataList(List<UserInfoData> dataList) {
		if (dataList != null) {
			this.dataList = dataList;
		}
	}

	/**
	 * UserInfoData is an inner, non-static class, so each instance needs an enclosing adapter;
	 * this factory supplies it.
	 */
	public UserInfoData createUserInfoData() {
		return new UserInfoData();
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// convertView is ignored; each position is inflated once and then reused from viewList, so
		// one cached row exists for each distinct position that has been shown.
		if (viewList.get(position) == null) {
			view = ((LayoutInflater) CcbApplication.getCcbApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_user_info, parent, false);
			holder = new ViewHolder();
			holder.TvLeft = (TextView) view.findViewById(R.id.tvLeft);
			holder.TvRight = (TextView) view.findViewById(R.id.tvRight);
			holder.IvSelector = (ImageView) view.findViewById(R.id.ivSelector);
			view.setTag(holder);
			viewList.put(position, view);
		} else {
			view = viewList.get(position);
			holder = (ViewHolder) view.getTag();
		}
		// Binding runs on every call, so changes to an item appear on the next getView even for a
		// cached row.
		UserInfoData uData = dataList.get(position);
		holder.TvLeft.setText(uData.LeftText);
		holder.TvRight.setText(uData.RightText);
		// Editable rows show the selector icon and black value text; other rows hide the icon with
		// GONE, so it takes no space, and use gray text.
		if (uData.CanEdit) {
			holder.IvSelector.setVisibility(View.VISIBLE);
			holder.TvRight.setTextColor(Color.parseColor("#000000"));
		} else {
			holder.IvSelector.setVisibility(View.GONE);
			holder.TvRight.setTextColor(Color.parseColor("#636363"));
		}
		return view;
	}

	/**
	 * Stored as each row's tag so a cached row's views are found without calling findViewById
	 * again.
	 */
	private class ViewHolder {
		public TextView TvLeft;
		public TextView TvRight;
		public ImageView IvSelector;
	}

	public class UserInfoData {
		public String LeftText = "";
		public String RightText = "";
		public boolean CanEdit = true;
	}

}
