/*
 * Turns an AccountDetail into a nested month/day list. Each month group has exactly one child: a
 * newly built NoScrollExpandableListView whose NoScrollExpandableListAdapter lists that month's
 * days and their detail entries. The row-click and remark-click callbacks are handed unchanged to
 * every nested adapter. refreshData swaps the whole detail object and notifies the list.
 */
package com.zendeza.ccbad.hand_account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.hand_account.view.NoScrollExpandableListView;
import com.zendeza.ccbad.model.AccountDetail;
import com.zendeza.ccbad.util.ViewHolder;

public class DetailExpandableListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final NoScrollExpandableListAdapter.ItemClickCallback itemClickCallback;
	private final NoScrollExpandableListAdapter.ItemRemarkClickCallback itemRemarkClickCallback;
	
	/**
	 * A null value counts as zero groups in getGroupCount; the other getters assume it is set.
	 */
	private AccountDetail detailData;

	public DetailExpandableListAdapter(Context context,
			AccountDetail detailData,
			NoScrollExpandableListAdapter.ItemClickCallback itemClickCallback,
			NoScrollExpandableListAdapter.ItemRemarkClickCallback itemRemarkClickCallback) {
		this.context = context;
		this.itemClickCallback = itemClickCallback;
		this.itemRemarkClickCallback = itemRemarkClickCallback;
		this.detailData = detailData;
	}

	@Override
	public int getGroupCount() {
		return detailData == null ? 0 : detailData.getInfos().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each month has one child, the nested day list that holds all of that month's rows.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return detailData.getInfos().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return detailData.getInfos().get(groupPosition);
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
	
	/**
	 * Builds a new nested list on each call, styled like the outer list, and passes sontIndex as
	 * the nested adapter's position argument.
	 */
	public ExpandableListView getChildExpandableListView(AccountDetail.MonthItem dayData, int sontIndex) {
		AbsListView.LayoutParams explvLP = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		final ExpandableListView childExpandableListView = new NoScrollExpandableListView(
				context);
		childExpandableListView.setGroupIndicator(null);// 不显示图标
		childExpandableListView.setCacheColorHint(Color.parseColor("#00000000"));//拖动背景为透明色
		childExpandableListView.setDivider(new ColorDrawable(Color
				.parseColor("#c2bdb1")));// 分割线颜色
		childExpandableListView.setDividerHeight(1);// 分割线高度
		childExpandableListView.setChildDivider(new ColorDrawable(Color
				.parseColor("#d4d1bf")));// 子项分割线颜色
		childExpandableListView.setLayoutParams(explvLP);
		childExpandableListView.setPadding(0, 0, 0, 0);
		final NoScrollExpandableListAdapter twoExpandableListAdapter = new NoScrollExpandableListAdapter(
				context, sontIndex, dayData, itemClickCallback, itemRemarkClickCallback);
		childExpandableListView.setAdapter(twoExpandableListAdapter);
		childExpandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					public void onGroupCollapse(int groupPosition) {
					}
				});
		childExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Collapsing every other expanded group keeps at most one day open within this
					// month.
					public void onGroupExpand(int groupPosition) {
						for (int i = 0; i < twoExpandableListAdapter
								.getGroupCount(); i++) {
							// 打开以前的下拉菜单关闭
							if (groupPosition != i) {
								if (childExpandableListView
										.isGroupExpanded(i)) {
									childExpandableListView
											.collapseGroup(i);
								}
							}
						}
					}
				});
		return childExpandableListView;
	}
	
	

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Month rows recycle convertView; the label is the month followed by "费用", and the cost is
		// prefixed with ￥.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_category_detail_group, null);
		}
		AccountDetail.MonthItem monthItem = (AccountDetail.MonthItem) detailData.getInfos().get(
				groupPosition);
		ImageView ivGuide = ViewHolder.get(convertView, R.id.ivGuide);
		TextView tvLeft = ViewHolder.get(convertView, R.id.tvLeft);
		TextView tvMiddle = ViewHolder.get(convertView, R.id.tvMiddle);
		tvLeft.setText(monthItem.getMon() + "费用");
		tvMiddle.setText("￥" + monthItem.getCost());
		if (isExpanded) {
			ivGuide.setImageResource(R.drawable.arrow_up);
		} else {
			ivGuide.setImageResource(R.drawable.fault_check_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, so each bind creates a new nested list and adapter for the
		// month.
		AccountDetail.MonthItem monthItem = (AccountDetail.MonthItem) detailData.getInfos().get(
				groupPosition);
		ExpandableListView treeView = getChildExpandableListView(monthItem,
				groupPosition);
		return treeView;
	}

	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Replaces the data object and notifies, so the next binds build nested lists from the new
	 * months.
	 */
	public void refreshData(AccountDetail detailData) {
		this.detailData = detailData;
		notifyDataSetChanged();
	}
}
