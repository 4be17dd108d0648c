/*
 * Backs an expandable brand list whose groups and children the caller supplies ready-made:
 * indexArray fixes the group order and dataMap holds each letter's brands. The constructor also
 * builds selector, which maps each letter of the index array to a position in the flat brand list,
 * and creates the Volley wrapper used to load logos. The view methods bind rows from indexArray
 * and dataMap only.
 */
package com.zendeza.ccbad.bt;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.model.BrandModel;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.VolleyWrap;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BtCarBaseExpandableListAdapter extends BaseExpandableListAdapter {
	private Context ctx;
	private List<String> indexArray;
	private HashMap<String, List<BrandModel>> dataMap;
	/**
	 * Maps a letter from index to a position in the constructor's brandModels, which is the flat
	 * list, not a group position.
	 */
	private Map<String, Integer> selector;
	/**
	 * These holder fields are reassigned on each getGroupView or getChildView call; each row's own
	 * holder lives in its view tag.
	 */
	private ChildHolder childHolder;
	private GroupHolder groupHolder;
	private boolean mBusy = false;
	private VolleyWrap volleyWrap;
	private String[] index;

	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	public BtCarBaseExpandableListAdapter(Context context,
			List<BrandModel> brandModels, String[] index,
			List<String> indexArray, HashMap<String, List<BrandModel>> dataMap) {
		this.ctx = context;
		this.index = index;
		this.indexArray = indexArray;
		this.dataMap = dataMap;
		volleyWrap = new VolleyWrap(ctx, GetPictureUtil.getVolleyCacheFile());
		Log.i("", "--------->dataMap:" + dataMap);
		selector = new HashMap<String, Integer>();
		// For each letter the loop scans every brand and overwrites the entry on each match, so
		// the last matching position wins. Example: index {"A"} with brand indexes ["a","a","b"]
		// gives selector {"A": 1}. Letters with no match get no entry, and the comparison is
		// case-sensitive against the lowercased letter.
		for (int j = 0; j < index.length; j++) {
			for (int i = 0; i < brandModels.size(); i++) {
				if (brandModels.get(i).index.equals(index[j].toLowerCase(Locale
						.getDefault()))) {
					selector.put(index[j], i);
				}
			}
		}

	}

	public VolleyWrap getVolleyWrap() {
		return volleyWrap;
	}

	@Override
	public int getGroupCount() {
		return indexArray.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every letter in indexArray must be a key in dataMap; a missing key makes this throw a
		// NullPointerException.
		return dataMap.get(indexArray.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return indexArray.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataMap.get(indexArray.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		try {
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.btcarbrand_list_item_group, null);
				groupHolder.index = (TextView) convertView
						.findViewById(R.id.tvCarBrandBar);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.index.setText(indexArray.get(groupPosition)
					.toUpperCase(Locale.getDefault()));
		} catch (Exception e) {
			// Exceptions are only logged, and the possibly unbound or null convertView is
			// returned.
			Log.e("", "getGroupView,error:" + e);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.btcarbrand_list_item_child, null);
				childHolder.name = (TextView) convertView
						.findViewById(R.id.tvBtCarBrandName);
				childHolder.logo = (NetworkImageView) convertView
						.findViewById(R.id.ivBtCarBrandLogo);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			// Same lookup as getChild: first the letter at the group position, then the brand at
			// the child position in that letter's list.
			BrandModel carBrandModel = dataMap.get(indexArray.get(groupPosition)).get(childPosition);
			childHolder.name.setText(carBrandModel.name);
			// The placeholder logo shows while the URL loads and when loading fails.
			childHolder.logo.setDefaultImageResId( R.drawable.list_car_item_logo);
			childHolder.logo.setErrorImageResId(R.drawable.list_car_item_logo);
			childHolder.logo.setImageUrl(carBrandModel.imgUrl, volleyWrap.getmImageLoader());
		} catch (Exception e) {
			Log.e("", "getGroupView,error:" + e);
		}
		return convertView;
	}

	public Map<String, Integer> getSelector() {
		return selector;
	}

	public void setSelector(Map<String, Integer> selector) {
		this.selector = selector;
	}

	class GroupHolder {
		TextView index;
	}

	class ChildHolder {
		NetworkImageView logo;
		TextView name;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public String[] getIndex() {
		return index;
	}

	/**
	 * Replacing the array does not recompute selector, which keeps the positions built from the
	 * constructor's array.
	 */
	public void setIndex(String[] index) {
		this.index = index;
	}

}
