/*
 * Groups brand models under their index letters for an expandable list, with one group per
 * distinct letter and one child row per brand, whose logo is loaded through Volley. The
 * constructor calls initData once to build the letter list, the group-position-to-brands map and
 * the letter-to-group-position map. The view methods then read only those structures, and
 * getSeltionMap hands the letter-to-group mapping to callers.
 */
package com.zendeza.ccbad.bt;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandExpandAdater extends BaseExpandableListAdapter {

	public static final String TAG = "BrandExpandAdater";
	private Context context;
	private List<BrandModel> brandModels;
	private List<String> letterIndexs;
	/**
	 * Keyed by group position; each value holds the brands whose index matches that group's
	 * letter, in input order.
	 */
	private HashMap<Integer, List<BrandModel>> childMap;
	private boolean mBusy = false;
	/**
	 * Maps each index letter to its group position; filled once in initData.
	 */
	private HashMap<String, Integer> seltionMap = new HashMap<String, Integer>();
	private VolleyWrap volleyWrap;

	public BrandExpandAdater(Context context, List<BrandModel> brandModels) {
		this.context = context;
		this.brandModels = brandModels;
		volleyWrap = new VolleyWrap(context, GetPictureUtil.getVolleyCacheFile());
		initData();
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {
		if (letterIndexs == null) {
			letterIndexs = new ArrayList<String>();
			for (int i = 0; i < brandModels.size(); i++) {
				// Distinct letters are kept by exact equality in first-appearance order, so group
				// order follows the order of brandModels.
				if (!letterIndexs.contains(brandModels.get(i).index)) {
					letterIndexs.add(brandModels.get(i).index);
				}
			}
		}
		if (childMap == null) {
			childMap = new HashMap<Integer, List<BrandModel>>();
			for (int j = 0; j < letterIndexs.size(); j++) {
				String letter = letterIndexs.get(j);
				if (seltionMap.get(letter) == null) {
					seltionMap.put(letter, j);
				}
				List<BrandModel> models = new ArrayList<BrandModel>();
				for (int i = 0; i < brandModels.size(); i++) {
					// Children are matched case-insensitively, so "A" and "a" both fall into a
					// letter's group, although the letter list keeps them as separate entries.
					if (letter.equalsIgnoreCase(brandModels.get(i).index)) {
						models.add(brandModels.get(i));
					}
				}
				childMap.put(j, models);
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		try {
			// Recycled rows reuse the ChildHolder stored in their tag, which skips inflation and
			// findViewById.
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.btcarbrand_list_item_child, null);
				childHolder.name = (TextView) convertView.findViewById(R.id.tvBtCarBrandName);
				childHolder.logo = (NetworkImageView) convertView.findViewById(R.id.ivBtCarBrandLogo);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			BrandModel carBrandModel = childMap.get(groupPosition).get(childPosition);
			childHolder.name.setText(carBrandModel.name);
			// The default and error images are both the placeholder logo, so a recycled row shows
			// it while the new URL loads or when loading fails.
			childHolder.logo.setDefaultImageResId( R.drawable.list_car_item_logo);
			childHolder.logo.setErrorImageResId(R.drawable.list_car_item_logo);
			childHolder.logo.setImageUrl(carBrandModel.imgUrl, volleyWrap.getmImageLoader());
		} catch (Exception e) {
			Log.e(TAG, "getGroupView,error:" + e);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// initData adds an entry for every group position from 0 to letterIndexs.size() - 1, so
		// this lookup finds a list after construction.
		return (childMap == null ? 0 : childMap.get(groupPosition).size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;

	}

	@Override
	public int getGroupCount() {
		return (letterIndexs == null ? 0 : letterIndexs.size());
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		try {
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.btcarbrand_list_item_group, null);
				groupHolder.index = (TextView) convertView.findViewById(R.id.tvCarBrandBar);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// Letters are shown uppercased using the default locale.
			groupHolder.index.setText(letterIndexs.get(groupPosition).toUpperCase());
		} catch (Exception e) {
			Log.e(TAG, "getGroupView,error:" + e);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	static class GroupHolder {
		TextView index;
	}

	static class ChildHolder {
		NetworkImageView logo;
		TextView name;
	}

	public HashMap<Integer, List<BrandModel>> getChildMap() {
		return childMap;
	}

	public HashMap<String, Integer> getSeltionMap() {
		return seltionMap;
	}

	public VolleyWrap getVolleyWrap() {
		return volleyWrap;
	}

}
