/*
 * Shows a ranked list of trips in one of two modes chosen by the intent extra "Type": 1 for the
 * lowest fuel use, anything else for the highest. onCreate reads the mode, sets the title and
 * attaches an empty adapter. It then fetches the ranking from MedalManager on a background thread
 * and posts the outcome to refreshHandler, which closes the progress dialog and either fills the
 * adapter or shows a toast. Each row gets a gradient rank badge picked by its index and mode, plus
 * fuel, trip and time text built from the snapshot's millisecond timestamp strings.
 */
package com.zendeza.ccbad.pi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.medal.MedalManager;
import com.zendeza.ccbad.medal.fuel.BaseMedalActivity;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的节油排行
 */
public class MyRankingActivity extends BaseMedalActivity {
	/** 1 最省油排行  其他 最耗油排行*/
	private int type = 1;
	private Context mContext = this;
	private ListView listView;
	private ListAdapter adapter;
	private MyProgressDialog progressDialog;

	/**
	 * Message codes for refreshHandler: the success message carries the snapshot list in obj, and
	 * the fail message carries nothing.
	 */
	public static final int MSG_SCREEN_GET_RANKING_DATA_SUCCESS = 6232;
	public static final int MSG_SCREEN_GET_RANKING_DATA_FAIL = 6233;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_ranking);
		super.onCreate(savedInstanceState);
		// The intent is read before initView because the title chosen there depends on type, and
		// initData runs last so the adapter is attached before a fetch can deliver rows.
		this.getIntentTransData();
		this.initView();
		this.initData();
	}

	@Override
	protected void onTopRightClick() {
		shootAndShare("掌车宝，让您更懂您的爱车。");
	}

	private void initView() {
		if (type == 1) {
			this.tvTitle.setText("最省油排行");
		} else {
			this.tvTitle.setText("最耗油排行");
		}
		this.listView = (ListView) this.findViewById(R.id.listView);
		// The list stays hidden until the handler confirms there is at least one row.
		listView.setVisibility(View.INVISIBLE);
		this.setLineVisibility(View.GONE);
		setRightImageSrc(R.drawable.share_img);
	}

	/** 获取意图传过来的数据 */
	private void getIntentTransData() {
		// A missing extra falls back to 1, the lowest-fuel ranking.
		type = this.getIntent().getIntExtra("Type", 1);
	}

	private void initData() {
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		doGetRankingDataTask();
	}

	/** 获取节油排行榜数据 */
	private void doGetRankingDataTask() {
		// The dialog is created once and reused if the fetch is started again.
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(mContext);
		}
		progressDialog.show();
		new Thread() {
			public void run() {
				// 1:最省油排行 其他：耗油排行
				List<MileageSnapshot> mas = MedalManager.getInstance().getRankingData(type);
				// Only null counts as failure. An empty list takes the success path, but addData
				// ignores it, so the list stays hidden with no toast.
				if (mas != null) {
					Message msg = refreshHandler.obtainMessage(MSG_SCREEN_GET_RANKING_DATA_SUCCESS, mas);
					refreshHandler.sendMessage(msg);
				} else {
					Message msg = refreshHandler.obtainMessage(MSG_SCREEN_GET_RANKING_DATA_FAIL);
					refreshHandler.sendMessage(msg);
				}

			};
		}.start();
	}

	/**
	 * The dialog is closed first for both outcomes, then the message code picks between filling
	 * the list and showing the "no data" toast.
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.close();
			}
			switch (msg.what) {
			case MSG_SCREEN_GET_RANKING_DATA_SUCCESS:
				// addData appends rather than replaces, so rows would pile up if the fetch ran
				// again.
				adapter.addData((ArrayList<MileageSnapshot>) msg.obj);
				if (adapter.getCount() > 0) {
					listView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.INVISIBLE);
				}
				break;
			case MSG_SCREEN_GET_RANKING_DATA_FAIL:
				showToast("暂无排行数据。");
				listView.setVisibility(View.INVISIBLE);
				break;
			}
			return false;
		}
	});

	class ListAdapter extends BaseAdapter {
		/**
		 * This is the adapter's only data; it grows only through addData and is never cleared.
		 */
		private final ArrayList<MileageSnapshot> mileageSnapshots = new ArrayList<MileageSnapshot>();

		@Override
		public int getCount() {
			return mileageSnapshots.size();
		}

		@Override
		public Object getItem(int position) {
			return mileageSnapshots.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.my_ranking_list_item, null);
			}

			TextView tvRanking = ViewHolder.get(convertView, R.id.tvRanking);

			TextView tv_AvgFc = ViewHolder.get(convertView, R.id.tv_AvgFc);
			TextView tv_repeat = ViewHolder.get(convertView, R.id.tv_repeat);
			TextView tv_cost_time = ViewHolder.get(convertView, R.id.tv_cost_time);
			TextView tv_travel_len = ViewHolder.get(convertView, R.id.tv_travel_len);
			TextView tv_begin_time = ViewHolder.get(convertView, R.id.tv_begin_time);

			// The badge colours depend on rank and mode; for example, position 0 in mode 1 uses
			// the first entries of the low-fuel arrays.
			tvRanking.setBackgroundDrawable(getDrawable(position, type));
			// Ranks are shown counting from 1, so position 0 displays "1".
			tvRanking.setText(String.valueOf(position + 1));
			MileageSnapshot snapshot = (MileageSnapshot) getItem(position);

			tv_AvgFc.setText("百公里油耗：" + mileageSnapshots.get(position).AvgFc + "L/100KM");
			tv_repeat.setText("(" + mileageSnapshots.get(position).FcRepeat + "次)");
			tv_travel_len.setText("行程：" + mileageSnapshots.get(position).TravelMa + "KM");
			setDate(tv_begin_time, snapshot);
			setCostTime(tv_cost_time, snapshot);

			return convertView;
		}

		public void addData(ArrayList<MileageSnapshot> datas) {
			// Null or empty input is ignored and no change is notified.
			if (datas != null && datas.size() > 0) {
				mileageSnapshots.addAll(datas);
				notifyDataSetChanged();
			}
		}

		public ArrayList<MileageSnapshot> getMileageSnapshots() {
			return mileageSnapshots;
		}
	}

	/** 1 最省油排行  其他 最耗油排行*/
	private GradientDrawable getDrawable(int position,int type) {
		int[] colors = null;
		// Each palette array has ten entries. The first three ranks get their own colour pair, and
		// ranks four through ten share one pair.
		if (type == 1) {
			int startColor = Color.parseColor(LOW_FC_START_COLORS[position]);
			int endColor = Color.parseColor(LOW_FC_END_COLORS[position]);
			colors = new int[] { startColor, endColor };
		} else {
			int startColor = Color.parseColor(HIGH_FC_START_COLORS[position]);
			int endColor = Color.parseColor(HIGH_FC_END_COLORS[position]);
			colors = new int[] { startColor, endColor };
		}

		// The gradient runs from the start colour at the top to the end colour at the bottom.
		GradientDrawable mGroupDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

		mGroupDrawable.setShape(GradientDrawable.RECTANGLE);
		mGroupDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		return mGroupDrawable;
	}

	/**
	 * Both timestamps are milliseconds stored as strings. Each is formatted by DateUtil, parsed
	 * back with the pattern HHmmss and printed as HH:mm, so a value rendered "083015" becomes
	 * "08:30". The result is shown as "start-end".
	 */
	private void setCostTime(TextView tv, MileageSnapshot mas) {
		String result = "";
		try {
			Date starTime = new Date(Long.parseLong(mas.MaBeginTime));
			Date endTime = new Date(Long.parseLong(mas.MaEndTime));

			String beginTime = DateUtil.getTime_HHmmss(starTime);
			String endTimestr = DateUtil.getTime_HHmmss(endTime);

			SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.getDefault());
			SimpleDateFormat format2 = new SimpleDateFormat("HHmmss", Locale.getDefault());
			SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			SimpleDateFormat newFormat2 = new SimpleDateFormat("HH:mm", Locale.getDefault());

			Date start = format.parse(beginTime);
			Date end = format2.parse(endTimestr);

			result = newFormat.format(start).toString() + "-" + newFormat2.format(end).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		tv.setText("耗时：" + result);
	}

	private void setDate(TextView tv, MileageSnapshot mas) {
		String result = "";
		try {
			Date starTime = new Date(Long.parseLong(mas.MaBeginTime));
			result = DateUtil.getDate_Chinese_STANDARD_DATE(starTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv.setText(result);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed and the handler is passed to HandlerUtil.remove before the base
		// class tears down.
		if (progressDialog != null) {
			progressDialog.close();
		}
		HandlerUtil.remove(refreshHandler);
		super.onDestroy();
	}

	/** 节油排行榜上，开始颜色 */
	public static final String[] LOW_FC_START_COLORS = { "#72E167", "#6CEABC", "#57EFEE", "#66B5F2", "#66B5F2", "#66B5F2", "#66B5F2", "#66B5F2", "#66B5F2", "#66B5F2" };
	/** 节油排行榜上，结束颜色 */
	public static final String[] LOW_FC_END_COLORS = { "#06C432", "#06C591", "#029CC2", "#178FDA", "#178FDA", "#178FDA", "#178FDA", "#178FDA", "#178FDA", "#178FDA" };
	/**耗油排行榜，开始颜色   */
	public static final String[] HIGH_FC_START_COLORS = { "#FF8366", "#FE855A", "#FFA168", "#EFD468", "#EFD468", "#EFD468", "#EFD468", "#EFD468", "#EFD468", "#EFD468" };
	/** 耗油排行榜，结束颜色 */
	public static final String[] HIGH_FC_END_COLORS = { "#E21F0B", "#ED5502", "#FF9C02", "#EAB704", "#EAB704", "#EAB704", "#EAB704", "#EAB704", "#EAB704", "#EAB704" };
}
