/*
 * Lists the days of one month as groups and each day's detail entries as children. Each child row
 * forwards taps to two optional callbacks, one for the whole row and one for its remark button,
 * and both receive that row's DetailItem. The month data is fixed at construction, so new data
 * needs a new adapter.
 */
package com.zendeza.ccbad.hand_account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.model.AccountDetail;
import com.zendeza.ccbad.util.ViewHolder;

public class NoScrollExpandableListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final AccountDetail.MonthItem monthData;
	private final ItemClickCallback itemOnClickLisener;
	private final ItemRemarkClickCallback itemRemarkClickCallback;

	public NoScrollExpandableListAdapter(Context context, int position,
			AccountDetail.MonthItem monthData,
			ItemClickCallback itemOnClickLisener,
			ItemRemarkClickCallback itemRemarkClickCallback) {
		this.context = context;
		this.monthData = monthData;
		this.itemOnClickLisener = itemOnClickLisener;
		this.itemRemarkClickCallback = itemRemarkClickCallback;
	}

	@Override
	public int getGroupCount() {
		// A null month gives zero groups; the other getters assume it is set.
		return monthData == null ? 0 : monthData.getDayItems().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((AccountDetail.DayItem) monthData.getDayItems().get(groupPosition)).getDetailItems()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return monthData.getDayItems().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((AccountDetail.DayItem) monthData.getDayItems().get(groupPosition)).getDetailItems()
				.get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Day groups use the item_category_detail_child layout, while the detail rows under them
		// use the grandchild layout.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_category_detail_child, null);
		}
		ImageView ivGuide = ViewHolder.get(convertView, R.id.ivGuide);
		if (isExpanded) {
			ivGuide.setImageResource(R.drawable.arrow_up);
		} else {
			ivGuide.setImageResource(R.drawable.fault_check_down);
		}
		AccountDetail.DayItem dayData = (AccountDetail.DayItem) getGroup(groupPosition);

		TextView tvLeft = ViewHolder.get(convertView, R.id.tvLeft);
		TextView tvMiddle = ViewHolder.get(convertView, R.id.tvMiddle);

		tvLeft.setText(dayData.getDay() + "费用");
		tvMiddle.setText("￥" + dayData.getCost());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_category_detail_grandchild, null);
		}
		final AccountDetail.DetailItem detailItem = (AccountDetail.DetailItem) getChild(groupPosition,
				childPosition);
		final ImageButton ivMark = ViewHolder.get(convertView, R.id.ivMark);
		// The remark button shows only when getRemarked is exactly "1". INVISIBLE keeps its space,
		// so the row layout does not shift.
		if ("1".equals(detailItem.getRemarked())) {
			ivMark.setVisibility(View.VISIBLE);
		} else {
			ivMark.setVisibility(View.INVISIBLE);
		}
		// Listeners are set on every bind because convertView is recycled; each new listener
		// captures this row's detailItem and replaces the one from the view's previous position.
		ivMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (itemRemarkClickCallback != null) {
					itemRemarkClickCallback.onClick(detailItem);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (itemOnClickLisener != null) {
					itemOnClickLisener.onClick(detailItem);
				}
			}
		});
		TextView tvLeft = ViewHolder.get(convertView, R.id.tvLeft);
		TextView tvMiddle = ViewHolder.get(convertView, R.id.tvMiddle);
		TextView tvRight = ViewHolder.get(convertView, R.id.tvRight);

		// Appending "" turns a null category name into the text "null" instead of passing null to
		// setText.
		tvLeft.setText(detailItem.getCateName() + "");
		String value = detailItem.getValue();
		// An empty value, or "L" in either case, is shown as blank.
		if (TextUtils.isEmpty(value) || "L".equalsIgnoreCase(value)) {
			value = "";
		}
		tvMiddle.setText(value);
		tvRight.setText("￥" + detailItem.getCost());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Two interfaces with the same signature let row taps and remark taps go to different
	 * handlers.
	 */
	public static interface ItemClickCallback {
		void onClick(AccountDetail.DetailItem detailItem);
	}
	
	public static interface ItemRemarkClickCallback {
		void onClick(AccountDetail.DetailItem detailItem);
	}
}
