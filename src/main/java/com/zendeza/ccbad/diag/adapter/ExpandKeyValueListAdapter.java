/*
 * Backs an expandable list whose groups come from groupList and whose children come from the list
 * at the same index in groupItemList, so the two lists must keep the same length and order. Every
 * view is inflated fresh rather than recycled. Each view is tagged under R.id.bottom with its
 * group position, or with -1 for a child row, so code holding the view can tell the two kinds
 * apart. changePostion moves a single child, or moves a whole group together with its child list,
 * keeping both lists aligned.
 */
package com.zendeza.ccbad.diag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.ChilerenItem;
import com.zendeza.ccbad.diag.modle.GroupItem;

import java.util.List;

public class ExpandKeyValueListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * This is the layout inflated for each child row, and the one after it is inflated for each
	 * group row.
	 */
	private int mChiladViewId;
	private int mGroupLayout;
	private List<GroupItem> groupList = null;
	private List<List<ChilerenItem>> groupItemList = null;

	public ExpandKeyValueListAdapter(Context context,
			List<List<ChilerenItem>> list, List<GroupItem> groupKey, int childrenView,
			int groupLayout) {
		this.mGroupLayout = groupLayout;
		this.mContext = context;
		this.mChiladViewId = childrenView;
		groupItemList = list;
		groupList = groupKey;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is looked up through the parallel list; an index out of range throws.
		return groupItemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// convertView is ignored and a new view is inflated on every call.
		convertView = LayoutInflater.from(mContext).inflate(mChiladViewId,
				null);
		TextView key = (TextView) convertView.findViewById(R.id.textview);
		TextView value = (TextView) convertView.findViewById(R.id.textview2);
		ChilerenItem info = (ChilerenItem) getChild(groupPosition, childPosition);
		key.setText(info.getKey());
		value.setText(info.getValue());

		// -1 marks a child row, since group rows store a position of 0 or more under the same tag.
		convertView.setTag(R.id.bottom, -1);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupItemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		convertView = LayoutInflater.from(mContext).inflate(mGroupLayout, null);
		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.groupbg_checked);
		} else {
			convertView.setBackgroundResource(R.drawable.groupbg);
		}

		TextView key = (TextView) convertView.findViewById(R.id.textview);
		TextView time = (TextView) convertView.findViewById(R.id.textview_time);
		TextView speed = (TextView) convertView
				.findViewById(R.id.textview_speed);
		TextView tvremark = (TextView) convertView.findViewById(R.id.tvremark);
		ImageView ivRemarkIcon = (ImageView) convertView
				.findViewById(R.id.ivRemarkIcon);

		GroupItem info = (GroupItem) getGroup(groupPosition);
		key.setText(info.getTitle());
		time.setText(info.getTime());
		// A value equal to this fixed literal is replaced with a fixed text; getFcPer100 must not
		// return null.
		if (info.getFcPer100().equals("0.00秒")) {
			speed.setText("无效值");
		} else {
			speed.setText(info.getFcPer100());
		}

		tvremark.setText(info.getRemark());
		// The icon is only ever hidden, never shown again, which works because every group view is
		// newly inflated.
		if (!info.getRemark().equals("无备注")) {
			ivRemarkIcon.setVisibility(View.GONE);
		}

		convertView.setTag(R.id.bottom, groupPosition);
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		// Always false, even when there are no groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void changePostion(int startGroup, int startChild, int endGroup,
			int endChild) {

		// A startChild of -1 means a whole group is being moved instead of a child.
		if (startChild != -1) {

			ChilerenItem item = groupItemList.get(startGroup).get(startChild);
			if (endChild == -1) {
				// An endChild of -1 inserts the child at the front of the target group.
				endChild = 0;
			}

			// remove(Object) takes out the first element equal to item; the insert then goes into
			// the target group's list.
			groupItemList.get(startGroup).remove(item);
			groupItemList.get(endGroup).add(endChild, item);

		} else {

			GroupItem groupitem = groupList.get(startGroup);
			// endGroup is used as an index in the list after removal; with 5 groups, moving group
			// 1 to endGroup 3 leaves it at index 3.
			groupList.remove(groupitem);
			groupList.add(endGroup, groupitem);

			// The child lists go through the same remove and insert so that they stay aligned with
			// the groups.
			List<ChilerenItem> listItem = groupItemList.get(startGroup);
			groupItemList.remove(listItem);
			groupItemList.add(endGroup, listItem);

		}

	}

	public interface ListButtonListener {
		/**
		 * Takes the clicked view together with the group and child positions it belongs to.
		 */
		void onListClickListen(View v, int group, int child);

	}
}
