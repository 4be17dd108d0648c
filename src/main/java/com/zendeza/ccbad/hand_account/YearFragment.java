/*
 * Shows one year's account summary: a total, an expandable list of top-level categories with their
 * sub-items, and a pie chart of category shares. onCreateView takes the year from the "Year"
 * argument, or uses the current year, and calls initData. initData asks AccountService for that
 * year's summary. Cached and fresh results both pass through refreshView, which fills the total,
 * the list adapter and the chart. onDateChange reruns initData when the host reports a change of
 * showType 1. The loading prompt is driven through the host activity's handler: message 0 shows it
 * and message 1 hides it.
 */
package com.zendeza.ccbad.hand_account;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.hand_account.util.AccountUtil;
import com.zendeza.ccbad.model.AccountItem;
import com.zendeza.ccbad.model.AccountYearSummary;
import com.zendeza.ccbad.util.DensityUtils;
import com.zendeza.ccbad.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * (年 fragment)
 */
public class YearFragment extends BaseYearMonthFragment implements
		SummaryActivity.OnDateChangeLisener {
	/**
	 * Holds the total, the list and the chart; refreshView shows it only when the summary has at
	 * least one group.
	 */
	private LinearLayout fragmentRootView;
	// 数据提示UI
	private LinearLayout lnlyNoData;
	// 费用
	private TextView tvNoteValue;
	private ExpandableListView lvYearSummary;
	private LinearLayout lnlyPieChart;
	/**
	 * Created on the first refreshView and reused afterwards, so later loads only swap its list.
	 */
	private YearSummaryAdapter yearSummaryAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hand_count_summary_year,
				container, false);
		fragmentRootView = (LinearLayout) rootView
				.findViewById(R.id.lnlyFragmentRootView);
		// Both panels start GONE so neither shows before initData decides which one to display.
		fragmentRootView.setVisibility(View.GONE);
		lnlyNoData = (LinearLayout) rootView.findViewById(R.id.lnlyNoData);
		
		lnlyNoData.setVisibility(View.GONE);
		tvNoteValue = (TextView) rootView.findViewById(R.id.tvNoteValue);
		lvYearSummary = (ExpandableListView) rootView
				.findViewById(R.id.lvYearSummary);
		lnlyPieChart = (LinearLayout) rootView
				.findViewById(R.id.lnlyPieChart);
		lvYearSummary.setGroupIndicator(null);// 不显示图标
		lvYearSummary.setCacheColorHint(Color.parseColor("#00000000"));// 拖动背景为透明色
		lvYearSummary.setDivider(new ColorDrawable(Color.parseColor("#c2bdb1")));// 分割线颜色
		lvYearSummary.setDividerHeight(1);// 分割线高度
		lvYearSummary.setChildDivider(new ColorDrawable(Color
				.parseColor("#d4d1bf")));// 子项分割线颜色

		lnlyNoData = (LinearLayout) rootView.findViewById(R.id.lnlyNoData);
		Calendar calendar = Calendar.getInstance();
		Bundle bundle = getArguments();
		// Without arguments the calendar keeps the current time. With arguments it is set to
		// January 1 of the given year, because this Date constructor takes the year minus 1900
		// (year Y becomes Y - 1900) and a zero-based month.
		if (null != bundle) {
			int year = bundle.getInt("Year");
			calendar.setTime(new Date(year - 1900, 0, 1));
		}
		Date date = calendar.getTime();
		initData(date);
		
		// Tells a BaseSlideDateActivity host which year is shown, with month and day fixed at 1.
		if (activity instanceof BaseSlideDateActivity) {
			((BaseSlideDateActivity) activity).setSelectYearMonth(
					calendar.get(Calendar.YEAR), 1, 1);
		}
		return rootView;
	}
	
	/**
	 * Loads the summary for the year of date; the request key is the four-digit year string cut
	 * from the "yyyy" format.
	 */
	private void initData(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy",
				Locale.getDefault());
		String today = format.format(date).substring(0, 4);
		final BaseSlideDateActivity handlerActivity = (BaseSlideDateActivity) activity;
		if (handlerActivity != null) {
			// 0: 显示加载提示
			handlerActivity.handler.obtainMessage(0,
					"正在获取最新数据，请稍后...").sendToTarget();
		}
		// Until a callback arrives, the content is hidden and the no-data panel is shown. onFail
		// later reads this panel's visibility to tell whether anything has been drawn.
		fragmentRootView.setVisibility(View.GONE);
		lnlyNoData.setVisibility(View.VISIBLE);
		AccountService.getInstance(activity).getAccountYearSummary(new IDataCallBack<AccountYearSummary>() {

			@Override
			public void onSuccess(AccountYearSummary resultData,
					String decription) {
				if (resultData != null) {
					refreshView(resultData);
				} else {
					fragmentRootView.setVisibility(View.GONE);
					lnlyNoData.setVisibility(View.VISIBLE);
					Toast.makeText(activity, "获取最新年数据失败！", Toast.LENGTH_SHORT).show();
				}
				if (handlerActivity != null) {
					// 1: 关闭加载提示
					handlerActivity.handler.sendEmptyMessage(1);
				}
			}
			
			// Cached data is drawn as soon as it arrives, but the loading prompt stays until
			// onSuccess or onFail sends message 1.
			@Override
			public void onLoadedCache(AccountYearSummary resultData) {
				if (resultData != null) {
					refreshView(resultData);
				}
			}
			
			@Override
			public void onFail(AccountYearSummary resultData, String decription, int errorCode) {
				// A visible no-data panel means neither cache nor a fresh result was drawn, so the
				// plain failure text is used. Otherwise cached data is on screen, and the toast
				// warns that it may be old.
				if (lnlyNoData.getVisibility() == View.VISIBLE) {
					Toast.makeText(activity, "获取最新年数据失败！", Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(activity, "获取最新年数据失败，您看到可能是旧数据！", Toast.LENGTH_SHORT).show();
				}
				if (handlerActivity != null) {
					handlerActivity.handler.sendEmptyMessage(1);
				}
			}
		}, today);
	}

	/**
	 * Pairs each value with the label at the same index, so the label lists must be at least as
	 * long as values; k walks them in step.
	 */
	private CategorySeries buildDataset(List<Float> values, List<String> labelFields) {
		CategorySeries series = new CategorySeries("");
		int k = 0;
		for(Float value : values) {
			double v = value.doubleValue();
			series.addLabelValues(labelFields.get(k));
			series.add(labelTexts.get(k), v);
			k++;
		}
		return series;
	}

	/**
	 * Fills the total, swaps the list data, then rebuilds the pie chart from scratch. It runs for
	 * both cached and fresh results, so each call must fully replace what the previous one drew.
	 */
	private void refreshView(AccountYearSummary resultData) {
		if (null != tvNoteValue) {
			tvNoteValue.setText(AccountUtil.adjustUnit(resultData.getTotal()));
		}
		List<AccountYearSummary.GroupItem> groups = resultData.getInfos();
		if (groups != null && groups.size() > 0) {
			fragmentRootView.setVisibility(View.VISIBLE);
			lnlyNoData.setVisibility(View.GONE);
		} else {
			fragmentRootView.setVisibility(View.GONE);
			lnlyNoData.setVisibility(View.VISIBLE);
		}
		if (null == yearSummaryAdapter) {
			yearSummaryAdapter = new YearSummaryAdapter(groups);
		} else {
			yearSummaryAdapter.changeDatas(groups);
			yearSummaryAdapter.notifyDataSetChanged();
		}
		// setAdapter runs on every refresh, so the list also rereads the swapped data here.
		lvYearSummary.setAdapter(yearSummaryAdapter);
		// Both lists are cleared first so a second refresh does not append to the previous chart's
		// slices.
		values.clear();
		labelTexts.clear();
		float other = 0.0f;
		String otherLabel = "其它";
		// 占比超过5%的前5项单独显示，其余合并为"其它"
		for (int i = 0; i < groups.size(); i++) {
			String percent = groups.get(i).getLv1().Percent;
			// Percent must contain '%', and the text before it is parsed as a float: "12.5%" gives
			// 12.5.
			float per = Float.parseFloat(percent.substring(0, percent.indexOf("%")));
			// Slices follow list order, so the first five groups above 5% get their own slices,
			// not necessarily the five largest. Example: shares 30, 20, 15, 10, 8, 6 and 4 give
			// five slices for 30 to 8. The 6 goes to "其它" because five slices are taken, and the 4
			// goes there because it is not above 5. That gives other = 10 and six slices.
			if (per > 5) {
				if (values.size() < 5 || labelTexts.size() < 5) {
					values.add(per);
					String label = groups.get(i).getLv1().CatName;
					labelTexts.add(label);
				} else {
					other = other + per;
				}
			} else {
				other = other + per;
			}
		}
		int[] currentColors;
		// When anything was merged, the extra "其它" slice uses the last entry of colors, while the
		// named slices take colors in order from index 0.
		if (other > 0) {
			currentColors = new int[values.size() + 1];
			System.arraycopy(colors, 0, currentColors, 0, values.size());
			currentColors[values.size()] = colors[colors.length - 1];
			values.add(other);
			labelTexts.add(otherLabel);
		} else {
			currentColors = new int[values.size()];
			System.arraycopy(colors, 0, currentColors, 0, values.size());
		}
		if (null != lnlyPieChart) {
			// Old chart views are removed so each refresh leaves one chart, 320 dp high and full
			// width.
			lnlyPieChart.removeAllViews();
			CategorySeries series = buildDataset(values, labelTexts);
			DefaultRenderer currentRenderer = buildRenderer(currentColors,
					series.getItemCount());
			GraphicalView chart = ChartFactory.getRightLegendPieChart(
					activity, series, currentRenderer);
			lnlyPieChart.addView(
					chart,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							DensityUtils.dp2Px(activity, 320)));
		}
	}
	
	/**
	 * Shows each group item's level-one AccountItem as a list group and its level-two items as
	 * children. Ids are plain positions, so hasStableIds reports false.
	 */
	public class YearSummaryAdapter extends BaseExpandableListAdapter {

		private List<AccountYearSummary.GroupItem> infos;
		
		public YearSummaryAdapter(List<AccountYearSummary.GroupItem> infos) {
			super();
			changeDatas(infos);
		}
		
		/**
		 * Only swaps the reference; the caller must then call notifyDataSetChanged, as refreshView
		 * does.
		 */
		public void changeDatas(List<AccountYearSummary.GroupItem> infos) {
			this.infos = infos;
		}

		@Override
		public int getGroupCount() {
			return infos.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return infos.get(groupPosition).getLv2s().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return infos.get(groupPosition).getLv1();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return infos.get(groupPosition).getLv2s().get(childPosition);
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
		 * Rows are recycled through convertView and their views looked up through ViewHolder. The
		 * arrow image switches between up and down with the expansion state.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// 根据返回的position来绘制界面
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_hand_count_summary_group, null);
			}
			TextView tvLeft = ViewHolder.get(convertView, R.id.tvLeft);
			TextView tvMiddle = ViewHolder.get(convertView, R.id.tvMiddle);
			TextView tvRight = ViewHolder.get(convertView, R.id.tvRight);
			ImageView ivGuide = ViewHolder.get(convertView, R.id.ivGuide);

			AccountItem item = (AccountItem) getGroup(groupPosition);
			if (item != null) {
				tvLeft.setText(item.getCateName());
				tvMiddle.setText(AccountUtil.addUnit(item.getCost()));// 金额
				
				tvRight.setTextColor(Color.BLACK);
				tvRight.setText(item.getPercent());
			}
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
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_hand_count_summary_child, null);
			}
			TextView tvLeft = ViewHolder.get(convertView, R.id.tvLeft);
			TextView tvLeftExra = ViewHolder.get(convertView, R.id.tvLeftExra);
			TextView tvMiddle = ViewHolder.get(convertView, R.id.tvMiddle);
			TextView tvRight = ViewHolder.get(convertView, R.id.tvRight);

			AccountItem accountItem = (AccountItem) getChild(groupPosition,
					childPosition);
			if (accountItem != null) {
				tvLeft.setText(accountItem.CatName);
				tvLeftExra.setText(AccountUtil.removeOilFloat(accountItem.Value));
				tvMiddle.setText(AccountUtil.addUnit(accountItem.Cost));
				tvRight.setTextColor(Color.BLACK);
				tvRight.setText(accountItem.Percent);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
	
	
	/**
	 * Only showType 1 triggers a reload; month is not used, and the date is set to January 1 of
	 * year.
	 */
	@Override
	public void onDateChange(int year, int month, int showType) {
		switch (showType) {
		case 1:
			Date date = new Date(year - 1900, 0, 1);
			initData(date);
			break;
		default:
			break;
		}
	}
}
