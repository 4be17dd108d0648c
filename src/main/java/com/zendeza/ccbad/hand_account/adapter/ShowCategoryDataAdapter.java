/*
 * Shows a list of AccountCategory rows. Each row is inflated from item_system_category once and
 * reused through a ViewHolder stored in its tag. For user-defined categories, the mode set with
 * setMode decides which icon shows and whether a tap on it goes to the registered listener. Both
 * refreshData and setMode rebind the rows through notifyDataSetChanged.
 */
package com.zendeza.ccbad.hand_account.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.table.AccountCategory;

import java.util.ArrayList;
import java.util.List;

public class ShowCategoryDataAdapter extends BaseAdapter {
	/**
	 * MODE_NORMAL, the default, shows the right icon with no tap handler. MODE_NORMAL_NO_NEXT
	 * hides both icons.
	 */
	public static final int MODE_NORMAL_NO_NEXT = 0;
	public static final int MODE_NORMAL = -1;
	public static final int MODE_EDIT = 1;
	public static final int MODE_DELETE = 2;
	private int mode = MODE_NORMAL;
	
	/**
	 * refreshData replaces this with the caller's own list reference, so later changes to that
	 * list show up after the next notifyDataSetChanged.
	 */
	private List<AccountCategory> categorys = new ArrayList<AccountCategory>();
	
	public ShowCategoryDataAdapter() {
	}
	
	public ShowCategoryDataAdapter(List<AccountCategory> cs) {
		refreshData(cs);
	}
	
	@Override
	public int getCount() {
		return categorys.size();
	}

	@Override
	public AccountCategory getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it does not stay attached to a category when the list is
		// replaced.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse. Otherwise the holder saved
		// with setTag is reused, so findViewById runs only when a row is first created.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.item_system_category, null);
			holder.ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);
			holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
			holder.ivRight = (ImageView) convertView.findViewById(R.id.ivRight);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AccountCategory category = categorys.get(position);
		holder.tvCategoryName.setText(category.Name);
		// Only user-defined categories get mode-dependent controls
		if ("U".equals(category.Type)) {
			// Each case sets the visibility of both icons because a recycled row may still show
			// the icons of another mode.
			switch (mode) {
				case MODE_NORMAL_NO_NEXT:
					holder.ivLeft.setVisibility(View.GONE);
					holder.ivRight.setVisibility(View.GONE);
					holder.ivRight.setImageDrawable(null);
					holder.ivRight.setOnClickListener(null);
					break;
					
				case MODE_NORMAL:
					holder.ivLeft.setVisibility(View.GONE);
					holder.ivRight.setVisibility(View.VISIBLE);
					holder.ivRight.setImageDrawable(parent.getResources().getDrawable(
							R.drawable.icon_main_pi_jt));
					holder.ivRight.setOnClickListener(null);
					break;
					
				case MODE_EDIT:
					holder.ivLeft.setVisibility(View.GONE);
					holder.ivRight.setVisibility(View.VISIBLE);
					holder.ivRight.setImageDrawable(parent.getResources().getDrawable(
							R.drawable.ic_edit));
					// position is fixed when the row is bound, but mode is read from the field at
					// tap time, so the callback reports the adapter's current mode.
					holder.ivRight.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (itemViewItemClickLisener != null)
								itemViewItemClickLisener.onItemViewItemRightClick(ShowCategoryDataAdapter.this, v, mode, position);
						}
					});
					break;
					
				case MODE_DELETE:
					holder.ivLeft.setVisibility(View.VISIBLE);
					holder.ivRight.setVisibility(View.GONE);
					
					holder.ivLeft.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (itemViewItemClickLisener != null)
								itemViewItemClickLisener.onItemViewItemLeftClick(ShowCategoryDataAdapter.this, v, mode, position);
						}
					});
					break;
			}
		}
		return convertView;
	}
	/**
	 * cs must not be null, because getCount and getView call it directly.
	 */
	public void refreshData(List<AccountCategory> cs) {
		this.categorys = cs;
		notifyDataSetChanged();
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		notifyDataSetChanged();
	}
	
	public int getMode() {
		return mode;
	}
	
	private OnItemViewItemClickLisener itemViewItemClickLisener;
	
	public void setItemViewItemClickLisener(OnItemViewItemClickLisener itemViewItemClickLisener) {
		this.itemViewItemClickLisener = itemViewItemClickLisener;
	}

	/**
	 * Gets taps on the right icon in MODE_EDIT and on the left icon in MODE_DELETE. Each call
	 * passes the adapter, the tapped view, the mode and the row position.
	 */
	public static interface OnItemViewItemClickLisener {
		void onItemViewItemRightClick(ShowCategoryDataAdapter parent, View view, int mode, int position);
		void onItemViewItemLeftClick(ShowCategoryDataAdapter parent, View view, int mode, int position);
	}
	
	static class ViewHolder {
		ImageView ivLeft;
		ImageView ivRight;
		TextView tvCategoryName;
	}
}
