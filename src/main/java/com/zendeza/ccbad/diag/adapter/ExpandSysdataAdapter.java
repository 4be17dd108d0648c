/*
 * Feeds an expandable list of named groups whose rows are name/value pairs from ItemData. Group
 * names are fixed at construction, while setArrayData supplies a list with one slot per group; a
 * null list or slot shows that group with no rows. Group and row views are inflated anew on every
 * call from the layouts passed to the constructor, and a group's background follows whether it is
 * expanded.
 */
package com.zendeza.ccbad.diag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.ItemData;

import java.util.List;

/**
 * System data groups (fuel, engine, intake, exhaust, other). A group has no children until its
 * slot in the array data holds the list that came back for it.
 */
public class ExpandSysdataAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private int mChildLayout;
	private int mGroupLayout;
	private List<String> groupList;
	/**
	 * Needs at least as many slots as groupList has entries, since getChildrenCount indexes it by
	 * group position.
	 */
	private List<List<ItemData>> arrayData;

	public ExpandSysdataAdapter(Context context, List<String> groupList, int childLayout, int groupLayout) {
		this.mContext = context;
		this.groupList = groupList;
		this.mChildLayout = childLayout;
		this.mGroupLayout = groupLayout;
	}

	/** One slot per group, null while that group's data has not arrived. */
	public void setArrayData(List<List<ItemData>> arrayData) {
		// Nothing is notified here, so the list shows the new data once the caller notifies or the
		// list redraws.
		this.arrayData = arrayData;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (arrayData == null || arrayData.get(groupPosition) == null) {
			return 0;
		}
		return arrayData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reached only for rows that getChildrenCount reported, so the slot is non-null whenever
		// this runs.
		return arrayData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(mGroupLayout, null);
		convertView.setBackgroundResource(isExpanded ? R.drawable.groupbg_checked : R.drawable.groupbg);
		TextView title = (TextView) convertView.findViewById(R.id.textview);
		title.setText(groupList.get(groupPosition));
		// 系统数据的分组只有名称，没有时间、百公里和备注
		convertView.findViewById(R.id.ivRemarkIcon).setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(mChildLayout, null);
		TextView key = (TextView) convertView.findViewById(R.id.textview);
		TextView value = (TextView) convertView.findViewById(R.id.textview2);
		ItemData item = (ItemData) getChild(groupPosition, childPosition);
		key.setText(item.getItemName());
		value.setText(item.getData());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows cannot be selected, so the list does not treat the value rows as clickable.
		return false;
	}
}
