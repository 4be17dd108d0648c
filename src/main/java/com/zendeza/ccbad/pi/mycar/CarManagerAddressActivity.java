/*
 * Shows a list of region headings, each with a grid of provinces, and when a province cell with a
 * non-empty abbreviation is tapped, stores that abbreviation in CommonData under "CarProvince",
 * opens CarManagerAddress2Activity and closes this screen. ListAdapter makes one row per AREAS
 * entry and gives that row's GridView a new GridViewAdapter over PROVINCE_NAMES at the same index,
 * so the two arrays are paired by position. GridViewAdapter splits each "name#abbr" entry to fill
 * a cell and to decide what a tap sends.
 */
package com.zendeza.ccbad.pi.mycar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.ViewHolder;

public class CarManagerAddressActivity extends BaseGenActivity {

	private final Context mContext = this;

	private ListView listView;

	/**
	 * AREAS[i] is shown above the grid built from PROVINCE_NAMES[i], so both arrays must keep the
	 * same order and length. Empty strings in PROVINCE_NAMES pad rows; they render as blank cells
	 * and do nothing when tapped.
	 */
	public static final String[] AREAS = { "华南地区", "华中地区", "华东地区", "西南地区",
			"华北地区", "东北地区", "西北地区", };
	// 每项格式为 "省名#简称"
	public static final String[][] PROVINCE_NAMES = {
			{ "广东#粤", "广西#桂", "海南#琼", "" },
			{ "湖南#湘", "湖北#鄂", "河南#豫", "" },
			{ "上海#沪", "江苏#苏", "浙江#浙", "安徽#皖", "江西#赣", "山东#鲁", "福建#闽", "" },
			{ "重庆#渝", "四川#川", "贵州#贵", "云南#云", "西藏#藏", "", "", "" },
			{ "北京#京", "天津#津", "山西#晋", "河北#冀", "内蒙古#蒙", "", "", "" },
			{ "黑龙江#黑", "吉林#吉", "辽宁#辽", "" },
			{ "陕西#陕", "甘肃#甘", "宁夏#宁", "新疆#新", "青海#青", "", "", "" }, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_car_manager_address);
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initView() {
		setLineVisibility(View.INVISIBLE);
		setMiddleTitle("归属地");

		listView = (ListView) findViewById(R.id.listView);
	}

	private void initData() {
		listView.setAdapter(new ListAdapter());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	/**
	 * finish() removes this screen from the back stack, so backing out of
	 * CarManagerAddress2Activity does not return here.
	 */
	private void getCarProvince(String province) {
		CommonData.putString("CarProvince", province);

		startActivity(new Intent(mContext, CarManagerAddress2Activity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的是BACK键
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One row per region; getItem gives the region title, and the position also selects the
	 * matching province row.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return AREAS == null ? 0 : AREAS.length;
		}

		@Override
		public Object getItem(int position) {
			return AREAS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row is rebound fully below: the title and the grid adapter are always
			// replaced, so no province from another region stays on it.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.province_list_item, null);
			}
			TextView tvArea = ViewHolder.get(convertView, R.id.tvArea);
			tvArea.setText((String) getItem(position));

			GridView gridView = ViewHolder.get(convertView, R.id.gridView);
			// A new adapter is built on every bind, so the grid always shows
			// PROVINCE_NAMES[position] for the row's current position.
			GridViewAdapter gridViewAdapter = new GridViewAdapter(
					PROVINCE_NAMES[position]);
			gridView.setAdapter(gridViewAdapter);

			return convertView;
		}
	}

	class GridViewAdapter extends BaseAdapter {
		public String[] proName;

		public GridViewAdapter(String[] proName) {
			super();
			this.proName = proName;
		}

		@Override
		public int getCount() {
			return proName == null ? 0 : proName.length;
		}

		@Override
		public Object getItem(int position) {
			return proName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.province_list_grid_item, null);
			}

			TextView tvProName = ViewHolder.get(convertView, R.id.tvProName);
			TextView tvProShortName = ViewHolder.get(convertView,
					R.id.tvProShortName);
			LinearLayout lnlyGridItem = ViewHolder.get(convertView,
					R.id.lnlyGridItem);

			// For a padding cell str is "", so both helpers return "" and the cell shows no text.
			final String str = (String) getItem(position);
			tvProName.setText(getProviceName(str));
			tvProShortName.setText(getProviceShortName(str));

			// The listener captures this bind's str, so a recycled cell sends the province it
			// currently shows.
			lnlyGridItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String shortName = getProviceShortName(str);
					// Padding cells give an empty abbreviation and are ignored, so nothing is
					// stored and no screen opens.
					if (!TextUtils.isEmpty(shortName)) {
						getCarProvince(shortName);
					}
				}
			});
			return convertView;
		}

		/**
		 * Returns the part before "#": "内蒙古#蒙" splits into ["内蒙古", "蒙"] and gives "内蒙古"; a null or
		 * empty string gives "".
		 */
		private String getProviceName(String str) {
			String proName = "";
			if (TextUtils.isEmpty(str)) {
				proName = "";
			} else {
				String nameStr[] = str.split("#");
				proName = nameStr.length > 0 ? nameStr[0] : "";
			}
			return proName;
		}

		/**
		 * Returns the part after "#": "广东#粤" gives "粤". A string without "#" splits into one
		 * element and gives "", so a tap on it is ignored.
		 */
		private String getProviceShortName(String str) {
			String proName = "";
			if (TextUtils.isEmpty(str)) {
				proName = "";
			} else {
				String nameStr[] = str.split("#");
				proName = nameStr.length > 1 ? nameStr[1] : "";
			}
			return proName;
		}
	}

}
